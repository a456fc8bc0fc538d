/*
 * Holds the dialog settings for the campaign request: the required id and revision, four optional
 * repeatable query lists each behind an enable toggle, and the choice of result mapper. Each list
 * is an array of one-field wrapper groups whose allowed values come from a fixed string table, and
 * a custom persistor stores it as a flat string array under its own key. The toggles are exposed
 * through BooleanReference classes so each list is shown only while enabled. The model reads the
 * fields directly and calls validateSettings, getResponseMapper and getResponseType, the second of
 * which depends on the MAPPERS table and the resultFormat identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaign;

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
 * Node parameters for Get Campaign
 */
class GetCampaignNodeSettings implements DefaultNodeSettings {
    /**
     * Offers one choice per entry of MAPPERS, using its identifier as the stored value and its
     * label as display text, so the dropdown offers exactly the identifiers getResponseMapper can
     * resolve.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice>
            computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
                return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
            }
    }

    /**
     * Stores the include list as a plain string array under the key "include" rather than as
     * nested groups; a saved [campaign-messages, tags] reloads as two Include elements in the same
     * order.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key makes getStringArray throw InvalidSettingsException; otherwise each
            // string is wrapped back into an Include.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(s -> new Include(s)).toArray(i -> new Include[i]);
        }
        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Copies each element's text in order, so an empty list saves as an empty array and
            // loads back as an empty list.
            final String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        /**
         * Declares the single config key this persistor reads and writes.
         */
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One selectable include value; wrapping the string in a group lets ArrayWidget show the list
     * as a row of dropdowns.
     */
    static final class Include implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;
        /**
         * Choices are the fixed INCLUDE_VALUES table, returned as a fixed-size list view of that
         * array.
         */
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
                public List<String> choices(final DefaultNodeSettingsContext context) {
                    return Arrays.asList(INCLUDE_VALUES);
                }
        }
        /**
         * The no-arg constructor leaves text null; the other is used by the persistor on load and
         * by the field default.
         */
        Include() { }
        Include(final String text) { this.text = text; }
    }
    /**
     * Same flat string-array storage as IncludePersistor, under the key "fieldsTag".
     */
    private static final class Fields_TagPersistor implements NodeSettingsPersistor<Fields_Tag[]> {
        static String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(s -> new Fields_Tag(s)).toArray(i -> new Fields_Tag[i]);
        }
        @Override
        public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
            final String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Wrapper for one tag field name, with choices from FIELDS_TAG_VALUES.
     */
    static final class Fields_Tag implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TagChoicesProvider.class)
        String text;
        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
                public List<String> choices(final DefaultNodeSettingsContext context) {
                    return Arrays.asList(FIELDS_TAG_VALUES);
                }
        }
        Fields_Tag() { }
        Fields_Tag(final String text) { this.text = text; }
    }
    /**
     * Same flat string-array storage as IncludePersistor, under the key "fieldsCampaignMessage".
     */
    private static final class Fields_Campaign_MessagePersistor implements NodeSettingsPersistor<Fields_Campaign_Message[]> {
        static String CONFIG_KEY = "fieldsCampaignMessage";

        @Override
        public Fields_Campaign_Message[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(s -> new Fields_Campaign_Message(s)).toArray(i -> new Fields_Campaign_Message[i]);
        }
        @Override
        public void save(final Fields_Campaign_Message[] obj, final NodeSettingsWO settings) {
            final String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Wrapper for one campaign-message field name, with choices from
     * FIELDS_CAMPAIGN_MESSAGE_VALUES.
     */
    static final class Fields_Campaign_Message implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Campaign_MessageChoicesProvider.class)
        String text;
        private static final class Fields_Campaign_MessageChoicesProvider implements StringChoicesProvider {
                public List<String> choices(final DefaultNodeSettingsContext context) {
                    return Arrays.asList(FIELDS_CAMPAIGN_MESSAGE_VALUES);
                }
        }
        Fields_Campaign_Message() { }
        Fields_Campaign_Message(final String text) { this.text = text; }
    }
    /**
     * Same flat string-array storage as IncludePersistor, under the key "fieldsCampaign".
     */
    private static final class Fields_CampaignPersistor implements NodeSettingsPersistor<Fields_Campaign[]> {
        static String CONFIG_KEY = "fieldsCampaign";

        @Override
        public Fields_Campaign[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(s -> new Fields_Campaign(s)).toArray(i -> new Fields_Campaign[i]);
        }
        @Override
        public void save(final Fields_Campaign[] obj, final NodeSettingsWO settings) {
            final String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Wrapper for one campaign field name, with choices from FIELDS_CAMPAIGN_VALUES.
     */
    static final class Fields_Campaign implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CampaignChoicesProvider.class)
        String text;
        private static final class Fields_CampaignChoicesProvider implements StringChoicesProvider {
                public List<String> choices(final DefaultNodeSettingsContext context) {
                    return Arrays.asList(FIELDS_CAMPAIGN_VALUES);
                }
        }
        Fields_Campaign() { }
        Fields_Campaign(final String text) { this.text = text; }
    }

    /**
     * Required: empty text is blocked in the dialog by IsNotEmptyValidation, and validateSettings
     * also rejects the null default before any request is built.
     */
    @Widget(title = "Id", description = "The campaign ID to be retrieved\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Only a switch: when false the model skips the list below, which keeps its values for when it
     * is switched back on.
     */
    @Widget(title = "Set Fields[campaign Message]", description = "Enable to set the optional field <b>Fields[campaign Message]</b>")
    @ValueReference(FieldsCampaignMessageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignMessageEnabled = false;

    private static final class FieldsCampaignMessageEnabledRef implements BooleanReference {
        // reference to the toggle above, used by the Effect below
    }

    /**
     * Shown only while its toggle is on; defaults to one element holding the first table value.
     * The table is static and initialised when the class loads, so it can be read here although it
     * is declared further down.
     */
    @Widget(title = "Fields[campaign Message]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignMessageEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Campaign_MessagePersistor.class)
    Fields_Campaign_Message[] fieldsCampaignMessage = new Fields_Campaign_Message []{new Fields_Campaign_Message(FIELDS_CAMPAIGN_MESSAGE_VALUES[0])};
    /**
     * Fixed choices for the campaign-message field list; entry 0 is the default element, so
     * reordering this table changes the default.
     */
    private static final String[] FIELDS_CAMPAIGN_MESSAGE_VALUES = {"definition", "definition.channel", "definition.label", "definition.content", "definition.content.subject", "definition.content.preview_text", "definition.content.from_email", "definition.content.from_label", "definition.content.reply_to_email", "definition.content.cc_email", "definition.content.bcc_email", "definition.content.body", "definition.content.media_url", "definition.render_options", "definition.render_options.shorten_links", "definition.render_options.add_org_prefix", "definition.render_options.add_info_link", "definition.render_options.add_opt_out_language", "definition.notification_type", "definition.content.title", "definition.content.dynamic_image", "definition.kv_pairs", "definition.options", "definition.options.on_open", "definition.options.on_open.type", "definition.options.on_open.ios_deep_link", "definition.options.on_open.android_deep_link", "definition.options.badge", "definition.options.badge.display", "definition.options.badge.badge_options", "definition.options.badge.badge_options.badge_config", "definition.options.badge.badge_options.value", "definition.options.badge.badge_options.set_from_property", "definition.options.play_sound", "send_times", "created_at", "updated_at"};

    /**
     * Enables the campaign field list; when false no fields[campaign] parameter is sent.
     */
    @Widget(title = "Set Fields[campaign]", description = "Enable to set the optional field <b>Fields[campaign]</b>")
    @ValueReference(FieldsCampaignEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignEnabled = false;

    private static final class FieldsCampaignEnabledRef implements BooleanReference {
        // reference to the toggle above, used by the Effect below
    }

    /**
     * Shown only while its toggle is on; defaults to one element with the first entry of
     * FIELDS_CAMPAIGN_VALUES.
     */
    @Widget(title = "Fields[campaign]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_CampaignPersistor.class)
    Fields_Campaign[] fieldsCampaign = new Fields_Campaign []{new Fields_Campaign(FIELDS_CAMPAIGN_VALUES[0])};
    /**
     * Fixed choices for the campaign field list; entry 0 is the default element.
     */
    private static final String[] FIELDS_CAMPAIGN_VALUES = {"name", "status", "archived", "audiences", "audiences.included", "audiences.excluded", "send_options", "send_options.use_smart_sending", "tracking_options", "tracking_options.add_tracking_params", "tracking_options.custom_tracking_params", "tracking_options.is_tracking_clicks", "tracking_options.is_tracking_opens", "send_strategy", "send_strategy.method", "send_strategy.datetime", "send_strategy.options", "send_strategy.options.is_local", "send_strategy.options.send_past_recipients_immediately", "send_strategy.date", "send_strategy.throttle_percentage", "created_at", "scheduled_at", "updated_at", "send_time"};

    /**
     * Enables the tag field list; when false no fields[tag] parameter is sent.
     */
    @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    private static final class FieldsTagEnabledRef implements BooleanReference {
        // reference to the toggle above, used by the Effect below
    }

    /**
     * Shown only while its toggle is on; defaults to one element with the single tag field name.
     */
    @Widget(title = "Fields[tag]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag = new Fields_Tag []{new Fields_Tag(FIELDS_TAG_VALUES[0])};
    /**
     * Only one entry, so the default element and the sole choice are the same value.
     */
    private static final String[] FIELDS_TAG_VALUES = {"name"};

    /**
     * Enables the include list; when false no include parameter is sent.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
        // reference to the toggle above, used by the Effect below
    }

    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include []{new Include(INCLUDE_VALUES[0])};
    /**
     * Two relationship names; the default include list holds the first one.
     */
    private static final String[] INCLUDE_VALUES = {"campaign-messages", "tags"};

    /**
     * Sent as given in the revision header; must be non-empty, which is checked in the dialog and
     * again in validateSettings.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Stores a mapper identifier, not an index; the default is the identifier of MAPPERS[0], the
     * structured-table mapper.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The campaign ID</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Links:</b> </li>
            \t<li><b>Relationships:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Settings that lack a resultFormat string load as "raw_response" rather than the field
     * default; the matcher fires only when getString returns null for that key, and the identifier
     * must exist in MAPPERS or getResponseMapper throws.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return List.of(ConfigMigration.builder((t) -> "raw_response")
                .withMatcher((t) -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Order matters, as index 0 is the default format. The first mapper's shift spec moves
     * data.type, id, attributes, links and relationships into row 0, columns 0 to 4, matching the
     * five body columns added in that order; e.g. a body {"data":{"type":"campaign","id":"X",...}}
     * gives one row with Type campaign, Id X and the other three as JSON cells. The second builds
     * the raw output with a body column.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
            .useJoltMapping(
                    "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Linear lookup by identifier; a value not found in MAPPERS, such as a hand-edited setting,
     * makes orElseThrow throw NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks presence only, in the order id, revision, resultFormat, so just the first missing
     * value is reported; an unknown format passes here and fails later in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed media type, used both as the accept header and as the type handed to the mapper for
     * parsing and for the output spec.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
