/*
 * Defines the dialog settings for a node that requests a list of campaigns. The settings cover
 * optional sparse-fieldset selections for three resource kinds, a required filter, optional
 * include, page cursor and sort values, an API revision, and how the response becomes a table.
 * Each optional value is paired with a boolean whose reference drives a SHOW effect, so its widget
 * appears only while the flag is set. Multi-valued fields are arrays of one-string WidgetGroup
 * wrappers, stored by persistors as a plain string array and offered choices from a static value
 * list. The node calls validateSettings to check the required values, getResponseMapper to pick
 * the mapper matching resultFormat, and getResponseType for the media type.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaigns;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

/**
 * Get Campaigns Settings
 */
@SuppressWarnings("restriction")
class GetCampaignsNodeSettings implements DefaultNodeSettings {

    // Campaigns

    private static final String[] FIELDS_CAMPAIGN_MESSAGE_VALUES = {"definition","definition.channel","definition.label","definition.content","definition.content.subject","definition.content.preview_text","definition.content.from_email","definition.content.from_label","definition.content.reply_to_email","definition.content.cc_email","definition.content.bcc_email","definition.content.body","definition.content.media_url","definition.render_options","definition.render_options.shorten_links","definition.render_options.add_org_prefix","definition.render_options.add_info_link","definition.render_options.add_opt_out_language","definition.notification_type","definition.content.title","definition.content.dynamic_image","definition.kv_pairs","definition.options","definition.options.on_open","definition.options.on_open.type","definition.options.on_open.ios_deep_link","definition.options.on_open.android_deep_link","definition.options.badge","definition.options.badge.display","definition.options.badge.badge_options","definition.options.badge.badge_options.badge_config","definition.options.badge.badge_options.value","definition.options.badge.badge_options.set_from_property","definition.options.play_sound","send_times","created_at","updated_at"};

    /**
     * Stores the message field selection as one flat string array instead of nested per-element
     * settings, so the saved config holds just the chosen names under a single key.
     */
    private static final class Fields_Campaign_MessagePersistor implements NodeSettingsPersistor<Fields_Campaign_Message[]> {
        /**
         * Key shared by load, save and getConfigPaths; all three must agree on it, and it is the
         * name under which saved settings hold this array.
         */
        static String CONFIG_KEY = "fieldsCampaignMessage";

        @Override
        public Fields_Campaign_Message[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Wraps each stored string into an element and keeps the stored order, so an empty
            // stored array gives an empty selection. A missing key comes out as the
            // InvalidSettingsException this method declares.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Campaign_Message::new)
                    .toArray(Fields_Campaign_Message[]::new);
        }

        @Override
        public void save(Fields_Campaign_Message[] obj, NodeSettingsWO settings) {
            // Inverse of load: unwraps each element to its text in array order, so a save followed
            // by a load returns the same strings in the same order.
            String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single path this persistor owns, which is the same key it reads and
            // writes.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One entry of the message field list; wrapping the string in a WidgetGroup lets the array
     * widget render each row as its own dropdown.
     */
    static final class Fields_Campaign_Message implements WidgetGroup {
        /**
         * No-argument constructor, used when an element is created without a value; its text then
         * stays null until chosen.
         */
        Fields_Campaign_Message() {}

        Fields_Campaign_Message(String text) {
            this.text = text;
        }

        /**
         * Empty title and description keep each array row to the bare dropdown, whose allowed
         * values come from the provider below.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Campaign_MessageChoicesProvider.class)
        String text;

        /**
         * Offers every entry of the static message field list, in declaration order, regardless of
         * the context.
         */
        private static final class Fields_Campaign_MessageChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CAMPAIGN_MESSAGE_VALUES);
            }
        }
    }

    /**
     * Marker type linking the checkbox below to the SHOW effect on the message field list.
     */
    private static final class FieldsCampaignMessageEnabledRef implements BooleanReference {
    }

    /**
     * Off by default, and with loadDefaultIfAbsent older settings that lack this key load as
     * false, hiding the list.
     */
    @Widget(title = "Set Fields[campaign Message]", description = """
            Enable to set the optional field <b>Fields[campaign Message]</b>""")
    @ValueReference(FieldsCampaignMessageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignMessageEnabled = false;

    /**
     * Starts with one element holding the first listed value, "definition", so enabling the flag
     * shows a filled row rather than an empty list.
     */
    @Widget(title = "Fields[campaign Message]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @ArrayWidget
    @Persistor(GetCampaignsNodeSettings.Fields_Campaign_MessagePersistor.class)
    @Effect(predicate = FieldsCampaignMessageEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Campaign_Message[] fieldsCampaignMessage = {new Fields_Campaign_Message(FIELDS_CAMPAIGN_MESSAGE_VALUES[0])};

    /**
     * The choices and the default element both come from this array, so its first entry, "name",
     * is the initial selection.
     */
    private static final String[] FIELDS_CAMPAIGN_VALUES = {"name","status","archived","audiences","audiences.included","audiences.excluded","send_options","send_options.use_smart_sending","tracking_options","tracking_options.add_tracking_params","tracking_options.custom_tracking_params","tracking_options.is_tracking_clicks","tracking_options.is_tracking_opens","send_strategy","send_strategy.method","send_strategy.datetime","send_strategy.options","send_strategy.options.is_local","send_strategy.options.send_past_recipients_immediately","send_strategy.date","send_strategy.throttle_percentage","created_at","scheduled_at","updated_at","send_time"};

    /**
     * Same string-array storage as the message persistor, under its own key "fieldsCampaign".
     */
    private static final class Fields_CampaignPersistor implements NodeSettingsPersistor<Fields_Campaign[]> {
        static String CONFIG_KEY = "fieldsCampaign";

        @Override
        public Fields_Campaign[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Campaign::new)
                    .toArray(Fields_Campaign[]::new);
        }

        @Override
        public void save(Fields_Campaign[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One campaign field entry, built the same way as the message entry.
     */
    static final class Fields_Campaign implements WidgetGroup {
        Fields_Campaign() {}

        Fields_Campaign(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CampaignChoicesProvider.class)
        String text;

        private static final class Fields_CampaignChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CAMPAIGN_VALUES);
            }
        }
    }

    /**
     * Marker type linking the campaign field checkbox to the SHOW effect on its list.
     */
    private static final class FieldsCampaignEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Fields[campaign]", description = """
            Enable to set the optional field <b>Fields[campaign]</b>""")
    @ValueReference(FieldsCampaignEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignEnabled = false;

    /**
     * Defaults to one element with FIELDS_CAMPAIGN_VALUES[0], which is "name".
     */
    @Widget(title = "Fields[campaign]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @ArrayWidget
    @Persistor(GetCampaignsNodeSettings.Fields_CampaignPersistor.class)
    @Effect(predicate = FieldsCampaignEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Campaign[] fieldsCampaign = {new Fields_Campaign(FIELDS_CAMPAIGN_VALUES[0])};

    /**
     * The reference type used here is declared further down; annotations can name nested classes
     * regardless of position.
     */
    @Widget(title = "Set Fields[tag]", description = """
            Enable to set the optional field <b>Fields[tag]</b>""")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    /**
     * Reads FIELDS_TAG_VALUES, declared below; this works because static fields are set when the
     * class initialises, before any instance field initialiser runs.
     */
    @Widget(title = "Fields[tag]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @ArrayWidget
    @Persistor(GetCampaignsNodeSettings.Fields_TagPersistor.class)
    @Effect(predicate = FieldsTagEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Tag[] fieldsTag = {new Fields_Tag(FIELDS_TAG_VALUES[0])};

    /**
     * Holds a single name, so every row of the tag list can only be "name".
     */
    private static final String[] FIELDS_TAG_VALUES = {"name"};

    /**
     * Same flat string-array storage, under the key "fieldsTag".
     */
    private static final class Fields_TagPersistor implements NodeSettingsPersistor<Fields_Tag[]> {
        static String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Tag::new)
                    .toArray(Fields_Tag[]::new);
        }

        @Override
        public void save(Fields_Tag[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One tag field entry; its dropdown offers only the single tag value.
     */
    static final class Fields_Tag implements WidgetGroup {
        Fields_Tag() {}

        Fields_Tag(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TagChoicesProvider.class)
        String text;

        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }
    }

    /**
     * Marker type linking the tag checkbox to the SHOW effect on the tag list.
     */
    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    /**
     * Has no enable flag and starts null, so a new node fails validateSettings until text is
     * entered; the non-empty check on the text widget flags the same case in the dialog.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt><br/><tt>messages.channel</tt>: <tt>equals</tt><br/><tt>name</tt>: <tt>contains</tt><br/><tt>status</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>archived</tt>: <tt>equals</tt><br/><tt>created_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>scheduled_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>\n")
    @TextInputWidget(
        minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String filter = null;

    // Include

    @Widget(title = "Set Include", description = """
            Enable to set the optional field <b>Include</b>""")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * Defaults to one element with INCLUDE_VALUES[0], "campaign-messages"; the static array is
     * ready before this initialiser runs even though it is declared after it.
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @ArrayWidget
    @Persistor(GetCampaignsNodeSettings.IncludePersistor.class)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    Include[] include = {new Include(INCLUDE_VALUES[0])};

    /**
     * Both related resource names that can be requested alongside each campaign; duplicates in the
     * selection are not filtered out.
     */
    private static final String[] INCLUDE_VALUES = {"campaign-messages","tags"};

    /**
     * Same flat string-array storage, under the key "include".
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Include::new)
                    .toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One include entry, a dropdown over the two relationship names.
     */
    static final class Include implements WidgetGroup {
        Include() {}

        Include(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    }

    /**
     * Marker type linking the include checkbox to the SHOW effect on the include list.
     */
    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Off by default, and older settings without this key also load as false.
     */
    @Widget(title = "Set Page[cursor]", description = """
            Enable to set the optional field <b>Page[cursor]</b>""")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    /**
     * A free-text value with no choices or pattern; it starts null and validateSettings does not
     * check it, so an enabled but empty cursor passes validation.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String pageCursor = null;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Off by default, hiding the sort dropdown below.
     */
    @Widget(title = "Set Sort", description = """
            Enable to set the optional field <b>Sort</b>""")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    /**
     * Single-valued dropdown, unlike the array fields; it starts as SORT_VALUES[0], "created_at",
     * which exists because static fields initialise first.
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @ChoicesProvider(SortChoicesProvider.class)
    @Effect(predicate = SortEnabledRef.class, type = EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String sort = SORT_VALUES[0];

    /**
     * Lists each sort key twice, plain and with a leading minus, which in the JSON:API convention
     * marks the descending order of that key.
     */
    private static final String[] SORT_VALUES = {"created_at","-created_at","id","-id","name","-name","scheduled_at","-scheduled_at","updated_at","-updated_at"};

    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Pre-filled with a fixed revision string; validateSettings rejects null or empty, so clearing
     * the field blocks execution.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    @Migration(ResultFormatChangedMigration.class)
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> The campaign ID</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Links:</b> </li>\n\t<li><b>Relationships:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @ChoicesProvider(ResultFormatChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Order matters: index 0 is the default result format and the dropdown lists mappers in this
     * order. The Jolt shift walks each element of the response's data array and puts type, id,
     * attributes, links and relationships into cells 0 to 4 of the row whose index is the
     * element's position, taken from the "*" match two levels up via #2. For example, data
     * [{"type":"campaign","id":"X"}] becomes rows[0] = ["campaign","X"] plus the other cells, so
     * the five addBodyColumn calls must stay in the same order as those cell indexes. The second
     * mapper keeps the body unparsed.
     */
    private static final ResponseMapper[] MAPPERS = {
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
                .build(),};

    /** Settings saved without a result format fall back to the raw response. */
    private static final class ResultFormatChangedMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when the stored settings hold no resultFormat string; the
            // function then ignores the settings and yields the fixed identifier "raw_response".
            // Settings that already hold a value load it unchanged.
            return Arrays.asList(ConfigMigration.builder((s) -> "raw_response") //
                    .withMatcher(t -> t.getString("resultFormat", null) == null) //
                    .build());
        }
    }

    /**
     * Linear search over MAPPERS for an identifier equal to resultFormat, where the first match
     * wins. If none matches, including when resultFormat is null, orElseThrow raises
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

    /**
     * Supplies the Result Format dropdown directly from MAPPERS, so adding a mapper there adds a
     * choice with no other change.
     */
    private static final class ResultFormatChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            // One choice per mapper in array order, using the identifier as the stored value and
            // the label as the shown text.
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    /**
     * Checks only the three values without an enable flag; the optional values behind flags are
     * not checked here. Null and empty string count alike, and the first failed check throws, so
     * only one message is reported per call.
     */
    void validateSettings() throws InvalidSettingsException {
        // Campaigns
        if (filter == null || filter.isEmpty()) {
            throw new InvalidSettingsException("Value for “Filter” is required.");
        }
        // all
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // Only rejects a missing value; an identifier that matches no mapper passes here and fails
        // later in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Constant JSON:API media type, the same for every setting, including the raw response format.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
