/*
 * Holds the dialog settings for the coupon code bulk-create node and turns them into one HTTP
 * request description. An optional sparse-fieldset list, shown only while its checkbox is on, is
 * stored through a custom persistor as a plain string array; when enabled, it becomes one query
 * parameter per entry. The revision goes into a header, and the body becomes the JSON payload. The
 * static MAPPERS list (a table mapper that flattens the response's data object into one row, plus
 * a raw mapper) drives the Result Format choices, their default and the mapper picked at build
 * time.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatecouponcodes;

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
 * Node parameters for 'BulkCreateCouponCodes' node.
 * 
 * Create a coupon-code-bulk-create-job to bulk create a list of coupon codes.
 *
 * Max number of coupon codes per job we allow for is 1000. Max number of jobs
 * queued at once we allow for is 100.
 *
 * Rate limits: Burst: 75/s Steady: 750/m
 *
 * Scopes: coupon-codes:write
 *
 */
@SuppressWarnings("restriction")
final class BulkCreateCouponCodesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the array of fieldset elements as a flat string array under one key rather than as
     * nested element settings, so each element is reduced to its text.
     */
    private static final class Fields_Coupon_Code_Bulk_Create_JobPersistor
        implements NodeParametersPersistor<Fields_Coupon_Code_Bulk_Create_Job[]> {
        /**
         * The first allowed value, "completed_at"; it seeds both the default array and the
         * fallback used when the settings lack the key.
         */
        static final String DEFAULT_ELEMENT_VALUE =
            BulkCreateCouponCodesNodeParameters.FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES[0];

        static final String CONFIG_KEY = "fieldsCouponCodeBulkCreateJob";

        /**
         * Rebuilds one element per stored string; if CONFIG_KEY is missing, getStringArray returns
         * the one-entry default, so such settings load as a single "completed_at" element rather
         * than as an empty array.
         */
        @Override
        public Fields_Coupon_Code_Bulk_Create_Job[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            return Arrays
                .stream(//
                    settings.getStringArray( //
                        CONFIG_KEY, //
                        Fields_Coupon_Code_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE //
                    )) //
                .map(Fields_Coupon_Code_Bulk_Create_Job::new) //
                .toArray(Fields_Coupon_Code_Bulk_Create_Job[]::new); //
        }

        /**
         * Writes each element's text in array order, so a load after a save gives back the same
         * values in the same order; e.g. elements "id" and "status" are saved as ["id", "status"].
         */
        @Override
        public void save(final Fields_Coupon_Code_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
            final var stringArray = //
                Arrays //
                    .stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new); //
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key that save and load use.
         */
        @Override
        @SuppressWarnings("java:S1452")
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One row of the array widget; its only field is the chosen field name.
     */
    static final class Fields_Coupon_Code_Bulk_Create_Job implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Coupon_Code_Bulk_Create_JobChoicesProvider.class)
        String text;

        /**
         * Offers the fixed list of allowed field names as the choices for every row.
         */
        private static final class Fields_Coupon_Code_Bulk_Create_JobChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(BulkCreateCouponCodesNodeParameters.FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES);
            }
        }

        /**
         * Leaves text null; the persistor's load builds elements through the one-argument
         * constructor instead.
         */
        Fields_Coupon_Code_Bulk_Create_Job() {
        }

        Fields_Coupon_Code_Bulk_Create_Job(final String text) {
            this.text = text;
        }
    }

    /**
     * Controls both whether the array widget below is shown and whether getRequestParams adds any
     * fields query parameters; it is off by default, so new nodes send none.
     */
    @Widget(title = "Set Fields[coupon Code Bulk Create Job]", description = """
        Enable to set the optional field <b>Fields[coupon Code Bulk Create Job]</b>""")
    @ValueReference(FieldsCouponCodeBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponCodeBulkCreateJobEnabled = false;

    /**
     * Marker reference through which the Effect on the array widget reads this checkbox's value.
     */
    private static final class FieldsCouponCodeBulkCreateJobEnabledRef implements BooleanReference {
    }

    /**
     * The default array holds one element set to the first allowed value; while the checkbox is
     * off, the array stays in the settings but is not sent.
     */
    @Widget(title = "Fields[coupon Code Bulk Create Job]", description = """
        For more information please visit \
        https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponCodeBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Coupon_Code_Bulk_Create_JobPersistor.class)
    Fields_Coupon_Code_Bulk_Create_Job[] fieldsCouponCodeBulkCreateJob =
        new Fields_Coupon_Code_Bulk_Create_Job[]{ //
            new Fields_Coupon_Code_Bulk_Create_Job( //
                Fields_Coupon_Code_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE //
            ) //
        }; //

    /**
     * Allowed names for the fields parameter and the source of DEFAULT_ELEMENT_VALUE, so
     * reordering the list changes the default as well.
     */
    private static final String[] FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES = new String[]{"completed_at",
        "completed_count", "created_at", "errors", "expires_at", "failed_count", "id", "status", "total_count"};

    /**
     * Sent as the revision header; loadDefaultIfAbsent fills in the preset value for settings
     * saved without it.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed to setJsonBody as the payload of the job-creation request.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body;

    /**
     * Defaults to the identifier of whichever mapper sorts first in MAPPERS, which the static
     * block fills before any instance exists.
     */
    @Widget(title = "Result Format", //
        description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                \t<li><b>Type:</b> </li>
                \t<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
                \t<li><b>Attributes:</b> </li>
                \t<li><b>Relationships:</b> </li>
                \t<li><b>Links:</b> </li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                \t<li><b>body:</b> Response body</li>
                \t<li><b>status:</b> HTTP status code</li>
                </ul>
                """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(BulkCreateCouponCodesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves data.type, id, attributes, relationships and links into cells 0 to
        // 4 of the first row, and the body columns are added in that same order, so column i
        // receives cell i. For example, a response whose data.id is "abc" yields "abc" in the Id
        // column. Type and Id are string cells; the other three are JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping("""
                [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]",\
                "attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // withBody makes the raw row carry the response body as well as the status.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Any extra mappers for this operation id are appended before sorting.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_create_coupon_codes"));
        // Stable ascending sort by priority; the first element after sorting is the default Result
        // Format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    BulkCreateCouponCodesNodeParameters() { // NOSONAR
    }

    /**
     * Fills the Result Format dropdown from MAPPERS, so the offered identifiers match those
     * pickResponseMapper resolves.
     */
    private static final class BulkCreateCouponCodesNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Throws on the first required value that is null or empty, checking revision before result
     * format.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/coupon-code-bulk-create-jobs");
        // Only while the checkbox is on, each array element adds its own query parameter under the
        // same name. For example, elements "id" and "status" give two
        // fields[coupon-code-bulk-create-job] parameters, and an empty array adds none.
        if (fieldsCouponCodeBulkCreateJobEnabled) {
            Arrays.stream(fieldsCouponCodeBulkCreateJob) //
                .forEach(value -> builder.addParam(new Param( //
                    ParamType.QUERY, //
                    "fields[coupon-code-bulk-create-job]", //
                    value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Declares the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");

        // Looks up the stored identifier in the same MAPPERS list the dropdown offers.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
