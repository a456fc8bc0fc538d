/*
 * Declares the settings of a node that sends a GET request for coupon codes, and turns them into
 * that request. Each optional query parameter has a boolean toggle whose BooleanReference shows or
 * hides its value widget, and getRequestParams reads a value only when its toggle is on.
 * Multi-valued parameters are arrays of single-choice elements stored as KNIME string arrays
 * through their own persistors. The filter and revision are always sent, and validate requires
 * them. A static list of response mappers, sorted by priority, supplies the result format choices,
 * and the chosen identifier selects the mapper used for the response.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcodes;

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

final class GetCouponCodesNodeParameters implements HttpRequestNodeParameters {


    /**
     * Gates the coupon code fieldset, so the array below is shown and sent only while this is
     * true.
     */
    @Widget(title = "Set Fields[coupon Code]", description = "Enable to set the optional field <b>Fields[coupon Code]</b>")
    @ValueReference(FieldsCouponCodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponCodeEnabled = false;
    /**
     * Empty marker type that lets the Effect on the array refer to this toggle's value.
     */
    private static final class FieldsCouponCodeEnabledRef implements BooleanReference {
    }

    /**
     * Values stay stored while hidden, but getRequestParams ignores them unless the toggle is on,
     * so turning the toggle off keeps earlier picks for later.
     */
    @Widget(title = "Fields[coupon Code]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponCodeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Coupon_CodePersistor.class)
    Fields_Coupon_Code[] fieldsCouponCode = { new Fields_Coupon_Code(FIELDS_COUPON_CODE_VALUES[0])};
    /**
     * The instance initializer above reads this array before its declaration, which works because
     * static fields are set when the class loads, before any instance exists.
     */
    private static final String[] FIELDS_COUPON_CODE_VALUES = { "expires_at", "id", "status", "unique_code", };

    /**
     * One array row holding a single chosen value; text may be null if the row was added without a
     * choice.
     */
    static final class Fields_Coupon_Code implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Coupon_CodeChoicesProvider.class)
        String text;

        /**
         * Offers the same fixed list for every row, ignoring the context argument.
         */
        private static final class Fields_Coupon_CodeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_COUPON_CODE_VALUES);
            }
        }

        Fields_Coupon_Code() {
        }
        Fields_Coupon_Code(String text) {
            this.text = text;
        }
    }

    /**
     * Stores the array as a flat string array under one key rather than as nested groups, so the
     * saved form is just the chosen values in row order.
     */
    private static final class Fields_Coupon_CodePersistor implements NodeParametersPersistor<Fields_Coupon_Code[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_COUPON_CODE_VALUES[0];
        static final String CONFIG_KEY = "fieldsCouponCode";

        @Override
        public Fields_Coupon_Code[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is missing, getStringArray returns its default, so the array loads as
            // one row holding the first allowed value, matching the field's initializer.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Coupon_Code::new)
                    .toArray(Fields_Coupon_Code[]::new);
        }

        @Override
        public void save(Fields_Coupon_Code[] obj, NodeSettingsWO settings) {
            // Keeps row order and duplicates as entered; two rows with "id" are saved, and later
            // sent, twice.
            final var stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key written by save so the framework knows which setting this
            // persistor owns.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Same toggle-plus-array pattern as the coupon code fieldset, sent under the fields[coupon]
     * query name.
     */
    @Widget(title = "Set Fields[coupon]", description = "Enable to set the optional field <b>Fields[coupon]</b>")
    @ValueReference(FieldsCouponEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponEnabled = false;
    private static final class FieldsCouponEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[coupon]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_CouponPersistor.class)
    Fields_Coupon[] fieldsCoupon = { new Fields_Coupon(FIELDS_COUPON_VALUES[0])};
    /**
     * Allowed values for the coupon fieldset; the first entry is both the initial row and the
     * persistor default.
     */
    private static final String[] FIELDS_COUPON_VALUES = { "description", "external_id", "id", "monitor_configuration", };

    static final class Fields_Coupon implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CouponChoicesProvider.class)
        String text;

        private static final class Fields_CouponChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_COUPON_VALUES);
            }
        }

        Fields_Coupon() {
        }
        Fields_Coupon(String text) {
            this.text = text;
        }
    }

    /**
     * Mirrors the coupon code persistor, differing only in element type, key and default.
     */
    private static final class Fields_CouponPersistor implements NodeParametersPersistor<Fields_Coupon[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_COUPON_VALUES[0];
        static final String CONFIG_KEY = "fieldsCoupon";

        @Override
        public Fields_Coupon[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Coupon::new)
                    .toArray(Fields_Coupon[]::new);
        }

        @Override
        public void save(Fields_Coupon[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * No toggle here: the filter is mandatory, sent on every request, and checked by both the
     * widget and validate.
     */
    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>expires_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>coupon.id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>profile.id</tt>: <tt>any</tt>, <tt>equals</tt>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String filter = null;

    /**
     * Toggle for the include list; like the other toggles it defaults to off, so a fresh node
     * sends no include parameter.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;
    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Include", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(INCLUDE_VALUES[0])};
    /**
     * Holds a single allowed value, so each row can only pick that value.
     */
    private static final String[] INCLUDE_VALUES = { "coupon", };

    static final class Include implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include() {
        }
        Include(String text) {
            this.text = text;
        }
    }

    /**
     * Same persistor shape as the fieldsets, stored under the include key.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];
        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Include::new)
                    .toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Enables sending a pagination cursor taken from an earlier response.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;
    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String pageCursor = null;

    /**
     * Page size toggle; when off, no page[size] parameter is sent at all.
     */
    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;
    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[size]", description = "Default: 100. Min: 1. Max: 100.\n")
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 100;
    /**
     * Lower bound for the page size widget; it limits dialog input and is not checked again in
     * validate.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {

            @Override
            public double getMin() {
                return 1;
            }
    }
    /**
     * Upper bound for the page size widget, equal to the default.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {

            @Override
            public double getMax() {
                return 100;
            }
    }

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.</li>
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
    @ChoicesProvider(GetCouponCodesNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below and shared by all instances, the choices provider and
     * getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec turns each element of the response data array into one row, placing type,
        // id, attributes, relationships and links at positions 0 to 4, which line up with the five
        // body columns added next in the same order.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Adds the raw mapper, which returns the response body as a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any extra mappers registered for this operation id, so the list can hold more
        // than the two built here.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_coupon_codes"));
        // Sorting after all additions fixes the order shown in the dialog and which mapper is the
        // default at index 0.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Hands the shared mapper list to the common choices provider, which builds the Result Format
     * options from it.
     */
    private static final class GetCouponCodesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in widget order and stop at the first failure, so with both filter and
        // revision empty only the filter error is reported.
        if (filter == null || filter.isEmpty()) {
            throw new InvalidSettingsException("Value for “Filter” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Parameters are added in a fixed order: fieldsets, filter, include, paging, then the
        // revision header.
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/coupon-codes");
        // Adds one query parameter per array row, all with the same name; rows ["id", "status"]
        // give fields[coupon-code]=id and fields[coupon-code]=status.
        if (fieldsCouponCodeEnabled) {
            Arrays.stream(fieldsCouponCode).forEach(value ->
                    builder.addParam(new Param(ParamType.QUERY, "fields[coupon-code]", value.text)));
        }
        if (fieldsCouponEnabled) {
            Arrays.stream(fieldsCoupon).forEach(value ->
                    builder.addParam(new Param(ParamType.QUERY, "fields[coupon]", value.text)));
        }
        // Added without a toggle check; validate is what keeps this from being null or empty.
        builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        if (includeEnabled) {
            Arrays.stream(include).forEach(value ->
                    builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        // The cursor is added only when enabled, whatever its stored value.
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // Sent only when enabled; otherwise the server applies its own default, which the
            // description gives as 100.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        // The revision goes in a header named revision, set on every request.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET with no body; the response is expected as a JSON API media type.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Looks up the mapper whose identifier matches resultFormat in the same sorted list the
        // dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
