/*
 * Defines the dialog settings for a KNIME node that fetches one campaign message by its ID, and
 * derives from them how the response becomes an output table. Each of the five optional list
 * fields pairs a boolean toggle with an array of one-string WidgetGroups. The toggle's
 * BooleanReference drives an Effect that shows or hides the array widget. A custom persistor
 * flattens each array to a plain string array under its own config key. The allowed strings come
 * from static arrays that per-group choices providers return, and getResponseMapper turns the
 * chosen result format into one of two prebuilt mappers.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignmessage;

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

/**
 * Several instance field defaults read static arrays declared further down. This works because
 * static initializers finish when the class is initialized, before any instance is constructed.
 */
class GetCampaignMessageNodeSettings implements DefaultNodeSettings {

    /**
     * Choices provider for resultFormat field
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            // Builds one dropdown entry per mapper, in MAPPERS order, so the table mapper is
            // listed first. Each entry's stored value is the mapper identifier that
            // getResponseMapper later matches against.
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    /**
     * Persistor for include field array
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
        /**
         * Settings key under which the include rows are stored as one string array rather than as
         * nested per-row configs.
         */
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Wraps each stored string into an Include in stored order. An empty stored array
            // gives an empty row list.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            // Keeps only each row's text. Two rows holding "campaign" and "image" are saved as
            // {"campaign", "image"}, which load turns back into two Include rows in the same
            // order.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor writes, so the field maps to exactly one
            // config path.
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One row of the include list, holding a single chosen relationship name. The no-argument
     * constructor leaves text null until a value is set.
     */
    static final class Include implements WidgetGroup {
        /**
         * Default constructor for Include
         */
        Include() {
        }

        /**
         * Constructor for Include with text
         */
        Include(String text) {
            this.text = text;
        }

        /**
         * Blank title and description, so each row shows only the dropdown. Its options come from
         * the nested provider below.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                // Offers the three names in INCLUDE_VALUES. The result does not depend on the
                // dialog context.
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    }

    /**
     * Persistor for fieldsTemplate field array
     */
    private static final class Fields_TemplatePersistor implements NodeSettingsPersistor<Fields_Template[]> {
        /**
         * Same flat string-array scheme as the include persistor, under its own key, for the
         * template field rows.
         */
        static String CONFIG_KEY = "fieldsTemplate";

        @Override
        public Fields_Template[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Load and save mirror each other: n stored strings give n Fields_Template rows, and
            // row order survives a round trip.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Template::new).toArray(Fields_Template[]::new);
        }

        @Override
        public void save(Fields_Template[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One row of the template field list, carrying only the chosen field name.
     */
    static final class Fields_Template implements WidgetGroup {
        /**
         * Default constructor for Fields_Template
         */
        Fields_Template() {
        }

        /**
         * Constructor for Fields_Template with text
         */
        Fields_Template(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TemplateChoicesProvider.class)
        String text;

        private static final class Fields_TemplateChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                // Returns the seven entries of FIELDS_TEMPLATE_VALUES for every row.
                return Arrays.asList(FIELDS_TEMPLATE_VALUES);
            }
        }
    }

    /**
     * Persistor for fieldsImage field array
     */
    private static final class Fields_ImagePersistor implements NodeSettingsPersistor<Fields_Image[]> {
        /**
         * Key for the image field rows, written as one string array.
         */
        static String CONFIG_KEY = "fieldsImage";

        @Override
        public Fields_Image[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Rebuilds one Fields_Image per stored string. The list widget therefore shows exactly
            // as many rows as were saved.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Image::new).toArray(Fields_Image[]::new);
        }

        @Override
        public void save(Fields_Image[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One row of the image field list, carrying only the chosen field name.
     */
    static final class Fields_Image implements WidgetGroup {
        /**
         * Default constructor for Fields_Image
         */
        Fields_Image() {
        }

        /**
         * Constructor for Fields_Image with text
         */
        Fields_Image(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ImageChoicesProvider.class)
        String text;

        private static final class Fields_ImageChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                // Returns the six entries of FIELDS_IMAGE_VALUES for every row.
                return Arrays.asList(FIELDS_IMAGE_VALUES);
            }
        }
    }

    /**
     * Persistor for fieldsCampaignMessage field array
     */
    private static final class Fields_Campaign_MessagePersistor implements NodeSettingsPersistor<Fields_Campaign_Message[]> {
        /**
         * Key for the campaign message field rows, written as one string array.
         */
        static String CONFIG_KEY = "fieldsCampaignMessage";

        @Override
        public Fields_Campaign_Message[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Campaign_Message::new).toArray(Fields_Campaign_Message[]::new);
        }

        @Override
        public void save(Fields_Campaign_Message[] obj, NodeSettingsWO settings) {
            // Saves only the text of each row. Nothing else about a row is stored, so adding a
            // field to the row type would need this persistor to change as well.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One row of the campaign message field list, holding one dotted attribute path.
     */
    static final class Fields_Campaign_Message implements WidgetGroup {
        /**
         * Default constructor for Fields_Campaign_Message
         */
        Fields_Campaign_Message() {
        }

        /**
         * Constructor for Fields_Campaign_Message with text
         */
        Fields_Campaign_Message(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Campaign_MessageChoicesProvider.class)
        String text;

        private static final class Fields_Campaign_MessageChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                // Offers every path in FIELDS_CAMPAIGN_MESSAGE_VALUES to each row. The same path
                // can be picked in more than one row.
                return Arrays.asList(FIELDS_CAMPAIGN_MESSAGE_VALUES);
            }
        }
    }

    /**
     * Persistor for fieldsCampaign field array
     */
    private static final class Fields_CampaignPersistor implements NodeSettingsPersistor<Fields_Campaign[]> {
        /**
         * Key for the campaign field rows, written as one string array.
         */
        static String CONFIG_KEY = "fieldsCampaign";

        @Override
        public Fields_Campaign[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Turns each stored string into a Fields_Campaign row in stored order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Campaign::new).toArray(Fields_Campaign[]::new);
        }

        @Override
        public void save(Fields_Campaign[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One row of the campaign field list, carrying only the chosen attribute name.
     */
    static final class Fields_Campaign implements WidgetGroup {
        /**
         * Default constructor for Fields_Campaign
         */
        Fields_Campaign() {
        }

        /**
         * Constructor for Fields_Campaign with text
         */
        Fields_Campaign(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CampaignChoicesProvider.class)
        String text;

        private static final class Fields_CampaignChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                // Returns the entries of FIELDS_CAMPAIGN_VALUES for every row.
                return Arrays.asList(FIELDS_CAMPAIGN_VALUES);
            }
        }
    }

    /**
     * Required message ID, null by default, so a fresh node fails validateSettings until it is
     * filled in. loadDefaultIfAbsent lets settings saved without this key still load, with the
     * null default.
     */
    @Widget(
        title = "Id",
        description = """
            The message ID to be retrieved
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Marker type with no body. It links the toggle below to the Effect on the campaign message
     * list.
     */
    private static final class FieldsCampaignMessageEnabledRef implements BooleanReference {
    }

    /**
     * Controls only whether the list below is visible. When it is false the list keeps its values,
     * since nothing in this class clears them.
     */
    @Widget(title = "Set Fields[campaign Message]",
        description = "Enable to set the optional field <b>Fields[campaign Message]</b>")
    @ValueReference(FieldsCampaignMessageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignMessageEnabled = false;

    /**
     * Starts with one row set to index 0 of FIELDS_CAMPAIGN_MESSAGE_VALUES, "definition". It is
     * stored through Fields_Campaign_MessagePersistor rather than as nested configs.
     */
    @Widget(
        title = "Fields[campaign Message]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignMessageEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Campaign_MessagePersistor.class)
    Fields_Campaign_Message[] fieldsCampaignMessage = {
        new Fields_Campaign_Message(FIELDS_CAMPAIGN_MESSAGE_VALUES[0])
    };

    /**
     * Dotted attribute paths offered in each campaign message row. Index 0 also seeds the default
     * row, so reordering changes the default.
     */
    private static final String[] FIELDS_CAMPAIGN_MESSAGE_VALUES = {"definition", "definition.channel", "definition.label", "definition.content", "definition.content.subject", "definition.content.preview_text", "definition.content.from_email", "definition.content.from_label", "definition.content.reply_to_email", "definition.content.cc_email", "definition.content.bcc_email", "definition.content.body", "definition.content.media_url", "definition.render_options", "definition.render_options.shorten_links", "definition.render_options.add_org_prefix", "definition.render_options.add_info_link", "definition.render_options.add_opt_out_language", "definition.notification_type", "definition.content.title", "definition.content.dynamic_image", "definition.kv_pairs", "definition.options", "definition.options.on_open", "definition.options.on_open.type", "definition.options.on_open.ios_deep_link", "definition.options.on_open.android_deep_link", "definition.options.badge", "definition.options.badge.display", "definition.options.badge.badge_options", "definition.options.badge.badge_options.badge_config", "definition.options.badge.badge_options.value", "definition.options.badge.badge_options.set_from_property", "definition.options.play_sound", "send_times", "created_at", "updated_at"};

    /**
     * Marker type with no body. It links the campaign toggle to the Effect on fieldsCampaign.
     */
    private static final class FieldsCampaignEnabledRef implements BooleanReference {
    }

    /**
     * Shows or hides the campaign field list below and has no other effect in this class.
     */
    @Widget(title = "Set Fields[campaign]",
        description = "Enable to set the optional field <b>Fields[campaign]</b>")
    @ValueReference(FieldsCampaignEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignEnabled = false;

    /**
     * Defaults to a single row holding "name", the first entry of FIELDS_CAMPAIGN_VALUES.
     */
    @Widget(
        title = "Fields[campaign]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_CampaignPersistor.class)
    Fields_Campaign[] fieldsCampaign = {
        new Fields_Campaign(FIELDS_CAMPAIGN_VALUES[0])
    };

    /**
     * Campaign attribute names and dotted sub-paths. Index 0, "name", seeds the default row.
     */
    private static final String[] FIELDS_CAMPAIGN_VALUES = {
        "name", "status", "archived", "audiences", "audiences.included",
        "audiences.excluded", "send_options", "send_options.use_smart_sending", "tracking_options",
        "tracking_options.add_tracking_params", "tracking_options.custom_tracking_params", "tracking_options.is_tracking_clicks", "tracking_options.is_tracking_opens",
        "send_strategy", "send_strategy.method", "send_strategy.datetime", "send_strategy.options",
        "send_strategy.options.is_local", "send_strategy.options.send_past_recipients_immediately", "send_strategy.date", "send_strategy.throttle_percentage",
        "created_at", "scheduled_at", "updated_at", "send_time"
    };

    /**
     * References FieldsImageEnabledRef, which is declared further down. Nested classes can be used
     * before their position in the source.
     */
    @Widget(title = "Set Fields[image]",
        description = "Enable to set the optional field <b>Fields[image]</b>")
    @ValueReference(FieldsImageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsImageEnabled = false;

    /**
     * Defaults to one row holding "name", index 0 of FIELDS_IMAGE_VALUES, and is shown only while
     * fieldsImageEnabled is true.
     */
    @Widget(
        title = "Fields[image]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsImageEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_ImagePersistor.class)
    Fields_Image[] fieldsImage = {
        new Fields_Image(FIELDS_IMAGE_VALUES[0])
    };

    /**
     * Image field names. Index 0 is the default row's value.
     */
    private static final String[] FIELDS_IMAGE_VALUES = {
        "name", "image_url", "format", "size", "hidden", "updated_at"
    };

    /**
     * Marker type with no body, shared by the image toggle's ValueReference and the image list's
     * Effect.
     */
    private static final class FieldsImageEnabledRef implements BooleanReference {
    }

    /**
     * Shows or hides the template field list below.
     */
    @Widget(title = "Set Fields[template]",
        description = "Enable to set the optional field <b>Fields[template]</b>")
    @ValueReference(FieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateEnabled = false;

    /**
     * Defaults to one row holding "name", index 0 of FIELDS_TEMPLATE_VALUES.
     */
    @Widget(
        title = "Fields[template]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTemplateEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_TemplatePersistor.class)
    Fields_Template[] fieldsTemplate = {
        new Fields_Template(FIELDS_TEMPLATE_VALUES[0])
    };

    /**
     * Template field names offered in each row. Index 0 is the default row's value.
     */
    private static final String[] FIELDS_TEMPLATE_VALUES = {
        "name", "editor_type", "html", "text", "amp", "created", "updated"
    };

    /**
     * Marker type with no body. It links the template toggle to the Effect on fieldsTemplate.
     */
    private static final class FieldsTemplateEnabledRef implements BooleanReference {
    }

    /**
     * Shows or hides the include list below.
     */
    @Widget(title = "Set Include",
        description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * Defaults to one row holding "campaign". Like the other lists, it is stored as a flat string
     * array by its persistor.
     */
    @Widget(
        title = "Include",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = {
        new Include(INCLUDE_VALUES[0])
    };

    /**
     * Relationship names. Index 0, "campaign", seeds the default include row.
     */
    private static final String[] INCLUDE_VALUES = {
        "campaign", "image", "template"
    };

    /**
     * Marker type with no body. It links the include toggle to the Effect on the include list.
     */
    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Revision string with a non-null default. Its content is only checked for being non-empty,
     * both by the widget and in validateSettings, and is not matched against the format given in
     * the description.
     */
    @Widget(
        title = "Revision",
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Stores a mapper identifier, not a label. New nodes take the first mapper's identifier.
     * Settings saved without this key are filled in by ResponseMapperMigration instead of this
     * default.
     */
    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The message ID</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Links:</b> </li>
            \t<li><b>Relationships:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Order matters: index 0 is the default format and the first dropdown entry. The Jolt shift
     * spec copies data.type, data.id, data.attributes, data.links and data.relationships of the
     * response body into cells 0 to 4 of one row. These match the five body columns added next:
     * Type and Id as strings, and the other three as JSON cells. The second mapper is built with
     * only withBody() configured.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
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

    ResponseMapper getResponseMapper() {
        // Finds the mapper by a linear scan comparing identifiers with resultFormat. If several
        // match, the first in MAPPERS wins. If none matches, orElseThrow raises
        // NoSuchElementException rather than returning null.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * Migration for resultFormat field:
     * Default to "raw_response" if the field is not set
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The matcher fires only when the stored settings have no resultFormat string, because
            // getString with a null default then returns null. In that case the field is set to
            // "raw_response". Settings that contain the key load normally.
            return Arrays.asList(
                ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build()
            );
        }
    }

    void validateSettings() throws InvalidSettingsException {
        // Checks run in field order and stop at the first failure. If both Id and Revision are
        // empty, only the Id message is thrown. A value of only spaces passes, since only null and
        // isEmpty are tested.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        // Revision has a non-null default, so this fails only if the user clears it or stored
        // settings hold an empty or null value.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // Guards the value that getResponseMapper compares against. An unknown but non-empty
        // identifier passes this check.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String getResponseType() {
        // Returns the fixed JSON:API media type, whatever the settings are.
        return "application/vnd.api+json";
    }
}
