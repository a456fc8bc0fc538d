/*
 * Holds the dialog settings for a node that fetches the messages of one campaign by its Id, and
 * turns the chosen result format into the mapper that builds the output table. Each optional list
 * parameter (sparse field sets for campaign message, campaign, image and template, plus Include)
 * pairs a boolean flag with an array of single-string wrapper objects. The flag only controls
 * whether the array widget is shown. Each array has a persistor that saves and loads it as a flat
 * string array under its own config key. Callers run validateSettings before relying on the
 * values, and getResponseMapper resolves resultFormat against the MAPPERS table.
 */
package com.bratavan.nodes.klaviyo.operation.getmessagesforcampaign;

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
 * Node parameters for Get Messages for Campaign Node
 */
@SuppressWarnings("restriction")
class GetMessagesForCampaignNodeSettings implements DefaultNodeSettings {

    /**
     * Builds the Result Format dropdown from MAPPERS, so adding a mapper to that array adds a
     * choice here without further changes.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            // Each mapper yields one choice, using its identifier as the stored value and its
            // label as the displayed text, in array order, so the table mapper comes first.
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }
    }

    /**
     * Stores the Include array as a plain string array under one key instead of as nested
     * per-element settings; the other four persistors below repeat this pattern with their own
     * keys and element types.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
        static String CONFIG_KEY = "include";
        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Wraps each stored string in a new Include in the same order, so a saved empty array
            // loads as an empty Include array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Include::new).toArray(Include[]::new);
        }
    
        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Keeps only each element's text; an element whose text was never set is written as a
            // null entry in the array.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
    
        /**
         * Reports the single key this persistor writes, so the framework can link the field to its
         * stored config entry.
         */
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps one string so the array widget can render each entry as its own row with a dropdown;
     * the persistor flattens it back to a bare string.
     */
    static final class Include implements WidgetGroup {
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext c) {
                // Offers the fixed INCLUDE_VALUES list; nothing here stops the same value being
                // picked in two rows.
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;
    
        /**
         * Leaves text null; the persistor and the field default use the one-argument constructor
         * instead.
         */
        Include() { }
    
        Include(final String t) {
            text = t;
        }
    }
    
    /**
     * Same flat string-array storage as IncludePersistor, under the key "fieldsTemplate".
     */
    private static final class Fields_TemplatePersistor implements NodeSettingsPersistor<Fields_Template[]> {
        static String CONFIG_KEY = "fieldsTemplate";
        @Override
        public Fields_Template[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Template::new).toArray(Fields_Template[]::new);
        }
    
        @Override
        public void save(final Fields_Template[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
    
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One template field name per array row, chosen from FIELDS_TEMPLATE_VALUES.
     */
    static final class Fields_Template implements WidgetGroup {
        private static final class Fields_TemplateChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext c) {
                return Arrays.asList(FIELDS_TEMPLATE_VALUES);
            }
        }
    
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TemplateChoicesProvider.class)
        String text;
    
        Fields_Template() { }
    
        Fields_Template(final String t) {
            text = t;
        }
    }
    
    /**
     * Same flat string-array storage as IncludePersistor, under the key "fieldsImage".
     */
    private static final class Fields_ImagePersistor implements NodeSettingsPersistor<Fields_Image[]> {
        static String CONFIG_KEY = "fieldsImage";
        @Override
        public Fields_Image[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Image::new).toArray(Fields_Image[]::new);
        }
    
        @Override
        public void save(final Fields_Image[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
    
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One image field name per array row, chosen from FIELDS_IMAGE_VALUES.
     */
    static final class Fields_Image implements WidgetGroup {
        private static final class Fields_ImageChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext c) {
                return Arrays.asList(FIELDS_IMAGE_VALUES);
            }
        }
    
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ImageChoicesProvider.class)
        String text;
    
        Fields_Image() { }
    
        Fields_Image(final String t) {
            text = t;
        }
    }
    
    /**
     * Same flat string-array storage as IncludePersistor, under the key "fieldsCampaignMessage".
     */
    private static final class Fields_Campaign_MessagePersistor implements NodeSettingsPersistor<Fields_Campaign_Message[]> {
        static String CONFIG_KEY = "fieldsCampaignMessage";
        @Override
        public Fields_Campaign_Message[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Campaign_Message::new).toArray(Fields_Campaign_Message[]::new);
        }
    
        @Override
        public void save(final Fields_Campaign_Message[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
    
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One campaign-message field name per array row, chosen from FIELDS_CAMPAIGN_MESSAGE_VALUES.
     */
    static final class Fields_Campaign_Message implements WidgetGroup {
        private static final class Fields_Campaign_MessageChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext c) {
                return Arrays.asList(FIELDS_CAMPAIGN_MESSAGE_VALUES);
            }
        }
    
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Campaign_MessageChoicesProvider.class)
        String text;
    
        Fields_Campaign_Message() { }
    
        Fields_Campaign_Message(final String t) {
            text = t;
        }
    }
    
    /**
     * Same flat string-array storage as IncludePersistor, under the key "fieldsCampaign".
     */
    private static final class Fields_CampaignPersistor implements NodeSettingsPersistor<Fields_Campaign[]> {
        static String CONFIG_KEY = "fieldsCampaign";
        @Override
        public Fields_Campaign[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                .map(Fields_Campaign::new).toArray(Fields_Campaign[]::new);
        }
    
        @Override
        public void save(final Fields_Campaign[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }
    
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One campaign field name per array row, chosen from FIELDS_CAMPAIGN_VALUES.
     */
    static final class Fields_Campaign implements WidgetGroup {
        private static final class Fields_CampaignChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext c) {
                return Arrays.asList(FIELDS_CAMPAIGN_VALUES);
            }
        }
    
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CampaignChoicesProvider.class)
        String text;
    
        Fields_Campaign() { }
    
        Fields_Campaign(final String t) {
            text = t;
        }
    }
    

    /**
     * Starts as null, so a fresh node fails validateSettings until an Id is entered; the text
     * widget also flags an empty entry in the dialog.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Only toggles visibility of the array below through FieldsCampaignMessageEnabledRef;
     * loadDefaultIfAbsent makes settings saved without this key load as false.
     */
    @Widget(title = "Set Fields[campaign Message]", description = "Enable to set the optional field <b>Fields[campaign Message]</b>")
    @ValueReference(FieldsCampaignMessageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignMessageEnabled = false;

    /**
     * Marker type that links the flag above to the Effect on the array field.
     */
    private static final class FieldsCampaignMessageEnabledRef implements BooleanReference { }

    /**
     * Defaults to a single row holding the first listed value, "definition". This works even
     * though the value list is declared further down, because instance initializers run after all
     * static fields are set.
     */
    @Widget(title = "Fields[campaign Message]", description = """
    For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignMessageEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Campaign_MessagePersistor.class)
    Fields_Campaign_Message[] fieldsCampaignMessage = { new Fields_Campaign_Message(FIELDS_CAMPAIGN_MESSAGE_VALUES[0]) };
    /**
     * Fixed dotted field paths offered in each row's dropdown; the first entry also serves as the
     * default for a new node.
     */
    private static final String[] FIELDS_CAMPAIGN_MESSAGE_VALUES = new String[] { "definition", "definition.channel", "definition.label", "definition.content", "definition.content.subject", "definition.content.preview_text", "definition.content.from_email", "definition.content.from_label", "definition.content.reply_to_email", "definition.content.cc_email", "definition.content.bcc_email", "definition.content.body", "definition.content.media_url", "definition.render_options", "definition.render_options.shorten_links", "definition.render_options.add_org_prefix", "definition.render_options.add_info_link", "definition.render_options.add_opt_out_language", "definition.notification_type", "definition.content.title", "definition.content.dynamic_image", "definition.kv_pairs", "definition.options", "definition.options.on_open", "definition.options.on_open.type", "definition.options.on_open.ios_deep_link", "definition.options.on_open.android_deep_link", "definition.options.badge", "definition.options.badge.display", "definition.options.badge.badge_options", "definition.options.badge.badge_options.badge_config", "definition.options.badge.badge_options.value", "definition.options.badge.badge_options.set_from_property", "definition.options.play_sound", "send_times", "created_at", "updated_at" };

    /**
     * Shows or hides the campaign field array below; it loads as false when absent from older
     * settings.
     */
    @Widget(title = "Set Fields[campaign]", description = "Enable to set the optional field <b>Fields[campaign]</b>")
    @ValueReference(FieldsCampaignEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignEnabled = false;

    private static final class FieldsCampaignEnabledRef implements BooleanReference { }

    /**
     * Defaults to one row with "name", the first entry of FIELDS_CAMPAIGN_VALUES, and is saved
     * through Fields_CampaignPersistor.
     */
    @Widget(title = "Fields[campaign]", description = """
    For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_CampaignPersistor.class)
    Fields_Campaign[] fieldsCampaign = { new Fields_Campaign(FIELDS_CAMPAIGN_VALUES[0]) };
    /**
     * Campaign attribute paths available in each Fields[campaign] row.
     */
    private static final String[] FIELDS_CAMPAIGN_VALUES = new String[] { "name", "status", "archived", "audiences", "audiences.included", "audiences.excluded", "send_options", "send_options.use_smart_sending", "tracking_options", "tracking_options.add_tracking_params", "tracking_options.custom_tracking_params", "tracking_options.is_tracking_clicks", "tracking_options.is_tracking_opens", "send_strategy", "send_strategy.method", "send_strategy.datetime", "send_strategy.options", "send_strategy.options.is_local", "send_strategy.options.send_past_recipients_immediately", "send_strategy.date", "send_strategy.throttle_percentage", "created_at", "scheduled_at", "updated_at", "send_time" };

    /**
     * Visibility switch for the image field array, tied to it by FieldsImageEnabledRef.
     */
    @Widget(title = "Set Fields[image]", description = "Enable to set the optional field <b>Fields[image]</b>")
    @ValueReference(FieldsImageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsImageEnabled = false;

    private static final class FieldsImageEnabledRef implements BooleanReference { }

    /**
     * Defaults to one row with "name", the first image field, and is stored as a flat string array
     * under "fieldsImage".
     */
    @Widget(title = "Fields[image]", description = """
    For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsImageEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_ImagePersistor.class)
    Fields_Image[] fieldsImage = { new Fields_Image(FIELDS_IMAGE_VALUES[0]) };
    /**
     * Image attribute names offered per row; index 0 is the default value.
     */
    private static final String[] FIELDS_IMAGE_VALUES = new String[] { "name", "image_url", "format", "size", "hidden", "updated_at" };

    /**
     * Visibility switch for the template field array, tied to it by FieldsTemplateEnabledRef.
     */
    @Widget(title = "Set Fields[template]", description = "Enable to set the optional field <b>Fields[template]</b>")
    @ValueReference(FieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateEnabled = false;

    private static final class FieldsTemplateEnabledRef implements BooleanReference { }

    /**
     * Defaults to one row with "name", the first template field, and is stored under
     * "fieldsTemplate".
     */
    @Widget(title = "Fields[template]", description = """
    For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTemplateEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_TemplatePersistor.class)
    Fields_Template[] fieldsTemplate = { new Fields_Template(FIELDS_TEMPLATE_VALUES[0]) };
    /**
     * Template attribute names offered per row; index 0 is the default value.
     */
    private static final String[] FIELDS_TEMPLATE_VALUES = new String[] { "name", "editor_type", "html", "text", "amp", "created", "updated" };

    /**
     * Visibility switch for the Include array below.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference { }

    /**
     * Defaults to one row with "campaign", the first entry of INCLUDE_VALUES.
     */
    @Widget(title = "Include", description = """
    For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(INCLUDE_VALUES[0]) };
    /**
     * Related resource names offered in each Include row; the default takes index 0.
     */
    private static final String[] INCLUDE_VALUES = new String[] { "campaign", "image", "template" };

    /**
     * Prefilled, so validateSettings only fails if the user clears it; the value is stored as
     * typed and its format is not checked here.
     */
    @Widget(title = "Revision", description = """
    API endpoint revision (format: YYYY-MM-DD[.suffix])
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Stores a mapper identifier, not a label; getResponseMapper looks it up among MAPPERS by
     * exact string match.
     */
    @Widget(title = "Result Format", description = """
    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
    and columns.</p>
    <ul>
    	<li><b>Type:</b> </li>
    	<li><b>Id:</b> The message ID</li>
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
     * Handles settings that lack a "resultFormat" entry: instead of the field default, which is
     * the first mapper, it supplies the string "raw_response".
     */
    private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when "resultFormat" is absent. That string must equal some
            // mapper's identifier, or getResponseMapper throws at execution.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build());
        }
    }

    /**
     * Defines the two result formats in the order the dropdown shows them; the first builds a
     * structured table and the second passes the body through unchanged.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]","relationships":"rows[#2][4]"}}}}]""")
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

    /**
     * Scans MAPPERS in order and returns the first whose identifier equals resultFormat. If none
     * matches, including when resultFormat is null, orElseThrow raises NoSuchElementException
     * instead of returning null.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Checks required values in a fixed order (Id, then Revision, then Result Format) and stops at
     * the first failure. Neither the optional arrays nor whether resultFormat names a known mapper
     * are checked.
     */
    void validateSettings() throws InvalidSettingsException {

            // The null check comes first, so isEmpty is never called on a null Id; a blank string
            // of spaces still passes.
            if (id == null || id.isEmpty()) {
                throw new InvalidSettingsException("Value for “Id” is required.");
            }


            if (revision == null || revision.isEmpty()) {
                throw new InvalidSettingsException("Value for “Revision” is required.");
            }


            // Only rejects null or empty; an unknown identifier passes here and fails later in
            // getResponseMapper.
            if (resultFormat == null || resultFormat.isEmpty()) {
                throw new InvalidSettingsException("Value for “Result Format” is required.");
            }

    }

    /**
     * Always returns the JSON:API media type, whatever the selected result format.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
