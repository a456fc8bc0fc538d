/*
 * Holds the dialog settings for fetching one bulk profile import job and turns them into an HTTP
 * request description. Each optional query parameter pairs a boolean toggle with an array of
 * choice-restricted strings. The toggle's reference shows or hides the array widget, and each
 * array is saved through its own persistor as a flat string array. getRequestParams reads the job
 * ID, the enabled arrays, the revision header and the chosen result format into a builder.
 * validate rejects an empty job ID, revision or result format. The static MAPPERS list, filled and
 * sorted once, both offers the result format choices and resolves the chosen one.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkimportprofilesjob;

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
 * Node parameters for Get Bulk Import Profiles Job (get_bulk_import_profiles_job).
 *
 * Get a bulk profile import job with the given job ID.<br/><br/><i>Rate
 * limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt>
 */
final class GetBulkImportProfilesJobNodeParameters implements HttpRequestNodeParameters {

    /**
     * Becomes the job_id path segment; it is null by default, so a fresh node fails validate until
     * it is set, and validate repeats the non-empty check on the stored value.
     */
    @Widget(title = "Job Id", description = "ID of the job to retrieve.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String jobId = null;

    /**
     * Toggle for the fields[list] query parameter; its value reference drives the SHOW effect on
     * fieldsList, and when false the array is kept in the settings but not sent.
     */
    @Widget(title = "Set Fields[list]", description = "Enable to set the optional field <b>Fields[list]</b>")
    @ValueReference(FieldsListEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsListEnabled = false;

    /**
     * Marker type that links the toggle's value to the effect predicate; it carries no logic.
     */
    private static final class FieldsListEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one element holding the first allowed value, "created"; when enabled, each
     * element becomes its own fields[list] query parameter.
     */
    @Widget(title = "Fields[list]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsListEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(Fields_ListPersistor.class)
    Fields_List[] fieldsList = { new Fields_List(Fields_ListPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Stores the array under a single key as plain strings rather than as nested widget groups.
     */
    private static final class Fields_ListPersistor implements NodeParametersPersistor<Fields_List[]> {

        /**
         * Reads the outer static array; this nested class is first initialized when an instance's
         * field initializer touches it, after the outer static arrays are set, so the value is
         * "created".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_LIST_VALUES[0];

        static final String CONFIG_KEY = "fieldsList";

        @Override
        public Fields_List[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the fallback yields a one-element array holding the default
            // value, matching the field initializer.
            final var str = settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE });
            // Each stored string is wrapped back into an element, and order is kept, so a stored
            // empty array gives an empty widget array.
            return Arrays.stream(str).map(Fields_List::new).toArray(Fields_List[]::new);
        }

        @Override
        public void save(final Fields_List[] obj, final NodeSettingsWO settings) {
            // Keeps row order, so the query parameters later appear in the same order as the
            // dialog rows.
            final var strArray = Arrays.stream(obj)//
                .map(s -> s.text)//
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, strArray);
        }

        /**
         * Reports the one key that save writes, so the settings framework knows which path this
         * persistor owns.
         */
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * One row of the array widget; its text is limited to FIELDS_LIST_VALUES through the choices
     * provider.
     */
    static final class Fields_List implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ListChoicesProvider.class)
        String text;

        private static final class Fields_ListChoicesProvider implements StringChoicesProvider {
            @Override
            public java.util.List<String> choices(final NodeParametersInput context) {
                // Wraps the shared array as a fixed-size list view, so every row offers the same
                // five names.
                return Arrays.asList(FIELDS_LIST_VALUES);
            }
        }

        /** Default constructor for NodeParameters deserialization/new instantiation. */
        Fields_List() {
        }

        /** Customized constructor. */
        Fields_List(final String text) {
            this.text = text;
        }

    }

    /**
     * Allowed fields[list] names; index 0 is the default for new rows and for missing settings.
     */
    private static final String[] FIELDS_LIST_VALUES = { "created", //
        "id", //
        "name", //
        "opt_in_process", //
        "updated" };

    /**
     * Same toggle pattern as fieldsListEnabled, for the fields[profile-bulk-import-job] parameter;
     * the query name uses hyphens, unlike this field name.
     */
    @Widget(title = "Set Fields[profile Bulk Import Job]", description = "Enable to set the optional field <b>Fields[profile Bulk Import Job]</b>")
    @ValueReference(FieldsProfileBulkImportJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileBulkImportJobEnabled = false;

    private static final class FieldsProfileBulkImportJobEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one element holding "completed_at", the first allowed job attribute.
     */
    @Widget(title = "Fields[profile Bulk Import Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileBulkImportJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(Fields_Profile_Bulk_Import_JobPersistor.class)
    Fields_Profile_Bulk_Import_Job[] fieldsProfileBulkImportJob = {
            new Fields_Profile_Bulk_Import_Job(Fields_Profile_Bulk_Import_JobPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Same load and save scheme as Fields_ListPersistor under its own key; the keys must stay
     * distinct, or one array would overwrite the other in the settings.
     */
    private static final class Fields_Profile_Bulk_Import_JobPersistor
            implements NodeParametersPersistor<Fields_Profile_Bulk_Import_Job[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES[0];

        static final String CONFIG_KEY = "fieldsProfileBulkImportJob";

        @Override
        public Fields_Profile_Bulk_Import_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key falls back to a single "completed_at" element.
            final var str = settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE });
            return Arrays.stream(str).map(Fields_Profile_Bulk_Import_Job::new).toArray(Fields_Profile_Bulk_Import_Job[]::new);
        }

        @Override
        public void save(final Fields_Profile_Bulk_Import_Job[] obj, final NodeSettingsWO settings) {
            final var strArray = Arrays.stream(obj)//
                .map(s -> s.text)//
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, strArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * Row type for the job field list, restricted to the nine job attribute names below.
     */
    static final class Fields_Profile_Bulk_Import_Job implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Profile_Bulk_Import_JobChoicesProvider.class)
        String text;

        private static final class Fields_Profile_Bulk_Import_JobChoicesProvider implements StringChoicesProvider {
            @Override
            public java.util.List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES);
            }
        }

        /** Default constructor for NodeParameters deserialization/new instantiation. */
        Fields_Profile_Bulk_Import_Job() {
        }

        /** Customized constructor. */
        Fields_Profile_Bulk_Import_Job(final String text) {
            this.text = text;
        }

    }

    /**
     * Allowed job attribute names; index 0 supplies the default element.
     */
    private static final String[] FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES = { "completed_at", //
        "completed_count", //
        "created_at", //
        "expires_at", //
        "failed_count", //
        "id", //
        "started_at", //
        "status", //
        "total_count" };

    /**
     * Toggle for the include query parameter, which is sent only while this is true.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
            addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Persists include rows under the "include" key as a string array.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // With the key absent, this yields one "lists" element, the only allowed value.
            final var str = settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE });
            return Arrays.stream(str).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            final var strArray = Arrays.stream(obj)//
                .map(s -> s.text)//
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, strArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public java.util.List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /** Default constructor for NodeParameters deserialization/new instantiation. */
        Include() {
        }

        /** Customized constructor. */
        Include(final String text) {
            this.text = text;
        }

    }

    /**
     * A single choice, so every row can only hold "lists", and extra rows just repeat it.
     */
    private static final String[] INCLUDE_VALUES = { "lists" };

    /**
     * Sent as the revision request header; validate only rejects null or empty, and the described
     * format is not checked in this class.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one MAPPERS entry; the default is the entry sorted first, which is
     * the one with the lowest priority value.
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
    @ChoicesProvider(GetBulkImportProfilesJobNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Feeds the shared MAPPERS list to the common choices provider, so the dropdown lists exactly
     * the mappers that getRequestParams can pick from.
     */
    private static final class GetBulkImportProfilesJobNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled only in the static block below, which runs before any instance exists, so the
     * resultFormat initializer always sees the complete, sorted list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift copies the response's data.type, id, attributes, relationships and links into
        // row 0, cells 0 to 4, matching the five body columns added next in the same order.
        MAPPERS.add(new TransformToTableMapper.Builder()//
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());

        // Second built-in option: the raw mapper that keeps the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder()//
            .withBody().build());

        // Appends any extra mappers registered for this operation id; how many there are is not
        // fixed here.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_import_profiles_job"));

        // Sorting after all additions sets the list order and therefore the default format; an
        // added mapper with a lower priority value than the built-ins becomes the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in field order and stop at the first failure, so only one message is reported
        // at a time.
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
        // A new builder for each call, so repeated calls never share parameters.
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        // The {job_id} placeholder is filled by the PATH param added next, so the two names must
        // match.
        builder.setPath("/api/profile-bulk-import-jobs/{job_id}");
        // Path parameter
        builder.addParam( //
            new Param(ParamType.PATH, "job_id", jobId) //
        );
        // Query parameters
        if (fieldsListEnabled) {
            // Sent only while the toggle is on; each row adds its own fields[list] param, so rows
            // ["created", "name"] give two params and an empty array adds none.
            Arrays.stream(fieldsList).forEach(val -> builder.addParam(
                new Param(ParamType.QUERY, "fields[list]", val.text) //
            ));
        }
        if (fieldsProfileBulkImportJobEnabled) {
            // Each row is sent as its own param even when the same name is chosen twice; nothing
            // here removes duplicates.
            Arrays.stream(fieldsProfileBulkImportJob).forEach(val -> builder.addParam(
                new Param(ParamType.QUERY, "fields[profile-bulk-import-job]", val.text) //
            ));
        }
        if (includeEnabled) {
            Arrays.stream(include).forEach(val -> builder.addParam(
                new Param(ParamType.QUERY, "include", val.text) //
            ));
        }
        // Header parameter
        builder.addParam( //
            new Param(ParamType.HEADER, "revision", revision) //
        );
        // A GET carries no body, so the body type is NONE.
        builder.setBodyType(BodyType.NONE);
        // Declares the expected response media type, the JSON:API type that the structured
        // mapper's data paths assume.
        builder.setResponseType("application/vnd.api+json");

        // Looks up the selected format among MAPPERS, the same list that the dialog's choices came
        // from.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
