/*
 * Holds the settings of the bulk create job GET node and turns them into an HTTP request
 * description. The job ID is always sent as a path parameter and the revision as a header. Three
 * optional string lists each have their own boolean toggle, which shows or hides the list in the
 * dialog and decides whether its entries become repeated query parameters. Each list is stored as
 * a flat string array by its own persistor and offers a fixed set of choices. A static block fills
 * and sorts the shared response mapper list, which supplies the Result Format choices and default
 * and is searched again when the request is built.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecouponcodesjob;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Fields are the persisted node settings; validate checks the required ones, and getRequestParams
 * reads all of them to build the request.
 */
final class GetBulkCreateCouponCodesJobNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to null, so a node whose settings lack this key loads null and is then rejected by
     * validate until a value is entered.
     */
    @Widget(title = "Job Id", description = """
            ID of the job to retrieve.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String jobId = null;

    /**
     * Controls two things: the dialog visibility of the list below, through the reference type and
     * the SHOW effect, and whether getRequestParams sends that list at all.
     */
    @Widget(title = "Set Fields[coupon Code Bulk Create Job]", description = """
            Enable to set the optional field <b>Fields[coupon Code Bulk Create Job]</b>""")
    @ValueReference(FieldsCouponCodeBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponCodeBulkCreateJobEnabled = false;

    /**
     * Marker type linking the toggle's value to the Effect on the list field.
     */
    private static final class FieldsCouponCodeBulkCreateJobEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one element holding the first allowed value. While the toggle is off, the list
     * is hidden but still saved, and it is not sent.
     */
    @Widget(title = "Fields[coupon Code Bulk Create Job]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponCodeBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Coupon_Code_Bulk_Create_JobPersistor.class)
    Fields_Coupon_Code_Bulk_Create_Job[] fieldsCouponCodeBulkCreateJob = new Fields_Coupon_Code_Bulk_Create_Job[] { new Fields_Coupon_Code_Bulk_Create_Job(
            Fields_Coupon_Code_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Stores the wrapper array as a plain string array under one key, taking each element's text
     * on save and wrapping each string again on load.
     */
    private static final class Fields_Coupon_Code_Bulk_Create_JobPersistor
            implements NodeParametersPersistor<Fields_Coupon_Code_Bulk_Create_Job[]> {

        /**
         * Read when this nested class is first initialised, after the outer static arrays are set,
         * so reordering the values array changes the default element.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES[0];

        /**
         * Matches the field name and is also the single path reported by getConfigPaths.
         */
        static final String CONFIG_KEY = "fieldsCouponCodeBulkCreateJob";

        @Override
        public Fields_Coupon_Code_Bulk_Create_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the varargs default yields a one-element array, so loading
            // gives a single element with the first allowed value rather than an empty list.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Coupon_Code_Bulk_Create_Job::new).toArray(Fields_Coupon_Code_Bulk_Create_Job[]::new);
        }

        @Override
        public void save(final Fields_Coupon_Code_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps one string so the array widget can render each entry as its own dropdown. The no-arg
     * constructor leaves text null.
     */
    static final class Fields_Coupon_Code_Bulk_Create_Job implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Coupon_Code_Bulk_Create_JobChoicesProvider.class)
        String text;

        private static final class Fields_Coupon_Code_Bulk_Create_JobChoicesProvider implements StringChoicesProvider {

            /**
             * Returns the same fixed list for every context; the input is ignored.
             */
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES);
            }
        }

        Fields_Coupon_Code_Bulk_Create_Job() {
        }

        Fields_Coupon_Code_Bulk_Create_Job(String text) {
            this.text = text;
        }
    }

    /**
     * Allowed field names for the job resource. Index 0 is the default element.
     */
    private static final String[] FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES = {
            "completed_at",
            "completed_count",
            "created_at",
            "errors",
            "expires_at",
            "failed_count",
            "id",
            "status",
            "total_count"
    };

    /**
     * Same toggle pattern as above, here gating the fields[coupon-code] query parameters.
     */
    @Widget(title = "Set Fields[coupon Code]", description = """
            Enable to set the optional field <b>Fields[coupon Code]</b>""")
    @ValueReference(FieldsCouponCodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponCodeEnabled = false;

    private static final class FieldsCouponCodeEnabledRef implements BooleanReference {
    }

    /**
     * Its default is one element holding the first coupon code value.
     */
    @Widget(title = "Fields[coupon Code]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponCodeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Coupon_CodePersistor.class)
    Fields_Coupon_Code[] fieldsCouponCode = new Fields_Coupon_Code[] { new Fields_Coupon_Code(
            Fields_Coupon_CodePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Same flattening as the job fields persistor, under its own key; an absent key loads one
     * default element.
     */
    private static final class Fields_Coupon_CodePersistor implements NodeParametersPersistor<Fields_Coupon_Code[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_COUPON_CODE_VALUES[0];

        static final String CONFIG_KEY = "fieldsCouponCode";

        @Override
        public Fields_Coupon_Code[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Coupon_Code::new).toArray(Fields_Coupon_Code[]::new);
        }

        @Override
        public void save(final Fields_Coupon_Code[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Dropdown wrapper for one coupon code field name.
     */
    static final class Fields_Coupon_Code implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Coupon_CodeChoicesProvider.class)
        String text;

        private static final class Fields_Coupon_CodeChoicesProvider implements StringChoicesProvider {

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
     * Allowed field names for the coupon code resource. Index 0 is the default.
     */
    private static final String[] FIELDS_COUPON_CODE_VALUES = {
            "expires_at",
            "id",
            "status",
            "unique_code"
    };

    /**
     * Gates sending the include query parameters.
     */
    @Widget(title = "Set Include", description = """
            Enable to set the optional field <b>Include</b>""")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Nothing removes repeats, so choosing the same value twice sends the include parameter twice.
     */
    @Widget(title = "Include", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Same flattening as the other persistors, under the include key.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(Include::new)
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Dropdown wrapper for one include value.
     */
    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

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
     * Only one choice, so the default element and the sole option are the same value.
     */
    private static final String[] INCLUDE_VALUES = {
            "coupon-codes"
    };

    /**
     * Always sent as the revision header. The dialog rejects an empty value, and validate rejects
     * null or empty.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The initialiser runs per instance, after the static block has sorted MAPPERS, so the default
     * is the identifier of the lowest-priority mapper. The Migration annotation controls how older
     * stored values load.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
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
    @ChoicesProvider(GetBulkCreateCouponCodesJobNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Mutable list shared by the choices provider, the field default and getRequestParams; it is
     * filled only in the static block below.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    private static final class GetBulkCreateCouponCodesJobNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared sorted list itself, so the dialog offers mappers in priority
            // order.
            return MAPPERS;
        }
    }

    static {
        // The Jolt shift moves data.type, id, attributes, relationships and links into row 0 at
        // positions 0 to 4. The columns are added in that same order, so column i receives
        // rows[0][i]. For example, attributes lands in the third column, Attributes, as JSON. The
        // shift positions and the column order must stay in step.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()).addBodyColumn(
                        new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())

                .build());
        // Raw mapper that keeps the response body; per the Result Format description it gives one
        // row with body and status.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation ID; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_create_coupon_codes_job"));
        // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
        // their insertion order, and element 0 becomes the default Result Format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (jobId == null || jobId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Job Id” is required.");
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
        // Adds parameters in a fixed order: path, then each enabled query list in array order,
        // then the header.
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/coupon-code-bulk-create-jobs/{job_id}");
        // Fills the job_id placeholder in the path template with the raw setting.
        builder.addParam(new Param(ParamType.PATH, "job_id", this.jobId));
        // With the toggle on and the list ["id", "status"], this adds two query parameters with
        // the same name, fields[coupon-code-bulk-create-job], one per element.
        if (this.fieldsCouponCodeBulkCreateJobEnabled) {
            Arrays.stream(this.fieldsCouponCodeBulkCreateJob).forEach(
                    value -> builder.addParam(new Param(ParamType.QUERY, "fields[coupon-code-bulk-create-job]", value.text)));
        }
        if (this.fieldsCouponCodeEnabled) {
            Arrays.stream(this.fieldsCouponCode).forEach(
                    value -> builder.addParam(new Param(ParamType.QUERY, "fields[coupon-code]", value.text)));
        }
        if (this.includeEnabled) {
            Arrays.stream(this.include).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        // Added unconditionally, unlike the optional lists.
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
        // A GET sends no body, and the expected response type is set to the JSON:API media type.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Resolves resultFormat against the same sorted list that the dialog offers.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }
}
