/*
 * Holds the dialog settings for fetching a suppression bulk-create job: a required job id, an
 * optional sparse-field list shown only when its checkbox is on, the API revision header and a
 * result-format choice. resultFormat stores the identifier of one entry in MAPPERS, and
 * getResponseMapper resolves it, so the model uses the same mapper for both spec and table. A
 * custom persistor stores the field selections as a plain string array. Migration annotations let
 * settings saved without these keys still load, and settings lacking resultFormat get a fixed
 * raw-response identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getbulksuppressprofilesjob;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

/**
 * 
 * Node settings
 * 
 *
 */
@SuppressWarnings({"restriction", "unchecked"})
class GetBulkSuppressProfilesJobNodeSettings implements DefaultNodeSettings {

    // Each mapper's identifier becomes the stored choice value and its label the display text, in
    // MAPPERS order, so the structured-table mapper is listed first.
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
            return Arrays.stream(GetBulkSuppressProfilesJobNodeSettings.MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    // Flattens the wrapper objects to their text values and back under one config key, so the
    // saved form is a simple string array.
    @SuppressWarnings("java:S101")
    private static final class Fields_Profile_Suppression_Bulk_Create_JobPersistor
        implements NodeSettingsPersistor<Fields_Profile_Suppression_Bulk_Create_Job[]> {

        static String CONFIG_KEY = "fieldsProfileSuppressionBulkCreateJob";

        @Override
        public Fields_Profile_Suppression_Bulk_Create_Job[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // Each stored string becomes one wrapper, in order, which lets save and load
            // round-trip the list unchanged.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Profile_Suppression_Bulk_Create_Job::new)
                .toArray(i -> new Fields_Profile_Suppression_Bulk_Create_Job[i]);
        }

        @Override
        public void save(final Fields_Profile_Suppression_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
            final String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key this persistor writes, so the framework knows which config entry
         * backs the field.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    // Wraps one selected field name so the array widget can show it as a row, with its value
    // picked from the fixed list of field names.
    static final class Fields_Profile_Suppression_Bulk_Create_Job implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Profile_Suppression_Bulk_Create_JobChoicesProvider.class)
        String text;

        private static final class Fields_Profile_Suppression_Bulk_Create_JobChoicesProvider
            implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES);
            }
        }

        /**
         * Leaves text null, so a row created this way names no field until one is chosen.
         */
        Fields_Profile_Suppression_Bulk_Create_Job() {
        }

        Fields_Profile_Suppression_Bulk_Create_Job(String text) {
            this.text = text;
        }
    }

    // A null default means validateSettings fails until a value is entered; loading the default
    // when the key is absent keeps settings saved before this field was added loadable.
    @Widget(title = "Job Id", description = "ID of the job to retrieve.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String jobId = null;

    // This flag both shows the field-list widget through its reference and decides whether the
    // model sends any fields parameters; when off, the stored list is kept but ignored.
    @Widget(title = "Set Fields[profile Suppression Bulk Create Job]",
        description = "Enable to set the optional field <b>Fields[profile Suppression Bulk Create Job]</b>")
    @ValueReference(FieldsProfileSuppressionBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileSuppressionBulkCreateJobEnabled = false;

    private static final class FieldsProfileSuppressionBulkCreateJobEnabledRef implements BooleanReference {
    }

    // The default list holds one entry, the first allowed value, "status".
    @Widget(title = "Fields[profile Suppression Bulk Create Job]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileSuppressionBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Profile_Suppression_Bulk_Create_JobPersistor.class)
    Fields_Profile_Suppression_Bulk_Create_Job[] fieldsProfileSuppressionBulkCreateJob =
        new Fields_Profile_Suppression_Bulk_Create_Job[]{
            new Fields_Profile_Suppression_Bulk_Create_Job(FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES[0])};

    // Being static, this array is set when the class loads, before any instance initializer reads
    // index 0 for the default list.
    private static final String[] FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES =
        new String[]{"status", "created_at", "total_count", "completed_count", "completed_at", "skipped_count"};

    // Sent verbatim as the revision header; only emptiness is checked, not the stated format.
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    // The default is the first mapper's identifier, so new nodes produce the structured table.
    @Widget(title = "Result Format",
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
            + "and columns.</p>\n" + "<ul>\n" + "\t<li><b>Type:</b> </li>\n" + "\t<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>\n"
            + "\t<li><b>Attributes:</b> </li>\n" + "\t<li><b>Links:</b> </li>\n" + "\t<li><b>Relationships:</b> </li>\n"
            + "</ul>\n" + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + "<ul>\n" + "\t<li><b>body:</b> Response body</li>\n" + "\t<li><b>status:</b> HTTP status code</li>\n"
            + "</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    // The first mapper's shift spec copies data.type, data.id, data.attributes, data.links and
    // data.relationships into columns 0 to 4 of row 0, matching the five body columns in order,
    // with type and id as strings and the rest as JSON cells. The second mapper returns the raw
    // body instead. resultFormat reads MAPPERS[0] in an instance initializer, which works because
    // this static array already exists by then.
    private static final ResponseMapper[] MAPPERS =
        new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
                .addBodyColumn(
                    new DataColumnSpecCreator("Type", org.knime.core.data.def.StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Id", org.knime.core.data.def.StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", org.knime.core.data.json.JSONCellFactory.TYPE)
                    .createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", org.knime.core.data.json.JSONCellFactory.TYPE)
                    .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Relationships", org.knime.core.data.json.JSONCellFactory.TYPE)
                        .createSpec())
                .build(),
            new SimpleResponseMapper.Builder().withBody().build()};

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            // When saved settings hold no resultFormat string, the value becomes "raw_response",
            // and getResponseMapper later looks up that identifier among MAPPERS.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }

    }

    ResponseMapper getResponseMapper() {
        // Linear search by identifier; if no mapper matches, orElseThrow throws
        // NoSuchElementException, which is not an InvalidSettingsException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    // Checks run in order and report only the first missing value; strings made only of spaces
    // pass.
    void validateSettings() throws InvalidSettingsException {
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

    String getResponseType() {
        // Returns the fixed JSON:API media type, used as the accept header and as the response
        // type passed to the mapper.
        return "application/vnd.api+json";
    }
}
