/*
 * Holds the dialog settings for the bulk suppress profiles job request and turns them into an HTTP
 * request description. The user sets a job id, an optional list of sparse fields, a revision
 * header and a result format; validate rejects empty required values before use. getRequestParams
 * builds a GET request from these values and chooses the response mapper whose identifier matches
 * the stored result format. The static MAPPERS list feeds the format dropdown, the default format
 * and the mapper lookup, so its order matters in all three places.
 */
package com.bratavan.nodes.klaviyo.operation.getbulksuppressprofilesjob;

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

@SuppressWarnings("restriction")
final class GetBulkSuppressProfilesJobNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Job Id", description = """
            ID of the job to retrieve.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String jobId = null;

    /**
     * Toggles the sparse field list. Through the BooleanReference the array widget is shown only
     * while this is true, and getRequestParams sends the fields only when it is set.
     */
    @Widget(title = "Set Fields[profile Suppression Bulk Create Job]", description = """
            Enable to set the optional field <b>Fields[profile Suppression Bulk Create Job]</b>""")
    @ValueReference(FieldsProfileSuppressionBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileSuppressionBulkCreateJobEnabled = false;

    /**
     * Marker type that links the checkbox value to the Effect on the field array; it has no
     * members.
     */
    private static final class FieldsProfileSuppressionBulkCreateJobEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[profile Suppression Bulk Create Job]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileSuppressionBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Profile_Suppression_Bulk_Create_JobPersistor.class)
    Fields_Profile_Suppression_Bulk_Create_Job[] fieldsProfileSuppressionBulkCreateJob = new Fields_Profile_Suppression_Bulk_Create_Job[]{new Fields_Profile_Suppression_Bulk_Create_Job(Fields_Profile_Suppression_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Acts as both the dropdown choices for each row and the source of the default element, which
     * is index 0 ("completed_at").
     */
    private static final String[] FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES =
        new String[]{"completed_at", "completed_count", "created_at", "id", "skipped_count", "status", "total_count"};

    /**
     * One row of the array widget; text holds the chosen field name.
     */
    static final class Fields_Profile_Suppression_Bulk_Create_Job implements WidgetGroup {

        @ChoicesProvider(Fields_Profile_Suppression_Bulk_Create_JobChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        private static final class Fields_Profile_Suppression_Bulk_Create_JobChoicesProvider
            implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Returns the same fixed list whatever the context, so every row offers identical
                // choices.
                return Arrays.asList(FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES);
            }
        }

        /**
         * Leaves text null.
         */
        Fields_Profile_Suppression_Bulk_Create_Job() {
        }

        Fields_Profile_Suppression_Bulk_Create_Job(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the rows as a plain string array under a single key rather than as nested settings
     * per row.
     */
    private static final class Fields_Profile_Suppression_Bulk_Create_JobPersistor
        implements NodeParametersPersistor<Fields_Profile_Suppression_Bulk_Create_Job[]> {

        static final String CONFIG_KEY = "fieldsProfileSuppressionBulkCreateJob";

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES[0];

        @Override
        public Fields_Profile_Suppression_Bulk_Create_Job[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // When the key is missing, this loads one row holding the default value. Otherwise
            // each stored string becomes one row, so an empty stored array loads as an empty row
            // array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Profile_Suppression_Bulk_Create_Job::new)
                    .toArray(Fields_Profile_Suppression_Bulk_Create_Job[]::new);
        }

        @Override
        public void save(final Fields_Profile_Suppression_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
            // Flattens the rows back to their text values in order; a row with null text is saved
            // as a null entry.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one key this persistor writes so the framework can map the setting to
            // its config path.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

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
    @ChoicesProvider(GetBulkSuppressProfilesJobNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Feeds the Result Format dropdown from the same MAPPERS list that getRequestParams searches,
     * so any identifier offered here can be resolved.
     */
    private static final class GetBulkSuppressProfilesJobNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        /**
         * {@inheritDoc}
         */
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block below and never changed after the sort.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift moves data.type, data.id, data.attributes, data.relationships and
        // data.links to rows[0][0] through rows[0][4], giving one row whose five cells line up by
        // index with the five body columns added below.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping( //
                """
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
                        """)
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());

        // Raw format: a single row carrying the response body, plus the status column described in
        // the Result Format help.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .build());

        // Adds any extension mappers registered for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_suppress_profiles_job"));

        // Sorts ascending by priority, which sets both the dropdown order and the default result
        // format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Each required text setting is checked for null as well as empty, since a missing key
        // loads null.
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
        // Assembles the request step by step; build must come last.
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {job_id} placeholder is filled by the PATH parameter of the same name added next.
        builder.setPath("/api/profile-suppression-bulk-create-jobs/{job_id}");

        builder.addParam(new Param(ParamType.PATH, "job_id", jobId));
        if (fieldsProfileSuppressionBulkCreateJobEnabled) {
            // Each row becomes its own query parameter with the same name; rows "id" and "status"
            // add two parameters, one per value.
            Arrays.stream(fieldsProfileSuppressionBulkCreateJob).forEach(
                value -> builder.addParam(new Param(ParamType.QUERY, "fields[profile-suppression-bulk-create-job]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        // Requests the JSON:API media type, matching the data-wrapped body that the table mapper's
        // Jolt spec expects.
        builder.setResponseType("application/vnd.api+json");
        // Resolves the stored resultFormat identifier against MAPPERS to choose how the response
        // becomes the output table.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
