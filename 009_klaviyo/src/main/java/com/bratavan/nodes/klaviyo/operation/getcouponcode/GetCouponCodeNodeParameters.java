/*
 * Defines the dialog settings for a single GET request that fetches one coupon code by its id, and
 * turns them into an HTTP request description. Two required text fields (id and revision) and
 * three optional multi-value query parameters are shown in the dialog. Each optional array is
 * displayed only while its boolean toggle is on, and is stored under its own settings key by a
 * persistor that writes a flat string array. getRequestParams reads the current field values, adds
 * path, query and header parameters in a fixed order, and picks a response mapper from the static
 * MAPPERS list by the stored resultFormat identifier. validate checks the three required strings;
 * getRequestParams does no checks of its own.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcode;

import static java.util.Arrays.asList;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetCouponCodeNodeParameters implements HttpRequestNodeParameters {

    /**
     * Sent as the path parameter that fills {id}. With loadDefaultIfAbsent, settings without this
     * key load the null default, which validate then rejects.
     */
    @Widget(title = "Id", description = "The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Marker type that links the toggle field below to the Effect on the matching array, so the
     * dialog can show or hide that array.
     */
    private static final class FieldsCouponCodeEnabledRef implements BooleanReference {
    }

    /**
     * Only controls whether the array is sent; the array values are still saved and loaded while
     * this is false.
     */
    @Widget(title = "Set Fields[coupon Code]", description = "Enable to set the optional field <b>Fields[coupon Code]</b>")
    @ValueReference(FieldsCouponCodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponCodeEnabled = false;

    /**
     * Each element becomes one "fields[coupon-code]" query parameter. The settings key
     * "fieldsCouponCode" differs from that wire name, and the custom persistor stores the elements
     * as a plain string array.
     */
    @Widget(title = "Fields[coupon Code]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponCodeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Coupon_CodePersistor.class)
    Fields_Coupon_Code[] fieldsCouponCode = { new Fields_Coupon_Code(Fields_Coupon_CodePersistor.DEFAULT_ELEMENT_VALUE) };
    /**
     * Offered choices for each element. The first entry also serves as the default for a new or
     * absent array, so reordering this array changes that default.
     */
    private static final String FIELDS_COUPON_CODE_VALUES[] = { "expires_at", "id", "status", "unique_code" };

    /**
     * Wrapper holding one selected string per array row. The array widget needs a WidgetGroup
     * element rather than a bare String.
     */
    static final class Fields_Coupon_Code implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Coupon_CodeChoicesProvider.class)
        String text;

        /**
         * Returns the fixed list every time; the context argument is not consulted.
         */
        private static final class Fields_Coupon_CodeChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final NodeParametersInput context) {
                return asList(FIELDS_COUPON_CODE_VALUES);
            }
        }

        /**
         * The no-argument constructor lets the framework create empty rows, which keep text null
         * until a choice is made.
         */
        Fields_Coupon_Code() {
        }

        Fields_Coupon_Code(final String text) {
            this.text = text;
        }
    }

    /**
     * Maps the element array to a single string array under one key and back, so only the text of
     * each element is stored.
     */
    private static final class Fields_Coupon_CodePersistor
            implements NodeParametersPersistor<Fields_Coupon_Code[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_COUPON_CODE_VALUES[0];
        static final String CONFIG_KEY = "fieldsCouponCode";

        @Override
        public Fields_Coupon_Code[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is missing, getStringArray returns the one-element default, so loading
            // settings that lack it yields a single row holding "expires_at".
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Coupon_Code::new).toArray(Fields_Coupon_Code[]::new);
        }

        @Override
        public void save(final Fields_Coupon_Code[] obj, final NodeSettingsWO settings) {
            // Elements are written in array order, and each null text is kept as a null entry in
            // the stored array.
            final String[] stringArray =
                    Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the one settings key this persistor reads and writes.
         */
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    private static final class FieldsCouponEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Fields[coupon]", description = "Enable to set the optional field <b>Fields[coupon]</b>")
    @ValueReference(FieldsCouponEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponEnabled = false;

    /**
     * Same scheme as the coupon-code fields, sent as repeated "fields[coupon]" query parameters
     * and stored under "fieldsCoupon".
     */
    @Widget(title = "Fields[coupon]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_CouponPersistor.class)
    Fields_Coupon[] fieldsCoupon = { new Fields_Coupon(Fields_CouponPersistor.DEFAULT_ELEMENT_VALUE) };
    /**
     * The first value, "description", is the default element for new or absent settings.
     */
    private static final String FIELDS_COUPON_VALUES[] = { "description", "external_id", "id",
            "monitor_configuration" };

    static final class Fields_Coupon implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CouponChoicesProvider.class)
        String text;

        private static final class Fields_CouponChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final NodeParametersInput context) {
                return asList(FIELDS_COUPON_VALUES);
            }
        }

        Fields_Coupon() {
        }

        Fields_Coupon(final String text) {
            this.text = text;
        }
    }

    /**
     * Same string-array round trip as the coupon-code persistor, using the key "fieldsCoupon".
     */
    private static final class Fields_CouponPersistor
            implements NodeParametersPersistor<Fields_Coupon[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_COUPON_VALUES[0];
        static final String CONFIG_KEY = "fieldsCoupon";

        @Override
        public Fields_Coupon[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Coupon::new).toArray(Fields_Coupon[]::new);
        }

        @Override
        public void save(final Fields_Coupon[] obj, final NodeSettingsWO settings) {
            final String[] stringArray =
                    Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Marker linking the Include toggle to the visibility of the include array.
     */
    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * Each element is sent as one "include" query parameter when its toggle is on.
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };
    /**
     * Only one choice exists, so every row can hold just "coupon", and it is also the default.
     */
    private static final String INCLUDE_VALUES[] = { "coupon" };

    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final NodeParametersInput context) {
                return asList(INCLUDE_VALUES);
            }
        }

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Same string-array round trip, using the key "include".
     */
    private static final class IncludePersistor
            implements NodeParametersPersistor<Include[]> {

        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];
        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            final String[] stringArray =
                    Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Sent as the "revision" header. Both the empty-text widget validation and validate require a
     * non-empty value.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one entry in MAPPERS. The initializer takes the first entry after
     * sorting, so the default depends on the mapper priorities, not on the order in which they are
     * added.
     */
    @Widget(
            title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. \
                    The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table \
                    with data split into rows
                    and columns.</p>
                    <ul>
                    \t<li><b>Type:</b> </li>
                    \t<li><b>Id:</b> The id of a coupon code is a combination of its unique code and the id of the coupon it is associated with.</li>
                    \t<li><b>Attributes:</b> </li>
                    \t<li><b>Relationships:</b> </li>
                    \t<li><b>Links:</b> </li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    \t<li><b>body:</b> Response body</li>
                    \t<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetCouponCodeNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Supplies the dialog's result-format choices from the same list that getRequestParams picks
     * from, so every offered identifier can be resolved.
     */
    private static final class GetCouponCodeNodeParametersResponseMapperChoicesProvider
            extends ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block below. Instance initializers read it later, because static
     * initialization finishes before any instance is built.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves the five members of the response's "data" object into row 0,
        // columns 0 to 4. The column indices must match the order of the addBodyColumn calls: for
        // example, "id" goes to rows[0][1], the second column, "Id". A field missing from "data"
        // is not written to its slot.
        MAPPERS.add(
                new TransformToTableMapper.Builder()
                        .useJoltMapping("""
                                [
                                    {
                                        "operation": "shift",
                                        "spec": {
                                            "data": {
                                                "type": "rows[0][0]",
                                                "id": "rows[0][1]",
                                                "attributes": "rows[0][2]",
                                                "relationships": "rows[0][3]",
                                                "links": "rows[0][4]"
                                            }
                                        }
                                    }
                                ]
                                """
                        )
                        .addBodyColumn(
                                new DataColumnSpecCreator("Type", StringCellFactory.TYPE)
                                        .createSpec()
                        )
                        .addBodyColumn(
                                new DataColumnSpecCreator("Id", StringCellFactory.TYPE)
                                        .createSpec()
                        )
                        .addBodyColumn(
                                new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE)
                                        .createSpec()
                        )
                        .addBodyColumn(
                                new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE)
                                        .createSpec()
                        )
                        .addBodyColumn(
                                new DataColumnSpecCreator("Links", JSONCellFactory.TYPE)
                                        .createSpec()
                        )
                        .build()
        );
        // Raw option: a single row carrying the response body and the HTTP status.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extra mappers registered for the "get_coupon_code" operation id; there may be
        // none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_coupon_code"));
        // Ascending by priority, so the lowest priority value comes first and becomes the
        // resultFormat default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks each required value in turn and throws on the first one that is null or empty, with a
     * message naming the dialog title.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request from the current field values. Each enabled array adds one query
     * parameter per element, in array order; for example, coupon-code fields ["id", "status"] give
     * two "fields[coupon-code]" parameters.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/coupon-codes/{id}");
        // Passes id unchanged; the builder is responsible for substituting it into the {id}
        // placeholder.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Only the toggle is checked; an enabled array with zero elements adds no parameter.
        if (fieldsCouponCodeEnabled) {
            Arrays.stream(fieldsCouponCode)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[coupon-code]", value.text)));
        }
        if (fieldsCouponEnabled) {
            Arrays.stream(fieldsCoupon)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[coupon]", value.text)));
        }
        if (includeEnabled) {
            Arrays.stream(include)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        // The endpoint revision goes in a header, not in the path or query.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET request carries no body.
        builder.setBodyType(BodyType.NONE);
        // Tells the builder to expect a JSON:API response, which is the shape the Jolt spec above
        // reads from "data".
        builder.setResponseType("application/vnd.api+json");
        // Resolves resultFormat against the same MAPPERS list the dialog offered as choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
