/*
 * Holds the settings of the coupon-listing node and turns them into a description of the HTTP
 * request to send. Each optional query parameter pairs a boolean toggle with a value field. The
 * toggle's BooleanReference drives an Effect that shows the value field only while the toggle is
 * on, and getRequestParams adds the parameter only when the toggle is true. The static MAPPERS
 * list is built once and sorted by priority; it supplies the Result Format choices and is handed
 * to the builder, which picks the mapper whose identifier equals resultFormat. validate rejects an
 * empty revision or result format.
 */
package com.bratavan.nodes.klaviyo.operation.getcoupons;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
final class GetCouponsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Toggle for the fields[coupon] query parameter; while false, the array below is hidden and
     * never sent.
     */
    @Widget(title = "Set Fields[coupon]", //
        description = "Enable to set the optional field <b>Fields[coupon]</b>")
    @ValueReference(FieldsCouponEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponEnabled = false;

    /**
     * Marker type that links the toggle to the Effect predicate on the value field.
     */
    private static final class FieldsCouponEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one row holding the first allowed value. The custom persistor stores the rows as
     * a flat string array instead of nested groups.
     */
    @Widget(title = "Fields[coupon]", //
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """) //
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_CouponPersistor.class)
    Fields_Coupon[] fieldsCoupon = new Fields_Coupon[]{new Fields_Coupon(Fields_CouponPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Maps the row array to and from a single string array under the key "fieldsCoupon".
     */
    private static final class Fields_CouponPersistor implements NodeParametersPersistor<Fields_Coupon[]> {

        /**
         * The first entry of FIELDS_COUPON_VALUES, "description", also used as the fallback when
         * loading.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_COUPON_VALUES[0];

        static final String CONFIG_KEY = "fieldsCoupon";

        @Override
        public Fields_Coupon[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key loads as one "description" row, so settings saved without this key
            // still load. A stored empty array stays empty.
            String[] stringArray = settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE});
            return Arrays.stream(stringArray).map(Fields_Coupon::new).toArray(size -> new Fields_Coupon[size]);
        }

        @Override
        public void save(final Fields_Coupon[] obj, final NodeSettingsWO settings) {
            // Inverse of load: each row contributes its text, in row order.
            String[] stringArray = Arrays.stream(obj).map(e -> e.text).toArray(size -> new String[size]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // The only settings path this persistor reads and writes.
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One row of the array widget; its text is picked from the fixed value list.
     */
    static final class Fields_Coupon implements WidgetGroup {

        private static final class Fields_CouponChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                // Every row offers the same four values whatever the context.
                return Arrays.asList(FIELDS_COUPON_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CouponChoicesProvider.class)
        String text;

        /**
         * Leaves text null until a value is chosen or set.
         */
        Fields_Coupon() {
        }

        Fields_Coupon(final String value) {
            this.text = value;
        }

    }

    /**
     * Allowed values for fields[coupon]; index 0 doubles as the default row.
     */
    private static final String[] FIELDS_COUPON_VALUES = new String[]{
        "description",
        "external_id",
        "id",
        "monitor_configuration"};

    /**
     * Toggle for page[cursor]; the cursor is sent only while this is true.
     */
    @Widget(title = "Set Page[cursor]", //
        description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Sent unchanged as the page[cursor] query value when its toggle is on; it starts as null.
     */
    @Widget(title = "Page[cursor]", //
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
            """) //
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", //
        description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * Sent only when its toggle is on. The two validation classes below bound the widget to
     * 1..100, and the default of 100 sits at the top of that range.
     */
    @Widget(title = "Page[size]", //
        description = """
            Default: 100. Min: 1. Max: 100.
            """) //
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 100;

    /**
     * Lower bound for the page size widget, returned as a double as the validation API requires.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    /**
     * Upper bound for the page size widget.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100;
        }
    }

    /**
     * Always sent as the "revision" header. The widget refuses empty text, and validate repeats
     * the check for settings that reach the node without the dialog.
     */
    @Widget(title = "Revision", //
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """) //
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores a mapper identifier, not a label. The default is the identifier of the first mapper
     * after sorting, so it follows priority rather than insertion order. The Migration converts
     * older stored values.
     */
    @Widget(title = "Result Format", //
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The internal id of a Coupon is equivalent to its external id stored within an integration.</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
                    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetCouponsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Feeds MAPPERS to the shared provider that builds the Result Format choices.
     */
    private static final class GetCouponsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Structured Table's Jolt shift copies each element of "data" into row #2, its index in the
     * array, with type, id, attributes and links in columns 0..3. For example, data[1].id lands in
     * rows[1][1], which is the Id cell of the second row.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Structured Table
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping(
                """
                [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]"}}}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());

        // Raw Response
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody() //
            .build());

        // Appends any mappers registered elsewhere for the operation id "get_coupons".
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_coupons"));

        // List.sort is stable, so mappers with equal priority keep their insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Only these two fields are checked; the toggled parameters are not required.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds a fresh request description from the current field values on each call.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/coupons");

        // Query params
        if (fieldsCouponEnabled) {
            // Adds one fields[coupon] query parameter per row, in row order. For example, rows
            // "id" and "description" give two entries with the same name.
            Arrays.stream(fieldsCoupon).forEach(value -> {
                builder.addParam(new Param(ParamType.QUERY, "fields[coupon]", value.text));
            });
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // Passed as an int; its range is enforced only by the widget bounds.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }

        // Header params
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // A GET carries no body, so the body type is NONE.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Selects from MAPPERS the mapper whose identifier matches resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
