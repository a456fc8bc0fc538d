/*
 * Holds the dialog settings for the list-forms request and turns them into an HTTP request
 * description. Each optional query parameter has a boolean flag whose BooleanReference shows or
 * hides the value widget, and getRequestParams sends a value only while its flag is set.
 * validate() rejects a null or empty revision or result format. The result format names one of the
 * response mappers in MAPPERS. That list is built once at class load from a Jolt table mapping, a
 * raw body mapper and any extension mappers for this operation id.
 */
package com.bratavan.nodes.klaviyo.operation.getforms;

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

final class GetFormsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the fixed SORT_VALUES list as the dropdown choices, so the dialog can only produce
     * these sort keys.
     */
    private static final class SortChoicesProvider implements  StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Stores the fieldsForm array as a plain string array under one settings key, so only each
     * element's text survives a save and load.
     */
    private static final class Fields_FormPersistor implements NodeParametersPersistor<Fields_Form[]> {

        /**
         * This is the first allowed field name. It serves both as the fallback when the key is
         * missing and as the single initial element of fieldsForm.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FORM_VALUES[0];

        static final String CONFIG_KEY = "fieldsForm";

        @Override
        public Fields_Form[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, load yields one element holding the default field rather
            // than an empty array, while a stored empty array loads as empty.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})) //
                    .map(Fields_Form::new) //
                    .toArray(Fields_Form[]::new);
        }

        @Override
        public void save(final Fields_Form[] obj, final NodeSettingsWO settings) {
            // Elements are written in their current order, so the order of the fields[form] values
            // sent in the request survives a reload.
            final var stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);

            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one settings key this persistor reads and writes.
            return new String[][]{{CONFIG_KEY}};
        }
    }
    
    /**
     * One row of the array widget: a single text value limited to the FIELDS_FORM_VALUES choices.
     * Its title and description are empty, so only the choice shows in the horizontal single-line
     * layout.
     */
    static final class Fields_Form implements WidgetGroup  {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_FormChoicesProvider.class)
        String text;

        private static final class Fields_FormChoicesProvider implements  StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_FORM_VALUES);
            }
        }

        Fields_Form() {
            // default constructor
        }

        /**
         * Used by the persistor and the field initializer to wrap a stored or default field name.
         */
        Fields_Form(final String text) {
            this.text = text;
        }
    }
    
    /**
     * Marker type that links the fieldsFormEnabled checkbox to the SHOW effect on fieldsForm. The
     * other EnabledRef classes do the same for their own fields.
     */
    private static final class FieldsFormEnabledRef implements BooleanReference {
    }

    /**
     * If the key is missing from loaded settings, the flag takes its default of false, so the
     * parameter stays unsent.
     */
    @Widget(title = "Set Fields[form]", description = "Enable to set the optional field <b>Fields[form]</b>")
    @ValueReference(FieldsFormEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFormEnabled = false;

    /**
     * Hiding the widget does not clear it: the array is still kept and saved, but getRequestParams
     * reads it only while fieldsFormEnabled is true.
     */
    @Widget(title = "Fields[form]", //
    description = """
    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFormEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(   elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_FormPersistor.class)
    Fields_Form[] fieldsForm = { new Fields_Form(Fields_FormPersistor.DEFAULT_ELEMENT_VALUE) };
    /**
     * The order here sets both the dropdown order and the default element, which is the first
     * entry.
     */
    private static final String[] FIELDS_FORM_VALUES = new String[]{
        "ab_test",
        "created_at",
        "id",
        "name",
        "status",
        "updated_at"
    };

    private static final class FilterEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    /**
     * Free text sent unchanged as the filter query value. No syntax check happens in this class;
     * the allowed fields and operators are only listed in the description. The value is null by
     * default and is passed as is if the flag is on.
     */
    @Widget(title = "Filter", //
    description = """
    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>name</tt>: <tt>any</tt>, <tt>contains</tt>, <tt>equals</tt><br/><tt>ab_test</tt>: <tt>equals</tt><br/><tt>updated_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>created_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>status</tt>: <tt>equals</tt>
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    /**
     * Opaque cursor string, null by default, sent as page[cursor] only while its flag is set.
     */
    @Widget(title = "Page[cursor]", //
    description = """
    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    /**
     * Kept within 1 to 100 by the two validation classes below. Enabling the flag without editing
     * the value sends 20.
     */
    @Widget(title = "Page[size]", //
    description = """
    Default: 20. Min: 1. Max: 100.
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1d;
        }
    }
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100d;
        }
    }

    private static final class SortEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    /**
     * Defaults to the first SORT_VALUES entry, created_at.
     */
    @Widget(title = "Sort", //
    description = """
    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];
    /**
     * Only these four keys can be chosen; each one is a timestamp field name, either plain or with
     * a leading minus.
     */
    private static final String[] SORT_VALUES = new String[]{
        "created_at",
        "-created_at",
        "updated_at",
        "-updated_at"
    };

    /**
     * Sent as the revision header on every request. The widget requires non-empty text, and
     * validate() also rejects only null or empty, so a string of spaces passes both checks.
     */
    @Widget(title = "Revision", //
            description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds a mapper identifier, not a label. It defaults to the identifier of the first mapper
     * after priority sorting, and stored values load through
     * NodeParametersUtils.ResponseMapperMigration.
     */
    @Widget(title = "Result Format", //
            description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> ID of the form. Generated by Klaviyo.</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Relationships:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
                """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetFormsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Built once and shared: the choices provider and getRequestParams both read this same list,
     * so its order is also the dropdown order.
     */
    private static final List<ResponseMapper> MAPPERS;

    static {
        final var mappers = new ArrayList<ResponseMapper>();
        // The Jolt shift sends each element of the response's data array to row [#2], the index
        // that * matched. Each value then lands in column 0 to 4 in the order type, id,
        // attributes, relationships, links, so the five body columns below must keep that order.
        // Example: a data array holding two forms gives two rows, each with Type and Id strings
        // and three JSON cells.
        mappers.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // Raw mapper that returns the response body, as listed under Raw Response in the Result
        // Format description.
        mappers.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any extension mappers that match the operation id get_forms.
        mappers.addAll(ExtensionResponseMapper.matchingOperationId("get_forms"));
        // List.sort is stable, so mappers with equal priority keep their insertion order: table,
        // raw, then extensions. The mapper with the lowest priority value ends up first and
        // becomes the default resultFormat.
        mappers.sort(Comparator.comparing(ResponseMapper::priority));
        MAPPERS = mappers;
    }

    /**
     * Hands MAPPERS to the shared base provider, which supplies the Result Format choices.
     */
    private final static class GetFormsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Revision must be set because getRequestParams always sends it as a header.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        // Result format must be set because getRequestParams passes it to pickResponseMapper to
        // choose a mapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Parameters are added in a fixed order: the optional query values in field order, then
        // the revision header.
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/forms");

        if (fieldsFormEnabled) {    
            // Each array element becomes its own fields[form] query parameter. For example,
            // elements id and name add two parameters with those values, while an empty array adds
            // none.
            Arrays.stream(fieldsForm).forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[form]", v.text)));
        }

        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }

        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }

        if (pageSizeEnabled) {
            // The int is passed as is; its 1 to 100 range comes only from the widget validation
            // classes.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }

        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }

        // Unlike the query parameters above, this header is added without any flag check.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // The GET request carries no body, so the body type is NONE.
        builder.setBodyType(BodyType.NONE);

        // Declares the expected response media type, which is the JSON:API type.
        builder.setResponseType("application/vnd.api+json");

        // Passes the full mapper list and the stored identifier to the builder, which uses them to
        // pick the mapper for the response.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
