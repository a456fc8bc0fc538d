/*
 * Holds the dialog settings for listing images and turns them into one GET request on /api/images.
 * Each optional query field is paired with a boolean toggle, and the toggle's value reference
 * drives a SHOW effect on that field. getRequestParams adds a query parameter only when its toggle
 * is true, so a hidden value is kept in the settings but not sent. The revision header is always
 * sent. The chosen result format picks one mapper from the static MAPPERS list, which is filled
 * and sorted once when the class is initialized, and validate rejects an empty revision or result
 * format.
 */
package com.bratavan.nodes.klaviyo.operation.getimages;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("restriction")
final class GetImagesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Supplies the Sort dropdown from SORT_VALUES; the offered list does not depend on the
     * context.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Stores the Fields[image] array as a plain string array under one settings key, converting
     * each element to and from its text.
     */
    private static final class Fields_ImagePersistor implements NodeParametersPersistor<Fields_Image[]> {

        /**
         * Serves both as the fallback when the key is absent and as the single element of the
         * field's initial value, so a fresh node and settings without this key start from the same
         * one-element list.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_IMAGE_VALUES[0];

        static final String CONFIG_KEY = "fieldsImage";

        @Override
        public Fields_Image[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When CONFIG_KEY is missing, getStringArray returns the one-element default, so
            // loading gives a single element rather than an empty array; a stored empty array
            // loads as empty.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})) //
                    .map(Fields_Image::new) //
                    .toArray(Fields_Image[]::new);
        }

        @Override
        public void save(final Fields_Image[] obj, final NodeSettingsWO settings) {
            // Only each element's text is written; the wrapper objects exist just for the dialog.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one key this persistor writes, so the framework can map the setting to
            // its config path.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One element of the Fields[image] array, whose text must come from FIELDS_IMAGE_VALUES
     * through the choices provider; its own widget has no title or description.
     */
    static final class Fields_Image implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ImageChoicesProvider.class)
        String text;

        private static final class Fields_ImageChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_IMAGE_VALUES);
            }
        }

        /**
         * Leaves text null.
         */
        Fields_Image() {
        }

        Fields_Image(final String text) {
            this.text = text;
        }
    }

    /**
     * Toggle for the optional fields[image] query parameter: it shows or hides fieldsImage, and
     * getRequestParams reads it directly; when missing from settings, it loads as false.
     */
    @Widget(title = "Set Fields[image]", description = """
            Enable to set the optional field <b>Fields[image]</b>\
            """)
    @ValueReference(FieldsImageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsImageEnabled = false;

    private static final class FieldsImageEnabledRef implements BooleanReference {
    }

    /**
     * Each element becomes its own fields[image] query parameter; with the default value this is
     * one parameter holding the first allowed name.
     */
    @Widget(title = "Fields[image]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsImageEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ImagePersistor.class)
    Fields_Image[] fieldsImage = {new Fields_Image(Fields_ImagePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed field names for Fields[image]; index 0 is the persistor's default element.
     */
    private static final String[] FIELDS_IMAGE_VALUES = {"format", "hidden", "id", "image_url", "name", "size", "updated_at"};

    /**
     * Toggle for the filter query parameter, following the same pattern as fieldsImageEnabled.
     */
    @Widget(title = "Set Filter", description = """
            Enable to set the optional field <b>Filter</b>\
            """)
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free-text filter expression, passed unchanged as the filter parameter; the allowed fields
     * and operators are only documented here, not checked.
     */
    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>\
            Allowed field(s)/operator(s):<br/>\
            <tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/>\
            <tt>updated_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/>\
            <tt>format</tt>: <tt>any</tt>, <tt>equals</tt><br/>\
            <tt>name</tt>: <tt>any</tt>, <tt>contains</tt>, <tt>ends-with</tt>, <tt>equals</tt>, <tt>starts-with</tt><br/>\
            <tt>size</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/>\
            <tt>hidden</tt>: <tt>any</tt>, <tt>equals</tt>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    /**
     * Toggle for the page[cursor] query parameter.
     */
    @Widget(title = "Set Page[cursor]", description = """
            Enable to set the optional field <b>Page[cursor]</b>\
            """)
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Cursor string passed as-is; it starts as null and is sent only while the toggle is on.
     */
    @Widget(title = "Page[cursor]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Toggle for the page[size] query parameter; while off, no page size is sent at all.
     */
    @Widget(title = "Set Page[size]", description = """
            Enable to set the optional field <b>Page[size]</b>\
            """)
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * The dialog keeps this between 1 and 100 through the two validation classes below, and the
     * initial value of 20 is sent only if the toggle is on.
     */
    @Widget(title = "Page[size]", description = """
            Default: 20. Min: 1. Max: 100.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    /**
     * Lower bound of 1 for pageSize in the dialog.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    /**
     * Upper bound of 100 for pageSize in the dialog.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100;
        }
    }

    /**
     * Toggle for the sort query parameter.
     */
    @Widget(title = "Set Sort", description = """
            Enable to set the optional field <b>Sort</b>\
            """)
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Starts as the first entry of SORT_VALUES, and only entries from that list are offered.
     */
    @Widget(title = "Sort", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * Each field appears plain and with a leading minus; this order fixes both the dropdown order
     * and the default.
     */
    private static final String[] SORT_VALUES = {"format", "-format", "id", "-id", "name", "-name", "size", "-size",
            "updated_at", "-updated_at"};

    /**
     * Always sent as the revision header, so it must not be empty; both the widget and validate
     * check this.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores the identifier of one mapper from MAPPERS, and by default the mapper that sorts first
     * by priority. MAPPERS is already sorted when this runs, because instance fields are set after
     * the static block.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The ID of the image</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetImagesNodeParameters.GetImagesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Exposes MAPPERS, so the dropdown offers exactly the mappers that getRequestParams can pick
     * from.
     */
    private static final class GetImagesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled and sorted once by the static block below; the default resultFormat and the mapper
     * lookup both depend on its final order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves element i of the response's data array to rows[i], placing type,
        // id, attributes and links at positions 0 to 3, in the order of the four body columns. For
        // example, data[1].id lands in the Id column of the second row, and Attributes and Links
        // stay JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .build());
        // Raw mapper that returns the response body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers registered for this operation id; the result may be empty.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_images"));
        // Sorts ascending by priority, and the first entry becomes the default format; ArrayList
        // sorting is stable, so equal priorities keep the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * All settings start from their field initializers.
     */
    GetImagesNodeParameters() {
    }

    /**
     * Checks only the two settings that are always used, so the toggled fields are not checked
     * here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // A null value and an empty string are rejected alike.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CRevision\u201D is required.");
        }
        // An empty identifier would match no mapper, so it is rejected here.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    /**
     * Builds the request in a fixed order: method and path, the optional query parameters in
     * dialog order, the revision header, no body, the expected media type, and finally the mapper.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");

        builder.setPath("/api/images");
        // Uses a repeated key: elements id and name give two separate fields[image] parameters,
        // and duplicate elements are not removed.
        if (fieldsImageEnabled) {
            Arrays.stream(fieldsImage)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[image]", value.text)));
        }

        // The filter text is added without parsing or encoding here.
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }

        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }

        // pageSize goes in as an int; its range is enforced only by the dialog widget.
        if (pageSizeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }

        // Sends the chosen key from SORT_VALUES.
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }

        // Added on every call, after all query parameters.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // The GET request carries no body.
        builder.setBodyType(BodyType.NONE);

        // Declares the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");

        // Chooses from MAPPERS using the stored resultFormat identifier, so the table output
        // follows the format selected in the dialog.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
