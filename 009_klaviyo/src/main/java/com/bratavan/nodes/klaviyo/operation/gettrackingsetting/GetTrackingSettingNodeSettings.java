/*
 * Holds the dialog settings of the tracking-setting GET node and hands the node model what it
 * reads: the path id, the revision header, the optional sparse fields and the response mapper. The
 * fields array is shown only while its boolean toggle is on, linked through a BooleanReference and
 * an Effect. Each array element picks one value from a fixed list through a choices provider, and
 * a custom persistor stores the whole array as a flat string array. The result format is a string
 * identifier matched against a static array of two mappers; the first entry is the default, and
 * the array's order sets the dialog choices.
 */
package com.bratavan.nodes.klaviyo.operation.gettrackingsetting;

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

class GetTrackingSettingNodeSettings implements DefaultNodeSettings {

  /**
   * Starts as null, so a new node fails validateSettings until an id is entered; older saved
   * settings without this key load that null default.
   */
  @Widget(title = "Id", description = """
        The id of the tracking setting (account ID).
        """)
        @Migrate(loadDefaultIfAbsent = true)
        @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
        String id = null;

        /**
         * One array element wrapping a single field name; the persistor converts between an array
         * of these and a String[] of their text values, and the no-arg constructor leaves text
         * null.
         */
        static final class Fields_Tracking_Setting implements WidgetGroup {
        Fields_Tracking_Setting() {}

        Fields_Tracking_Setting(final String text) {
        this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Tracking_SettingChoicesProvider.class)
        String text;

        /* CREATES THE CHOICES FOR THE EACH WIDGET OF THE ARRAY */
        private static final class Fields_Tracking_SettingChoicesProvider implements StringChoicesProvider {
                /**
                 * Every element offers the same full list in declared order, and nothing here
                 * stops two elements from picking the same value.
                 */
                public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_TRACKING_SETTING_VALUES);
                }
            }
        }

        /**
         * Stores only each element's text under one key, so elements "utm_id" and "utm_term" save
         * as the string array {"utm_id", "utm_term"} and load back as two elements in the same
         * order.
         */
        private static final class Fields_Tracking_SettingPersistor implements NodeSettingsPersistor<Fields_Tracking_Setting[]> {

        static String CONFIG_KEY = "fieldsTrackingSetting";

        @Override
        public Fields_Tracking_Setting[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
                final String[] stringArray = settings.getStringArray(CONFIG_KEY);
                return Arrays.stream(stringArray)
                .map(Fields_Tracking_Setting::new)
                .toArray(Fields_Tracking_Setting[]::new);
        }

        @Override
        public void save(final Fields_Tracking_Setting[] obj, final NodeSettingsWO settings) {
                final String[] stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);
                settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key this persistor writes, so the framework can map the field to its
         * config path.
         */
        public String[][] getConfigPaths() {
                return new String[][]{{CONFIG_KEY}};
        }
        }
  /**
   * Carries the toggle's value to the Effect on the fields array, which shows the array only while
   * the toggle is true.
   */
  private static final class FieldsTrackingSettingEnabledRef implements BooleanReference {
        }

  /**
   * Defaults to false, so the array starts hidden and execute sends no fields parameter until the
   * toggle is turned on.
   */
  @Widget(title = "Set Fields[tracking Setting]", description = """
        Enable to set the optional field <b>Fields[tracking Setting]</b>""")
        @ValueReference(FieldsTrackingSettingEnabledRef.class)
        @Migrate(loadDefaultIfAbsent = true)
        boolean fieldsTrackingSettingEnabled = false;

  /**
   * Defaults to one element holding the first listed value. This instance initializer can read
   * FIELDS_TRACKING_SETTING_VALUES, declared below it, because static fields are set when the
   * class loads, before any instance is built.
   */
  @Widget(title = "Fields[tracking Setting]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
        """)
        @Migrate(loadDefaultIfAbsent = true)
        @Effect(predicate = FieldsTrackingSettingEnabledRef.class, type = Effect.EffectType.SHOW)
        @ArrayWidget()
        @Persistor(Fields_Tracking_SettingPersistor.class)
        Fields_Tracking_Setting[] fieldsTrackingSetting = new Fields_Tracking_Setting[]{new Fields_Tracking_Setting(FIELDS_TRACKING_SETTING_VALUES[0])};
  /**
   * The fixed list of field names offered to every array element; index 0 also supplies the
   * array's default element.
   */
  private static final String[] FIELDS_TRACKING_SETTING_VALUES = new String[]{ "auto_add_parameters", "utm_source", "utm_source.flow", "utm_source.flow.type", "utm_source.flow.value", "utm_source.campaign", "utm_source.campaign.type", "utm_source.campaign.value", "utm_medium", "utm_medium.flow", "utm_medium.flow.type", "utm_medium.flow.value", "utm_medium.campaign", "utm_medium.campaign.type", "utm_medium.campaign.value", "utm_campaign", "utm_campaign.flow", "utm_campaign.flow.type", "utm_campaign.flow.value", "utm_campaign.campaign", "utm_campaign.campaign.type", "utm_campaign.campaign.value", "utm_id", "utm_id.flow", "utm_id.flow.type", "utm_id.flow.value", "utm_id.campaign", "utm_id.campaign.type", "utm_id.campaign.value", "utm_term", "utm_term.flow", "utm_term.flow.type", "utm_term.flow.value", "utm_term.campaign", "utm_term.campaign.type", "utm_term.campaign.value", "custom_parameters"};

  /**
   * validateSettings checks only that this is non-empty, not that it follows the stated format,
   * and the model sends it unchanged as the revision header.
   */
  @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
        @Migrate(loadDefaultIfAbsent = true)
        @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
        String revision = "2025-07-15";

  /**
   * Defaults to the identifier of MAPPERS[0], the structured-table mapper; reading a static field
   * declared further down works for the same reason as the array default.
   */
  @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The id of the tracking setting (account ID).</li>
        	<li><b>Attributes:</b> </li>
        	<li><b>Links:</b> </li>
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
     * When saved settings have no resultFormat string, the loaded value is "raw_response" rather
     * than the field's default of MAPPERS[0]'s identifier.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Turns each mapper into one choice, with its identifier as the stored value and its label as
     * the shown text, keeping MAPPERS order so the default comes first.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Index 0 uses a Jolt shift that moves data.type, data.id, data.attributes and data.links into
     * columns 0 to 3 of row 0. Those match the four body columns added in the same order: two
     * string columns, then two JSON columns. Index 1 is a simple mapper that keeps the body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build(),
        new SimpleResponseMapper.Builder().withBody().build() };

    ResponseMapper getResponseMapper() {
        // A linear search by identifier; if resultFormat matches no mapper, orElseThrow throws
        // NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks presence only, in the order Id, Revision, Result Format, so only the first missing
     * value is reported; whitespace-only strings pass.
     */
    void validateSettings() throws InvalidSettingsException{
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
     * Always the JSON:API media type; the model sends it as the accept header and also passes it
     * to the mapper for both the spec and the table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
