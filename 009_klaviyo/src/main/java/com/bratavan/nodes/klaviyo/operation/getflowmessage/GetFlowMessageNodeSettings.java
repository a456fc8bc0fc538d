/*
 * Holds the dialog parameters for one flow-message request: a required id and revision, four
 * optional multi-value query groups, and the result format. Each group pairs an enable flag with
 * an array of one-string wrapper objects. The flag drives a SHOW effect on the array, and the
 * array's dropdown choices come from a fixed string table. A custom persistor stores each array as
 * a flat string array under a single key. The node model reads the fields directly to build the
 * request and calls validateSettings, getResponseMapper and getResponseType.
 */
package com.bratavan.nodes.klaviyo.operation.getflowmessage;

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
 * Node parameters for Get Flow Message.
 */
@SuppressWarnings("restriction")
class GetFlowMessageNodeSettings implements DefaultNodeSettings {

    /**
     * A null default leaves the id empty until the user enters one. validateSettings rejects it
     * while it is null or empty, and loadDefaultIfAbsent loads null for settings saved without
     * this key.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * The model checks this flag before sending the fields[flow-action] values, and its
     * ValueReference lets the array's SHOW effect read it.
     */
    @Widget(title = "Set Fields[flow Action]", description = "Enable to set the optional field <b>Fields[flow Action]</b>")
    @ValueReference(FieldsFlowActionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowActionEnabled = false;

    /**
     * Marker type that connects the Effect on fieldsFlowAction to this flag's current value.
     */
    private static final class FieldsFlowActionEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one entry holding the first table value. That default is only shown and sent
     * while fieldsFlowActionEnabled is true.
     */
    @Widget(title = "Fields[flow Action]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowActionEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Flow_ActionPersistor.class)
    Fields_Flow_Action[] fieldsFlowAction = new Fields_Flow_Action[] {new Fields_Flow_Action(FIELDS_FLOW_ACTION_VALUES[0])};

    /**
     * Choices for every Fields_Flow_Action dropdown; index 0 also serves as the default entry for
     * the array.
     */
    private static final String[] FIELDS_FLOW_ACTION_VALUES = new String[] {"action_type", "status", "created",
        "updated", "settings", "tracking_options", "tracking_options.add_utm", "tracking_options.utm_params",
        "tracking_options.is_tracking_opens", "tracking_options.is_tracking_clicks", "send_options",
        "send_options.use_smart_sending", "send_options.is_transactional", "badge_options",
        "badge_options.badge_config", "badge_options.value", "badge_options.set_from_property", "render_options",
        "render_options.shorten_links", "render_options.add_org_prefix", "render_options.add_info_link",
        "render_options.add_opt_out_language"};

    /**
     * Wraps a single string so ArrayWidget can render each element as a group with one dropdown.
     */
    static final class Fields_Flow_Action implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Flow_ActionChoicesProvider.class)
        String text;

        /**
         * Returns the same fixed table for any context, so the choices never depend on input data.
         */
        private static final class Fields_Flow_ActionChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FLOW_ACTION_VALUES);
            }
        }

        /**
         * Used by the default value and by the persistor's load, which wraps each stored string.
         */
        Fields_Flow_Action(final String text) {
            super();
            this.text = text;
        }

        /**
         * Leaves text null, so an element built this way has no selected value.
         */
        Fields_Flow_Action() {
            super();
        }

    }

    /**
     * Saves the array as plain strings under one key and rebuilds the wrappers on load. For
     * example, a saved array of "status" and "created" loads as two Fields_Flow_Action objects in
     * the same order.
     */
    private static final class Fields_Flow_ActionPersistor implements NodeSettingsPersistor<Fields_Flow_Action[]> {

        static String CONFIG_KEY = "fieldsFlowAction";

        @Override
        public Fields_Flow_Action[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // NodeSettingsRO.getStringArray throws InvalidSettingsException when the key is
            // missing.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(Fields_Flow_Action::new) //
                .toArray(Fields_Flow_Action[]::new);
        }

        @Override
        public void save(final Fields_Flow_Action[] obj, final NodeSettingsWO settings) {
            final String[] stringArray =
                Arrays.stream(obj).map(v -> v.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key that this persistor owns within the saved settings.
         */
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Gates the fields[flow-message] parameters in the model and drives the SHOW effect on
     * fieldsFlowMessage.
     */
    @Widget(title = "Set Fields[flow Message]", description = "Enable to set the optional field <b>Fields[flow Message]</b>")
    @ValueReference(FieldsFlowMessageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowMessageEnabled = false;

    private static final class FieldsFlowMessageEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one entry with the first FIELDS_FLOW_MESSAGE_VALUES value, which takes effect
     * only when its flag is on.
     */
    @Widget(title = "Fields[flow Message]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowMessageEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Flow_MessagePersistor.class)
    Fields_Flow_Message[] fieldsFlowMessage = new Fields_Flow_Message[] {new Fields_Flow_Message(FIELDS_FLOW_MESSAGE_VALUES[0])};

    /**
     * Dropdown choices for flow-message fields; index 0 is the array's default entry.
     */
    private static final String[] FIELDS_FLOW_MESSAGE_VALUES = new String[] {"name", "channel", "content",
        "content.subject", "content.preview_text", "content.from_email", "content.from_label",
        "content.reply_to_email", "content.cc_email", "content.bcc_email", "content.body", "content.media_url",
        "content.title", "content.sound", "content.badge", "content.dynamic_image", "content.ios_link",
        "content.android_link", "content.on_open", "created", "updated"};

    /**
     * Holds one selected flow-message field name for ArrayWidget.
     */
    static final class Fields_Flow_Message implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Flow_MessageChoicesProvider.class)
        String text;

        private static final class Fields_Flow_MessageChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FLOW_MESSAGE_VALUES);
            }
        }

        Fields_Flow_Message(final String text) {
            super();
            this.text = text;
        }

        Fields_Flow_Message() {
            super();
        }

    }

    /**
     * Works like Fields_Flow_ActionPersistor, but uses the fieldsFlowMessage key, and the load
     * keeps the stored order.
     */
    private static final class Fields_Flow_MessagePersistor implements NodeSettingsPersistor<Fields_Flow_Message[]> {

        static String CONFIG_KEY = "fieldsFlowMessage";

        @Override
        public Fields_Flow_Message[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(Fields_Flow_Message::new) //
                .toArray(Fields_Flow_Message[]::new);
        }

        @Override
        public void save(final Fields_Flow_Message[] obj, final NodeSettingsWO settings) {
            final String[] stringArray =
                Arrays.stream(obj).map(v -> v.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Gates the fields[template] parameters and drives the SHOW effect on fieldsTemplate.
     */
    @Widget(title = "Set Fields[template]", description = "Enable to set the optional field <b>Fields[template]</b>")
    @ValueReference(FieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateEnabled = false;

    private static final class FieldsTemplateEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one entry with the first template field name, which is sent only when
     * fieldsTemplateEnabled is true.
     */
    @Widget(title = "Fields[template]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTemplateEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_TemplatePersistor.class)
    Fields_Template[] fieldsTemplate = new Fields_Template[] {new Fields_Template(FIELDS_TEMPLATE_VALUES[0])};

    /**
     * Dropdown choices for the template fields; index 0 is the default entry.
     */
    private static final String[] FIELDS_TEMPLATE_VALUES = new String[] {"name", "editor_type", "html", "text",
        "amp", "created", "updated"};

    static final class Fields_Template implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TemplateChoicesProvider.class)
        String text;

        private static final class Fields_TemplateChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_TEMPLATE_VALUES);
            }
        }

        Fields_Template(final String text) {
            super();
            this.text = text;
        }

        Fields_Template() {
            super();
        }

    }

    /**
     * Stores the template selections as a string array under the fieldsTemplate key.
     */
    private static final class Fields_TemplatePersistor implements NodeSettingsPersistor<Fields_Template[]> {

        static String CONFIG_KEY = "fieldsTemplate";

        @Override
        public Fields_Template[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(Fields_Template::new) //
                .toArray(Fields_Template[]::new);
        }

        @Override
        public void save(final Fields_Template[] obj, final NodeSettingsWO settings) {
            final String[] stringArray =
                Arrays.stream(obj).map(v -> v.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Gates the include parameters and drives the SHOW effect on the include array.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Each entry becomes one include query parameter, in array order, when includeEnabled is true.
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] {new Include(INCLUDE_VALUES[0])};

    /**
     * Only two related resource names can be chosen here.
     */
    private static final String[] INCLUDE_VALUES = new String[] {"flow-action", "template"};

    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include(final String text) {
            super();
            this.text = text;
        }

        Include() {
            super();
        }

    }

    /**
     * Stores the include selections as a string array under the include key.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(Include::new) //
                .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            final String[] stringArray =
                Arrays.stream(obj).map(v -> v.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Sent as the revision request header. The default applies when the key is missing, and
     * validateSettings rejects an empty value.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Holds a mapper identifier, and its default is the identifier of the first mapper. The
     * migration sets "raw_response" for settings saved without a resultFormat key, so those load
     * differently from new nodes.
     */
    @Widget(title = "Result Format", description = //
        "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + //
            "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" + //
            "and columns.</p>\n" + //
            "<ul>\n" + //
            "\t<li><b>Type:</b> </li>\n" + //
            "\t<li><b>Id:</b> </li>\n" + //
            "\t<li><b>Attributes:</b> </li>\n" + //
            "\t<li><b>Links:</b> </li>\n" + //
            "\t<li><b>Relationships:</b> </li>\n" + //
            "</ul>\n" + //
            "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" + //
            "<ul>\n" + //
            "\t<li><b>body:</b> Response body</li>\n" + //
            "\t<li><b>status:</b> HTTP status code</li>\n" + //
            "</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The first mapper's Jolt shift moves data.type, id, attributes, links and relationships into
     * cells 0 to 4 of the first row, in the same order as the five columns. For example,
     * {"data":{"type":"t","id":"7",...}} becomes one row with Type "t", Id "7" and JSON cells for
     * the rest. The second mapper is built with only the body option.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder() //
            .useJoltMapping("""
                    [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]","relationships":"rows[0][4]"}}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * Builds one dropdown choice per mapper from its identifier and label, passing null as the
     * third argument.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)//
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
                .toList();
        }
    }

    /**
     * The matcher fires only when resultFormat is absent from the loaded settings. The builder
     * then supplies the fixed value no matter what else was saved.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            return List.of(ConfigMigration.builder(settings -> "raw_response") //
                .withMatcher(t -> t.getString("resultFormat", null) == null) //
                .build());
        }
    }

    /**
     * Searches MAPPERS in order for an identifier equal to resultFormat. If none matches,
     * orElseThrow throws NoSuchElementException, so configure and execute fail.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)//
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

    /**
     * Checks only id, revision and resultFormat for null or empty; the group arrays and flags are
     * not checked here. Each message names the field by its dialog title.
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
     * Returns a fixed media type that serves as the accept header and as the type passed to the
     * mapper for both spec and table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
