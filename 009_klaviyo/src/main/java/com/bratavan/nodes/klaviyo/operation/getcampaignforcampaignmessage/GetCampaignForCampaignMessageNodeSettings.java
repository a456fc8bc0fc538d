/*
 * Holds the dialog settings for the node: a required campaign message id, an optional list of
 * campaign fields to request, the API revision header and the result format. The field list is
 * stored as a plain string array under one key through a custom persistor, while in the dialog
 * each entry is a widget group with a dropdown of allowed names. The result format holds the
 * identifier of one of two response mappers, a Jolt-based structured table or a raw body mapper.
 * getResponseMapper resolves that identifier for both configure and execute. validateSettings
 * rejects empty required values before they are used.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignforcampaignmessage;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetCampaignForCampaignMessageNodeSettings implements DefaultNodeSettings {

    /**
     * The id starts as null, so a new node fails validation until it is set; loadDefaultIfAbsent
     * lets settings saved without this key still load.
     */
    @Widget(title = "Id", description = """

        """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;


    /**
     * Controls both whether the field list is shown in the dialog and whether the model sends
     * fields[campaign] at all; when it is false, the list is kept but ignored.
     */
    @Widget(title = "Set Fields[campaign]", description = "Enable to set the optional field <b>Fields[campaign]</b>")
    @ValueReference(FieldsCampaignEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignEnabled = false;

    /**
     * Marker type that links the checkbox value to the SHOW effect on the field list.
     */
    private static final class FieldsCampaignEnabledRef implements BooleanReference {}

    /**
     * Defaults to one entry holding the first allowed value, name; duplicate entries are not
     * removed, and each one is sent as its own query parameter.
     */
    @Widget(title="Fields[campaign]", description="""
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Fields_CampaignPersistor.class)
    Fields_Campaign[] fieldsCampaign = new Fields_Campaign[]{new Fields_Campaign(FIELDS_CAMPAIGN_VALUES[0])};

    /**
     * The values offered in every entry's dropdown; index 0 supplies the default entry, so
     * reordering the array changes the default.
     */
    private static final String[] FIELDS_CAMPAIGN_VALUES = new String[]{"name", "status", "archived", "audiences", "audiences.included", "audiences.excluded", "send_options", "send_options.use_smart_sending", "tracking_options", "tracking_options.add_tracking_params", "tracking_options.custom_tracking_params", "tracking_options.is_tracking_clicks", "tracking_options.is_tracking_opens", "send_strategy", "send_strategy.method", "send_strategy.datetime", "send_strategy.options", "send_strategy.options.is_local", "send_strategy.options.send_past_recipients_immediately", "send_strategy.date", "send_strategy.throttle_percentage", "created_at", "scheduled_at", "updated_at", "send_time"};

    /**
     * Saves the entries as one flat string array instead of nested groups, so [name, status] is
     * stored as {"name", "status"} and load wraps each string back into an entry.
     */
    private static final class Fields_CampaignPersistor implements NodeSettingsPersistor<Fields_Campaign[]> {
        static String CONFIG_KEY = "fieldsCampaign";
        @Override
        public Fields_Campaign[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // NodeSettingsRO.getStringArray throws InvalidSettingsException when the key is
            // absent.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Campaign::new).toArray(Fields_Campaign[]::new);
        }

        @Override
        public void save(final Fields_Campaign[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key this persistor writes, so the framework can map the field to its
         * stored config.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }
    /**
     * One row of the field list, where text holds the chosen field name.
     */
    static final class Fields_Campaign implements WidgetGroup {
        private static final class Fields_CampaignChoicesProvider implements StringChoicesProvider {

            /**
             * Every row gets the same fixed list, whatever the context.
             */
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CAMPAIGN_VALUES);
            }

        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CampaignChoicesProvider.class)
        String text;

        Fields_Campaign() {        }
        Fields_Campaign(final String text) {
            this.text = text;
        }
    }
    

    /**
     * The order of this array matters: index 0 is the default format, and choices are offered in
     * this order. The Jolt shift copies data.type, id, attributes, links and relationships into
     * columns 0 to 4 of row 0, matching the five body columns in order. For example,
     * {"data":{"type":"campaign","id":"X",...}} becomes one row with Type=campaign, Id=X and the
     * other three as JSON cells.
     */
    private static final ResponseMapper[] MAPPERS =
        new ResponseMapper[]{
                new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .build()
,                new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
        };

    /**
     * Sent as the revision header; it is checked only for being non-empty, not against the
     * documented format.
     */
    @Widget(title = "Revision", description = """
    API endpoint revision (format: YYYY-MM-DD[.suffix])
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    

		/**
		 * Stores a mapper identifier; new nodes default to the structured table mapper at index 0.
		 */
		@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The campaign ID</li>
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
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Settings that have no resultFormat key load as raw_response instead of the structured table
     * default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(s -> "raw_response") //
                .withMatcher(t -> t.getString("resultFormat", null) == null) //
                .build());
        }
    }

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
            // Offers one choice per mapper, using its identifier as the stored value and its label
            // as the text shown.
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat; a null or unmatched value
        // makes orElseThrow raise NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        // The checks run in order and report only the first missing value, so an empty id and an
        // empty revision together produce only the Id message.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        } else if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        } else if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    /**
     * A fixed JSON:API media type, used both as the accept header and to tell the mapper how to
     * read the body.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
