/*
 * Holds the dialog settings for the flow-action request and the logic that maps its reply to a
 * table. The id and revision are free-text inputs. Four optional groups, three field lists and one
 * include list, each pair a boolean toggle with an array of one-string wrapper objects. The
 * toggle's ValueReference drives an Effect that shows the array only when on, and each wrapper's
 * choices come from a fixed string list. Each wrapper array is stored by its own persistor as a
 * flat string array under one key. resultFormat selects one of two ResponseMapper instances by
 * identifier; the node model reads these fields directly and calls validateSettings,
 * getResponseMapper and getResponseType.
 */
package com.bratavan.nodes.klaviyo.operation.getflowaction;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Fields are package-visible because the node model reads them directly when building the request.
 */
@SuppressWarnings("restriction")
class GetFlowActionNodeSettings implements DefaultNodeSettings {

    /**
     * Offers one choice per entry of MAPPERS, in array order, using the mapper's identifier as the
     * stored value and its label as the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Stores Include[] as a plain String[] under one key: save writes each entry's text and load
     * wraps each stored string back into an Include, so an empty array round-trips as empty.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]>{

        /**
         * load, save and getConfigPaths all read this key, so changing it changes where previously
         * saved values are found.
         */
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
           return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {{ CONFIG_KEY }};
        }
    }

    /**
     * One row of the include array widget; its text is limited to INCLUDE_VALUES by the choices
     * provider.
     */
    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /**
         * The no-argument constructor lets the framework create new rows; the string constructor
         * serves the persistor and the field default.
         */
        Include() {
        }

        Include(String text) {
            this.text = text;
        }
    }

    /**
     * Same string-array storage scheme as IncludePersistor, under the key fieldsFlowMessage.
     */
    private static final class Fields_Flow_MessagePersistor implements NodeSettingsPersistor<Fields_Flow_Message[]>{

        static String CONFIG_KEY = "fieldsFlowMessage";

        @Override
        public Fields_Flow_Message[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
           return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Flow_Message::new).toArray(Fields_Flow_Message[]::new);
        }

        @Override
        public void save(final Fields_Flow_Message[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {{ CONFIG_KEY }};
        }
    }

    /**
     * One row of the flow-message field list; choices come from FIELDS_FLOW_MESSAGE_VALUES.
     */
    static final class Fields_Flow_Message implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Flow_MessageChoicesProvider.class)
        String text;

        private static final class Fields_Flow_MessageChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FLOW_MESSAGE_VALUES);
            }
        }

        Fields_Flow_Message() {
        }

        Fields_Flow_Message(String text) {
            this.text = text;
        }
    }

    /**
     * Same string-array storage scheme, under the key fieldsFlowAction.
     */
    private static final class Fields_Flow_ActionPersistor implements NodeSettingsPersistor<Fields_Flow_Action[]>{

        static String CONFIG_KEY = "fieldsFlowAction";

        @Override
        public Fields_Flow_Action[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
           return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Flow_Action::new).toArray(Fields_Flow_Action[]::new);
        }

        @Override
        public void save(final Fields_Flow_Action[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {{ CONFIG_KEY }};
        }
    }

    /**
     * One row of the flow-action field list; choices come from FIELDS_FLOW_ACTION_VALUES.
     */
    static final class Fields_Flow_Action implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Flow_ActionChoicesProvider.class)
        String text;

        private static final class Fields_Flow_ActionChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FLOW_ACTION_VALUES);
            }
        }

        Fields_Flow_Action() {
        }

        Fields_Flow_Action(String text) {
            this.text = text;
        }
    }

    /**
     * Same string-array storage scheme, under the key fieldsFlow.
     */
    private static final class Fields_FlowPersistor implements NodeSettingsPersistor<Fields_Flow[]>{

        static String CONFIG_KEY = "fieldsFlow";

        @Override
        public Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
           return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Flow::new).toArray(Fields_Flow[]::new);
        }

        @Override
        public void save(final Fields_Flow[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] {{ CONFIG_KEY }};
        }
    }

    /**
     * One row of the flow field list; choices come from FIELDS_FLOW_VALUES.
     */
    static final class Fields_Flow implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        String text;

        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }
        }

        Fields_Flow() {
        }

        Fields_Flow(String text) {
            this.text = text;
        }
    }

    /* Input Parameters */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * When settings saved without this key are loaded, the default false is used, so the group
     * stays off and adds no query parameters.
     */
    @Widget(title = "Set Fields[flow Action]", description = "Enable to set the optional field <b>Fields[flow Action]</b>")
    @ValueReference(FieldsFlowActionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowActionEnabled = false;

    /**
     * Marker type linking this toggle to the Effect that shows the matching array widget.
     */
    private static final class FieldsFlowActionEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to a single entry holding the first allowed value; the entries are only sent when
     * fieldsFlowActionEnabled is true.
     */
    @Widget(title = "Fields[flow Action]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowActionEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Flow_ActionPersistor.class)
    Fields_Flow_Action[] fieldsFlowAction = new Fields_Flow_Action[]{new Fields_Flow_Action(FIELDS_FLOW_ACTION_VALUES[0])};

    /**
     * Static, so it is filled when the class is initialized, before the instance initializer above
     * reads index 0; the order here is the order shown in the dropdown.
     */
    private static final String[] FIELDS_FLOW_ACTION_VALUES = new String[] {
        "action_type",
        "status",
        "created",
        "updated",
        "settings",
        "tracking_options",
        "tracking_options.add_utm",
        "tracking_options.utm_params",
        "tracking_options.is_tracking_opens",
        "tracking_options.is_tracking_clicks",
        "send_options",
        "send_options.use_smart_sending",
        "send_options.is_transactional",
        "badge_options",
        "badge_options.badge_config",
        "badge_options.value",
        "badge_options.set_from_property",
        "render_options",
        "render_options.shorten_links",
        "render_options.add_org_prefix",
        "render_options.add_info_link",
        "render_options.add_opt_out_language"};

    /**
     * Toggle for the flow-message field group; it works like the flow-action toggle.
     */
    @Widget(title = "Set Fields[flow Message]", description = "Enable to set the optional field <b>Fields[flow Message]</b>")
    @ValueReference(FieldsFlowMessageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowMessageEnabled = false;

    private static final class FieldsFlowMessageEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one entry, the first flow-message value; it is ignored unless its toggle is on.
     */
    @Widget(title = "Fields[flow Message]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowMessageEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Flow_MessagePersistor.class)
    Fields_Flow_Message[] fieldsFlowMessage = new Fields_Flow_Message[]{new Fields_Flow_Message(FIELDS_FLOW_MESSAGE_VALUES[0])};

    private static final String[] FIELDS_FLOW_MESSAGE_VALUES = new String[] {
        "name",
        "channel",
        "content",
        "content.subject",
        "content.preview_text",
        "content.from_email",
        "content.from_label",
        "content.reply_to_email",
        "content.cc_email",
        "content.bcc_email",
        "content.body",
        "content.media_url",
        "content.title",
        "content.sound",
        "content.badge",
        "content.dynamic_image",
        "content.ios_link",
        "content.android_link",
        "content.on_open",
        "created",
        "updated"};

    /**
     * Toggle for the flow field group; while off, fieldsFlow is kept but not sent.
     */
    @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;

    private static final class FieldsFlowEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one entry, the first flow value.
     */
    @Widget(title = "Fields[flow]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow = new Fields_Flow[]{new Fields_Flow(FIELDS_FLOW_VALUES[0])};

    private static final String[] FIELDS_FLOW_VALUES = new String[] {
        "name",
        "status",
        "archived",
        "created",
        "updated",
        "trigger_type"};

    /**
     * Toggle for the include list; when on, each entry becomes a separate include query parameter.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one entry, the first of the two include values.
     */
    @Widget(title = "Include", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[]{new Include(INCLUDE_VALUES[0])};

    private static final String[] INCLUDE_VALUES = new String[] {
        "flow",
        "flow-messages"};

    /**
     * Sent unchanged as the revision request header; the dialog and validateSettings both reject
     * an empty value.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * New nodes default to MAPPERS[0], the structured table; the stored string must equal a mapper
     * identifier for getResponseMapper to find it.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> </li>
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
     * When saved settings have no resultFormat string, the loaded value becomes "raw_response"
     * rather than the field default, so nodes saved without this setting keep a raw-response
     * result; getResponseMapper then looks up that identifier among MAPPERS.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder((s) -> "raw_response").withMatcher((t) -> {
                return t.getString("resultFormat", null) == null;
            }).build());
        }
    }

    /**
     * The first mapper's shift spec copies data.type, data.id, data.attributes, data.links and
     * data.relationships into cells 0 to 4 of row 0, in the same order as the five body columns.
     * So a reply {"data":{"type":"flow-action","id":"123",...}} yields one row with Type
     * "flow-action", Id "123" and the other three as JSON cells. The second mapper returns the raw
     * body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
    		new TransformToTableMapper.Builder()
    				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
    				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
    				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
    				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
    				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
    				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * Linear search by identifier; if resultFormat matches no mapper, orElseThrow throws
     * NoSuchElementException, which is raised both in configure and in execute.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Only the three text settings are checked for null or empty; the field and include arrays are
     * not validated.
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
     * Fixed JSON:API media type, used both as the accept header and as the type given to the
     * response mapper.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
