/*
 * Holds the dialog settings for the bulk-delete-job request: the job id, an optional list of field
 * names, the API revision header value and the output format. Each field is declared with KNIME
 * web UI annotations that build the dialog and persist the value, and the optional-fields flag
 * drives whether the field list is shown. The node model reads jobId, the fields flag and list and
 * revision directly. It calls getResponseType and getResponseMapper to pick the accept header and
 * the table mapper, and it runs validateSettings during configure.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkunsuppressprofilesjob;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
class GetBulkUnsuppressProfilesJobNodeSettings implements DefaultNodeSettings {

    /**
     * Null until the user enters a value; loadDefaultIfAbsent lets settings saved without this key
     * load with that default instead of failing.
     */
    @Widget(title = "Job Id", description = "ID of the job to retrieve.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String jobId = null;

    /**
     * This flag both gates the query parameters in the model and, through the BooleanReference
     * below, decides whether the field list widget is visible.
     */
    @Widget(title = "Set Fields[profile Suppression Bulk Delete Job]", description = "Enable to set the optional field <b>Fields[profile Suppression Bulk Delete "
        + "Job]</b>")
    @ValueReference(FieldsProfileSuppressionBulkDeleteJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileSuppressionBulkDeleteJobEnabled = false;

    private static final class FieldsProfileSuppressionBulkDeleteJobEnabledRef implements BooleanReference {
    }

    /**
     * The list is shown only while the flag is true. Its default holds one entry, the first choice
     * "status", and it is stored through the custom persistor below rather than the default
     * mapping.
     */
    @Widget(title = "Fields[profile Suppression Bulk Delete Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileSuppressionBulkDeleteJobEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Profile_Suppression_Bulk_Delete_JobPersistor.class)
    Fields_Profile_Suppression_Bulk_Delete_Job[] fieldsProfileSuppressionBulkDeleteJob =
        new Fields_Profile_Suppression_Bulk_Delete_Job[]{
            new Fields_Profile_Suppression_Bulk_Delete_Job(FIELDS_PROFILE_SUPPRESSION_BULK_DELETE_JOB_VALUES[0])};

    /**
     * Stores the array of wrapper objects as a flat string array under one key, so only each
     * entry's text survives a save/load cycle.
     */
    private static final class Fields_Profile_Suppression_Bulk_Delete_JobPersistor
        implements NodeSettingsPersistor<Fields_Profile_Suppression_Bulk_Delete_Job[]> {

        static String CONFIG_KEY = "fieldsProfileSuppressionBulkDeleteJob";

        @Override
        public Fields_Profile_Suppression_Bulk_Delete_Job[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // Every stored string is wrapped back into one element, keeping order; an empty stored
            // array loads as an empty field list.
            final String[] stringArray = settings.getStringArray(CONFIG_KEY);
            return Arrays.stream(stringArray).map(Fields_Profile_Suppression_Bulk_Delete_Job::new)
                .toArray(i -> new Fields_Profile_Suppression_Bulk_Delete_Job[i]);
        }

        @Override
        public void save(final Fields_Profile_Suppression_Bulk_Delete_Job[] obj, final NodeSettingsWO settings) {
            // Unwraps each element's text in order; the result is what load reads back.
            final String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Declares the single key this persistor writes, so the settings framework can relate it
         * to the dialog field.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Wraps a single field name so it can be an editable row in the array widget; the no-argument
     * constructor lets the framework create empty rows.
     */
    static final class Fields_Profile_Suppression_Bulk_Delete_Job implements WidgetGroup {

        Fields_Profile_Suppression_Bulk_Delete_Job(final String text) {
            this.text = text;
        }

        Fields_Profile_Suppression_Bulk_Delete_Job() {
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Profile_Suppression_Bulk_Delete_JobChoicesProvider.class)
        String text;

        /**
         * Offers the fixed field names as the dropdown for each row.
         */
        private static final class Fields_Profile_Suppression_Bulk_Delete_JobChoicesProvider
            implements StringChoicesProvider {

            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_PROFILE_SUPPRESSION_BULK_DELETE_JOB_VALUES);
            }
        }
    }

    /**
     * As a static field, this array is set up when the class loads, so the instance default above
     * can index it even though it appears later in the file.
     */
    private static final String[] FIELDS_PROFILE_SUPPRESSION_BULK_DELETE_JOB_VALUES =
        new String[]{"status", "created_at", "total_count", "completed_count", "completed_at", "skipped_count"};

    /**
     * Sent verbatim as the revision header on every request; the dialog requires it to be
     * non-empty.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Defaults to the first mapper's identifier; the migration below supplies a value for settings
     * saved before this key existed.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the "
        + "table output. The following formats are available:</p>\n" + "<p><b>Structured Table:</b> Returns "
        + "a parsed table with data split into rows\n" + "and columns.</p>\n" + "<ul>\n"
        + "\t<li><b>Type:</b> </li>\n" + "\t<li><b>Id:</b> Unique identifier for retrieving the job. Generated by "
        + "Klaviyo.</li>\n" + "\t<li><b>Attributes:</b> </li>\n" + "\t<li><b>Links:</b> </li>\n"
        + "\t<li><b>Relationships:</b> </li>\n" + "</ul>\n" + "<p><b>Raw Response:</b> Returns the raw response in "
        + "a single row with the following columns:</p>\n" + "<ul>\n" + "\t<li><b>body:</b> Response body</li>\n"
        + "\t<li><b>status:</b> HTTP status code</li>\n" + "</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Lists every mapper in MAPPERS order as a choice, using its identifier as the stored value
     * and its label as the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
            throws StateComputationFailureException {

            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }

    }

    /**
     * The first mapper's Jolt shift moves data.type, data.id, data.attributes, data.links and
     * data.relationships into cells 0 to 4 of row 0. These cells line up with the five body
     * columns in the order they are added, so the first two columns are strings and the rest are
     * JSON. The second mapper returns the response with its body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows"
                + "[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
            .addBodyColumn(
                new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    /**
     * When the stored settings have no resultFormat string, the migration loads the value
     * "raw_response". getResponseMapper must then find that identifier among the MAPPERS entries.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration.builder((settings) -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build());
        }
    }

    /**
     * A single fixed media type, used both for the accept header and as the type passed to the
     * mapper.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

    /**
     * Picks the first mapper whose identifier equals resultFormat; if none matches, orElseThrow
     * raises NoSuchElementException. configure and execute fail in that case.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Since we use DefaultNodeSettings, we have to validate the settings manually. The
     * most important aspects of validation were converted to "MinLengthValidations". In
     * here we can add further validations that are too complicated to handle with the
     * standard validations of DefaultNodeSettings.
     *
     * @throws InvalidSettingsException
     */
    void validateSettings() throws InvalidSettingsException {
        // Each required text is checked for both null and empty, because the widget's
        // minimum-length rule applies only in the dialog and does not cover settings loaded from
        // elsewhere.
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

}
