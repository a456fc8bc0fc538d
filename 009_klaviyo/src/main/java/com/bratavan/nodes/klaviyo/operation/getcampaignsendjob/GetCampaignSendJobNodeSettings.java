/*
 * Defines the dialog settings for the campaign send job request and the two ways its response can
 * become a table. The id, revision and optional sparse-field list feed the request built by the
 * node model. resultFormat selects one entry of MAPPERS through getResponseMapper, and both
 * configure and execute go through that lookup, so the dialog choices and the mapper array stay
 * aligned. The field list is saved through a custom persistor, and a migration supplies a result
 * format for stored settings that lack one.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignsendjob;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

class GetCampaignSendJobNodeSettings implements DefaultNodeSettings {

    /**
     * Offers every mapper in MAPPERS as a dialog choice, with its identifier as the stored value
     * and its label as the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(GetCampaignSendJobNodeSettings.MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Stores the field list as a plain string array under one key instead of a nested structure.
     * Each entry's text becomes one array element, and loading rebuilds one wrapper per string.
     */
    private static final class Fields_Campaign_Send_JobPersistor
        implements NodeSettingsPersistor<Fields_Campaign_Send_Job[]> {

        static String CONFIG_KEY = "fieldsCampaignSendJob";

        @Override
        public Fields_Campaign_Send_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(s -> new Fields_Campaign_Send_Job(s))
                .toArray(i -> new Fields_Campaign_Send_Job[i]);
        }

        @Override
        public void save(final Fields_Campaign_Send_Job[] obj, final NodeSettingsWO settings) {
            final String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Declares the single config key this persistor owns, so the framework knows which saved
         * entry backs the field.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Wraps one field name so the dialog can show the list as an array widget whose rows each pick
     * a value from FIELDS_CAMPAIGN_SEND_JOB_VALUES.
     */
    static final class Fields_Campaign_Send_Job implements WidgetGroup {

        private static final class Fields_Campaign_Send_JobChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CAMPAIGN_SEND_JOB_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Campaign_Send_JobChoicesProvider.class)
        String text;

        /**
         * The no-argument constructor lets the framework create new rows, whose text stays null
         * until a value is chosen.
         */
        Fields_Campaign_Send_Job() {
        }

        Fields_Campaign_Send_Job(final String text) {
            this.text = text;
        }

    }

    /**
     * Required: validateSettings rejects null or empty values, and the model substitutes this
     * value into the request path.
     */
    @Widget(title = "Id", description = "The ID of the campaign to send\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    private static final class FieldsCampaignSendJobEnabledRef implements BooleanReference {
    }

    /**
     * This flag controls both whether the list below is shown, through
     * FieldsCampaignSendJobEnabledRef, and whether the model sends it. The list keeps its entries
     * while the flag is off.
     */
    @Widget(title = "Set Fields[campaign Send Job]",
            description = "Enable to set the optional field <b>Fields[campaign Send Job]</b>")
    @ValueReference(FieldsCampaignSendJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignSendJobEnabled = false;

    @Widget(title = "Fields[campaign Send Job]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignSendJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Campaign_Send_JobPersistor.class)
    Fields_Campaign_Send_Job[] fieldsCampaignSendJob = new Fields_Campaign_Send_Job[]{
        new Fields_Campaign_Send_Job(FIELDS_CAMPAIGN_SEND_JOB_VALUES[0])};

    private static final String[] FIELDS_CAMPAIGN_SEND_JOB_VALUES = new String[]{"status"};

    /**
     * Sent unchanged as the revision header by the model.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Result Format",
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> The ID of the campaign to send</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Links:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(GetCampaignSendJobNodeSettings.ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * When saved settings have no resultFormat key, the value loads as the identifier raw_response
     * rather than the field's default of the first mapper.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Order matters because index 0 is the default format. The Jolt shift copies data.type,
     * data.id, data.attributes and data.links into cells 0 to 3 of row 0, matching the four body
     * columns added below in the same order. A single send job therefore yields one row with
     * string Type and Id and JSON Attributes and Links.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new TransformToTableMapper.Builder()
        .useJoltMapping(
            "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build(),
        new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * Returns the first mapper whose identifier equals resultFormat. An identifier that matches no
     * mapper makes orElseThrow throw NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only that the required text values are present. The field list and its enable flag
     * are not validated here.
     */
    void validateSettings() throws InvalidSettingsException {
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
     * Fixed JSON:API media type, used both as the accept header and as the type passed to the
     * mapper's getSpec and getTable.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
