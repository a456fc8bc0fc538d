/*
 * Holds the dialog settings for fetching one bulk import job: the required job id and revision,
 * three optional multi-value query lists that each sit behind a boolean toggle, and the result
 * format. Each toggle is bound through a BooleanReference to an Effect that shows its array widget
 * only when the toggle is on. The node model also sends a list only when its flag is true. Each
 * array is saved as a flat string array by its own persistor, and each element's dropdown gets its
 * choices from a fixed static value table. resultFormat selects one of two response mappers by
 * identifier; the node model uses validateSettings and getResponseMapper.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkimportprofilesjob;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * 
 * Get Bulk Import Job
 * 
 * Get the status of a specific bulk profile import job in an account. This endpoint is used to retrieve the state of an ongoing or completed import job, including
 * the number of profiles to be imported, the number of profiles successfully imported, and the number of profiles that failed to import. This can be useful to
 * understand the status of your import and to see if an error has occurred.
 * 
 *
 * This class contains all of the settings of the node and implements their load-/validate- and save-logic.
 * It also implements a framework to auto-generate a dialog for these settings, as well as to automatically handle
 * updates to the the UI elements depending on various interactions with them.
 **/
@SuppressWarnings("restriction")
class GetBulkImportProfilesJobNodeSettings implements DefaultNodeSettings {

    /**
     * The default is null and the dialog only flags empty input, so validateSettings is what
     * actually blocks configuration without a job id. loadDefaultIfAbsent lets settings saved
     * without this key load as null instead of failing.
     */
    @Widget(title = "Job Id", description = "ID of the job to retrieve.\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String jobId = null;

    /**
     * Toggle for the fields[list] query parameter; its value drives both the widget's visibility
     * and whether execute sends the list.
     */
    @Widget(title = "Set Fields[list]", description = """
            Enable to set the optional field <b>Fields[list]</b>""")
    @ValueReference(FieldsListEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsListEnabled = false;

    /**
     * Marker type that links the toggle's value to the Effect on the fieldsList widget.
     */
    private static final class FieldsListEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one element set to the first entry of FIELDS_LIST_VALUES, "name". The static
     * table is already initialised when an instance is built, so it does not matter that it is
     * declared further down.
     */
    @Widget(title = "Fields[list]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @ArrayWidget
    @Effect(predicate = FieldsListEnabledRef.class, type = Effect.EffectType.SHOW)
    @Persistor(Fields_ListPersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    Fields_List[] fieldsList = new Fields_List[] {new Fields_List(FIELDS_LIST_VALUES[0])};

    /**
     * The order counts, because index 0 supplies the default element.
     */
    private static final String[] FIELDS_LIST_VALUES = new String[] { "name", "created", "updated", "opt_in_process" };

    @SuppressWarnings("javadoc")
    static final class Fields_List implements WidgetGroup {
        @ChoicesProvider(Fields_ListChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        Fields_List() {
        }
        Fields_List(String text) {
            this.text = text;
        }
         private final static class Fields_ListChoicesProvider implements StringChoicesProvider {
            /**
             * Returns the same fixed list whatever the context, so every row offers the same four
             * values.
             */
            public List<String> choices(DefaultNodeSettings.DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_LIST_VALUES);
            }
        }
    }

    @SuppressWarnings("javadoc")
    private static final class Fields_ListPersistor implements NodeSettingsPersistor<Fields_List[]> {
        static String CONFIG_KEY = "fieldsList";
        @Override
        public Fields_List[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_List::new).toArray(Fields_List[]::new);
        }

        @Override
        public void save(Fields_List[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key this persistor uses, so the framework can link that path to the
         * field.
         */
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * Toggle for the fields[profile-bulk-import-job] query parameter, handled like the
     * fields[list] toggle.
     */
    @Widget(title = "Set Fields[profile Bulk Import Job]", description = """
            Enable to set the optional field <b>Fields[profile Bulk Import Job]</b>""")
    @ValueReference(FieldsProfileBulkImportJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileBulkImportJobEnabled = false;

    private static final class FieldsProfileBulkImportJobEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one element set to "status", the first entry of the value table below.
     */
    @Widget(title = "Fields[profile Bulk Import Job]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @ArrayWidget
    @Effect(predicate = FieldsProfileBulkImportJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @Persistor(Fields_Profile_Bulk_Import_JobPersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Profile_Bulk_Import_Job[] fieldsProfileBulkImportJob = new Fields_Profile_Bulk_Import_Job[] {new Fields_Profile_Bulk_Import_Job(FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES[0])};

    /**
     * Attribute names offered for the job resource; index 0 supplies the default element.
     */
    private static final String[] FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES = new String[] { "status", "created_at", "total_count", "completed_count", "failed_count", "completed_at", "expires_at", "started_at" };

    @SuppressWarnings("javadoc")
    static final class Fields_Profile_Bulk_Import_Job implements WidgetGroup {
        @ChoicesProvider(Fields_Profile_Bulk_Import_JobChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        Fields_Profile_Bulk_Import_Job() {
        }
        Fields_Profile_Bulk_Import_Job(String text) {
            this.text = text;
        }
         private final static class Fields_Profile_Bulk_Import_JobChoicesProvider implements StringChoicesProvider {
            public List<String> choices(DefaultNodeSettings.DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES);
            }
        }
    }

    @SuppressWarnings("javadoc")
    private static final class Fields_Profile_Bulk_Import_JobPersistor implements NodeSettingsPersistor<Fields_Profile_Bulk_Import_Job[]> {
        static String CONFIG_KEY = "fieldsProfileBulkImportJob";
        @Override
        public Fields_Profile_Bulk_Import_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Profile_Bulk_Import_Job::new).toArray(Fields_Profile_Bulk_Import_Job[]::new);
        }

        @Override
        public void save(Fields_Profile_Bulk_Import_Job[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * Toggle for the include query parameter; execute sends the include values only when it is
     * true.
     */
    @Widget(title = "Set Include", description = """
            Enable to set the optional field <b>Include</b>""")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one element, "lists", which is the only value the choice table offers.
     */
    @Widget(title = "Include", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships
            """)
    @ArrayWidget
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @Persistor(IncludePersistor.class)
    @Migrate(loadDefaultIfAbsent = true)
    Include[] include = new Include[] {new Include(INCLUDE_VALUES[0])};

    private static final String[] INCLUDE_VALUES = new String[] { "lists" };

    @SuppressWarnings("javadoc")
    static final class Include implements WidgetGroup {
        @ChoicesProvider(IncludeChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        Include() {
        }
        Include(String text) {
            this.text = text;
        }
         private final static class IncludeChoicesProvider implements StringChoicesProvider {
            public List<String> choices(DefaultNodeSettings.DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    }

    @SuppressWarnings("javadoc")
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
        static String CONFIG_KEY = "include";
        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * Sent unchanged as the revision header; validateSettings rejects null or empty values.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    // ======================================================================

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        /**
         * Builds one choice per mapper, in MAPPERS order, with the identifier as the stored value
         * and the label as the shown text.
         */
        @Override
        public List<TypedStringChoice> computeState(
                final DefaultNodeSettings.DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(),
                    m.label(), null)).toList();
        }

    }

    /**
     * The default is the first mapper's identifier, which is the structured table; the stored
     * string must match some mapper's identifier, or getResponseMapper throws.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Links:</b> </li>
            	<li><b>Relationships:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    @SuppressWarnings("javadoc")
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        /**
         * Applies only when saved settings have no resultFormat entry; those load "raw_response",
         * and that value is then looked up by identifier like any other.
         */
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration
                    .builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build()
            );
        }
    }

    /**
     * Index 0 uses a Jolt shift that moves data.type, data.id, data.attributes, data.links and
     * data.relationships into row 0, columns 0 to 4. For example, a body of
     * {"data":{"type":"t","id":"7",…}} gives one row with Type "t" and Id "7", and the other three
     * columns hold JSON. Index 1 returns the body as it is.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };


    // ======================================================================

    /**
     * This method can be used to retrieve the response mapper by its identifier that is currently set.
     *
     * @return the response mapper matching the currently set 'resultFormat' setting
     */
    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat; an unknown or null value
        // makes orElseThrow raise NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * This method can be used to validate the values of the settings object, throwing an
     * {@link InvalidSettingsException} with an appropriate message otherwise.<br/>
     * A field has an invalid value if it is required, but is empty or has not been set at all.
     *
     * @throws InvalidSettingsException if a least one required field is either null or empty
     */
    void validateSettings() throws InvalidSettingsException {
        // The checks run in order, so only the first missing value is reported; resultFormat is
        // checked for presence only, not for matching a mapper.
        if (jobId == null || jobId.isEmpty()) { throw new InvalidSettingsException("Value for “Job Id” is required."); }
        if (revision == null || revision.isEmpty()) { throw new InvalidSettingsException("Value for “Revision” is required."); }
        if (resultFormat == null || resultFormat.isEmpty()) { throw new InvalidSettingsException("Value for “Result Format” is required."); }
    }

    /**
     * Fixed JSON:API media type, used both as the accept header and as the type that tells the
     * mapper how to read the body.
     */
    String getResponseType() { return "application/vnd.api+json"; }
}
