/*
 * Defines the settings of a node that fetches one flow message by its id with an HTTP GET, and
 * turns those settings into a request description. Four optional multi-value lists each hold
 * strings picked from a fixed choice list. Each list is shown and used only when its own boolean
 * toggle is on, and a per-list persistor stores it as a plain string array under its own settings
 * key. At run time validate checks the required values, then getRequestParams builds the request
 * from the path id, the enabled query lists and the revision header, and picks the response mapper
 * whose identifier matches resultFormat. The mapper list is built once in a static initializer and
 * shared by the result-format dropdown and the request builder.
 */
package com.bratavan.nodes.klaviyo.operation.getflowmessage;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters class for the {@code get_flow_message} operation.
 */
final class GetFlowMessageNodeParameters implements HttpRequestNodeParameters {

    /**
     * Converts the include array to and from a flat string array, one entry per element's text in
     * array order; the three persistors below follow the same scheme with their own key and choice
     * list.
     */
    private static final class IncludePersistor
        implements NodeParametersPersistor<Include[]> {

        /**
         * Taken from the first choice, so INCLUDE_VALUES must never be empty or initializing this
         * class fails with an index error; here it is the first of the two include choices.
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        /**
         * Settings key for the stored array; changing it makes previously saved settings load the
         * default element instead of their stored selections.
         */
        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // Uses the getStringArray overload that takes a default, so a missing key loads as a
            // one-element array holding DEFAULT_ELEMENT_VALUE rather than throwing; each stored
            // string becomes one Include in the same order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Include::new) //
                .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Only each element's text is written; load rebuilds the elements from these strings
            // alone, so an element's text must carry everything that needs to survive a save and
            // reload.
            final String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the one settings path this persistor reads and writes, which must stay
            // equal to CONFIG_KEY.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One row of the include array widget, holding a single string picked from INCLUDE_VALUES; as
     * a WidgetGroup each element gets its own dropdown inside the array.
     */
    static final class Include implements WidgetGroup {

        /**
         * The row has no label of its own; the title and description shown come from the enclosing
         * include array field.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider
            implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Returns the same fixed list for every context, so the offered choices never
                // depend on input data; the list is a fixed-size view over the static array.
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /**
         * Leaves text null; the field defaults and the persistor use the one-argument constructor
         * instead.
         */
        Include() {
        }

        /**
         * Wraps one stored or default string without checking it against the choice list, so a
         * loaded value outside INCLUDE_VALUES is kept and later sent unchanged.
         */
        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Same storage scheme as IncludePersistor, but under the key fieldsTemplate, with its default
     * taken from the template choices.
     */
    private static final class Fields_TemplatePersistor
        implements NodeParametersPersistor<Fields_Template[]> {

        /**
         * First template choice, so FIELDS_TEMPLATE_VALUES must stay non-empty.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TEMPLATE_VALUES[0];

        static final String CONFIG_KEY = "fieldsTemplate";

        @Override
        public Fields_Template[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // A missing fieldsTemplate key loads as one element holding the default choice.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Template::new) //
                .toArray(Fields_Template[]::new);
        }

        @Override
        public void save(final Fields_Template[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Row type for the template field list; its dropdown offers the eight template attribute
     * names.
     */
    static final class Fields_Template implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TemplateChoicesProvider.class)
        String text;

        private static final class Fields_TemplateChoicesProvider
            implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Fixed list, independent of the node's input.
                return Arrays.asList(FIELDS_TEMPLATE_VALUES);
            }
        }

        Fields_Template() {
        }

        Fields_Template(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the flow-message field selections under the key fieldsFlowMessage; otherwise
     * identical to the other persistors.
     */
    private static final class Fields_Flow_MessagePersistor
        implements NodeParametersPersistor<Fields_Flow_Message[]> {

        /**
         * First flow-message choice, so FIELDS_FLOW_MESSAGE_VALUES must stay non-empty.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_MESSAGE_VALUES[0];

        static final String CONFIG_KEY = "fieldsFlowMessage";

        @Override
        public Fields_Flow_Message[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // A missing fieldsFlowMessage key loads as one default element.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Flow_Message::new) //
                .toArray(Fields_Flow_Message[]::new);
        }

        @Override
        public void save(final Fields_Flow_Message[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Row type for the flow-message field list, one dropdown per element.
     */
    static final class Fields_Flow_Message implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Flow_MessageChoicesProvider.class)
        String text;

        private static final class Fields_Flow_MessageChoicesProvider
            implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_FLOW_MESSAGE_VALUES);
            }
        }

        Fields_Flow_Message() {
        }

        Fields_Flow_Message(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the flow-action field selections under the key fieldsFlowAction; otherwise identical
     * to the other persistors.
     */
    private static final class Fields_Flow_ActionPersistor
        implements NodeParametersPersistor<Fields_Flow_Action[]> {

        /**
         * First flow-action choice, so FIELDS_FLOW_ACTION_VALUES must stay non-empty.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_ACTION_VALUES[0];

        static final String CONFIG_KEY = "fieldsFlowAction";

        @Override
        public Fields_Flow_Action[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // A missing fieldsFlowAction key loads as one default element.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Flow_Action::new) //
                .toArray(Fields_Flow_Action[]::new);
        }

        @Override
        public void save(final Fields_Flow_Action[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Row type for the flow-action field list, offering the dotted attribute paths below.
     */
    static final class Fields_Flow_Action implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Flow_ActionChoicesProvider.class)
        String text;

        private static final class Fields_Flow_ActionChoicesProvider
            implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_FLOW_ACTION_VALUES);
            }
        }

        Fields_Flow_Action() {
        }

        Fields_Flow_Action(final String text) {
            this.text = text;
        }
    }

    /**
     * Required value that fills the id placeholder of the request path; it starts as null, so a
     * node that was never configured fails validate, and the text widget also marks an empty entry
     * in the dialog.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Gates the flow-action list: its value reference drives the SHOW effect on fieldsFlowAction,
     * and when false getRequestParams skips that array entirely even if it holds values.
     */
    @Widget(title = "Set Fields[flow Action]",
            description = "Enable to set the optional field <b>Fields[flow Action]</b>")
    @ValueReference(FieldsFlowActionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowActionEnabled = false;

    /**
     * Marker type through which the effect on fieldsFlowAction reads this boolean; it needs no
     * body because the reference is resolved by its type.
     */
    private static final class FieldsFlowActionEnabledRef
        implements BooleanReference {
    }

    /**
     * Each element becomes its own fields[flow-action] query parameter; the array starts with one
     * element holding the first choice, so turning the toggle on already gives one selection.
     */
    @Widget(title = "Fields[flow Action]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowActionEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
                 addButtonText = "Add")
    @Persistor(Fields_Flow_ActionPersistor.class)
    Fields_Flow_Action[] fieldsFlowAction = {
            new Fields_Flow_Action(Fields_Flow_ActionPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Dotted attribute paths offered in the flow-action dropdown; only the first entry has a role
     * beyond the list, as the default element, so reordering changes the default.
     */
    private static final String[] FIELDS_FLOW_ACTION_VALUES = { "created", "definition",
            "definition.data", "definition.data.action_output_filter",
            "definition.data.action_output_filter.condition_groups",
            "definition.data.branches", "definition.data.current_experiment",
            "definition.data.current_experiment.allocations",
            "definition.data.current_experiment.automatic_winner_selection_settings",
            "definition.data.current_experiment.automatic_winner_selection_settings.automatic_end_date",
            "definition.data.current_experiment.automatic_winner_selection_settings.automatic_end_statistical_certainty",
            "definition.data.current_experiment.automatic_winner_selection_settings.enabled",
            "definition.data.current_experiment.id",
            "definition.data.current_experiment.name",
            "definition.data.current_experiment.started",
            "definition.data.current_experiment.variations",
            "definition.data.current_experiment.winner_metric",
            "definition.data.delay_until_time", "definition.data.delay_until_weekdays",
            "definition.data.experiment_status", "definition.data.list_id",
            "definition.data.main_action", "definition.data.main_action.data",
            "definition.data.main_action.data.message",
            "definition.data.main_action.data.message.action_buttons",
            "definition.data.main_action.data.message.add_info_link",
            "definition.data.main_action.data.message.add_opt_out_language",
            "definition.data.main_action.data.message.add_org_prefix",
            "definition.data.main_action.data.message.add_tracking_params",
            "definition.data.main_action.data.message.additional_filters",
            "definition.data.main_action.data.message.additional_filters.condition_groups",
            "definition.data.main_action.data.message.android_link",
            "definition.data.main_action.data.message.badge",
            "definition.data.main_action.data.message.badge_options",
            "definition.data.main_action.data.message.badge_options.badge_config",
            "definition.data.main_action.data.message.badge_options.set_from_property",
            "definition.data.main_action.data.message.badge_options.value",
            "definition.data.main_action.data.message.bcc_email",
            "definition.data.main_action.data.message.body",
            "definition.data.main_action.data.message.cc_email",
            "definition.data.main_action.data.message.conversion_metric_id",
            "definition.data.main_action.data.message.custom_tracking_params",
            "definition.data.main_action.data.message.dynamic_image",
            "definition.data.main_action.data.message.from_email",
            "definition.data.main_action.data.message.from_label",
            "definition.data.main_action.data.message.id",
            "definition.data.main_action.data.message.image_id",
            "definition.data.main_action.data.message.include_contact_card",
            "definition.data.main_action.data.message.ios_link",
            "definition.data.main_action.data.message.kv_pairs",
            "definition.data.main_action.data.message.message_hierarchy",
            "definition.data.main_action.data.message.name",
            "definition.data.main_action.data.message.on_open",
            "definition.data.main_action.data.message.preview_text",
            "definition.data.main_action.data.message.push_type",
            "definition.data.main_action.data.message.reply_to_email",
            "definition.data.main_action.data.message.shorten_links",
            "definition.data.main_action.data.message.smart_sending_enabled",
            "definition.data.main_action.data.message.sms_quiet_hours_enabled",
            "definition.data.main_action.data.message.sound",
            "definition.data.main_action.data.message.subject_line",
            "definition.data.main_action.data.message.template_id",
            "definition.data.main_action.data.message.title",
            "definition.data.main_action.data.message.transactional",
            "definition.data.main_action.data.message.vendor_id",
            "definition.data.main_action.data.message.video_asset_id",
            "definition.data.main_action.data.message.web_url",
            "definition.data.main_action.data.status", "definition.data.main_action.id",
            "definition.data.main_action.links", "definition.data.main_action.links.next",
            "definition.data.main_action.temporary_id", "definition.data.main_action.type",
            "definition.data.message", "definition.data.message.action_buttons",
            "definition.data.message.add_info_link",
            "definition.data.message.add_opt_out_language",
            "definition.data.message.add_org_prefix",
            "definition.data.message.add_tracking_params",
            "definition.data.message.additional_filters",
            "definition.data.message.additional_filters.condition_groups",
            "definition.data.message.android_link", "definition.data.message.badge",
            "definition.data.message.badge_options",
            "definition.data.message.badge_options.badge_config",
            "definition.data.message.badge_options.set_from_property",
            "definition.data.message.badge_options.value",
            "definition.data.message.bcc_email", "definition.data.message.body",
            "definition.data.message.cc_email",
            "definition.data.message.conversion_metric_id",
            "definition.data.message.custom_tracking_params",
            "definition.data.message.dynamic_image",
            "definition.data.message.from_email", "definition.data.message.from_label",
            "definition.data.message.headers", "definition.data.message.id",
            "definition.data.message.image_id",
            "definition.data.message.include_contact_card",
            "definition.data.message.ios_link", "definition.data.message.kv_pairs",
            "definition.data.message.message_hierarchy", "definition.data.message.name",
            "definition.data.message.on_open", "definition.data.message.preview_text",
            "definition.data.message.push_type",
            "definition.data.message.reply_to_email",
            "definition.data.message.shorten_links",
            "definition.data.message.smart_sending_enabled",
            "definition.data.message.sms_quiet_hours_enabled",
            "definition.data.message.sound", "definition.data.message.subject_line",
            "definition.data.message.template_id", "definition.data.message.title",
            "definition.data.message.to_emails",
            "definition.data.message.transactional", "definition.data.message.url",
            "definition.data.message.vendor_id", "definition.data.message.video_asset_id",
            "definition.data.message.web_url", "definition.data.name",
            "definition.data.on_execution", "definition.data.profile_filter",
            "definition.data.profile_filter.condition_groups",
            "definition.data.profile_operations", "definition.data.secondary_value",
            "definition.data.service_configuration",
            "definition.data.service_configuration.event_key",
            "definition.data.service_configuration.event_payload",
            "definition.data.service_configuration.report_id",
            "definition.data.service_configuration.service_method_type",
            "definition.data.service_configuration.tracking_company_id",
            "definition.data.status", "definition.data.target_days",
            "definition.data.target_time", "definition.data.timezone",
            "definition.data.trigger_filter",
            "definition.data.trigger_filter.condition_groups",
            "definition.data.trigger_id", "definition.data.trigger_subtype",
            "definition.data.trigger_type", "definition.data.unit", "definition.data.value",
            "definition.id", "definition.links", "definition.links.next",
            "definition.links.next_if_false", "definition.links.next_if_true",
            "definition.temporary_id", "definition.type", "id", "updated" };

    /**
     * Gates the flow-message list in the same way: it shows fieldsFlowMessage in the dialog and
     * decides whether its values are sent.
     */
    @Widget(title = "Set Fields[flow Message]",
            description = "Enable to set the optional field <b>Fields[flow Message]</b>")
    @ValueReference(FieldsFlowMessageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowMessageEnabled = false;

    /**
     * Marker type that links the effect on fieldsFlowMessage to this boolean.
     */
    private static final class FieldsFlowMessageEnabledRef
        implements BooleanReference {
    }

    /**
     * Each element becomes one fields[flow-message] query parameter, sent only while the toggle
     * above is on; the initial element is the first choice.
     */
    @Widget(title = "Fields[flow Message]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowMessageEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
                 addButtonText = "Add")
    @Persistor(Fields_Flow_MessagePersistor.class)
    Fields_Flow_Message[] fieldsFlowMessage = {
            new Fields_Flow_Message(Fields_Flow_MessagePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Attribute names offered for the flow-message list; the first entry is the default element.
     */
    private static final String[] FIELDS_FLOW_MESSAGE_VALUES = { "channel", "created",
            "definition", "definition.action_buttons", "definition.add_info_link",
            "definition.add_opt_out_language", "definition.add_org_prefix",
            "definition.add_tracking_params", "definition.additional_filters",
            "definition.additional_filters.condition_groups", "definition.android_link",
            "definition.badge", "definition.badge_options",
            "definition.badge_options.badge_config",
            "definition.badge_options.set_from_property",
            "definition.badge_options.value", "definition.bcc_email", "definition.body",
            "definition.cc_email", "definition.conversion_metric_id",
            "definition.custom_tracking_params", "definition.dynamic_image",
            "definition.from_email", "definition.from_label", "definition.headers",
            "definition.id", "definition.image_id", "definition.include_contact_card",
            "definition.ios_link", "definition.kv_pairs", "definition.message_hierarchy",
            "definition.name", "definition.on_open", "definition.preview_text",
            "definition.push_type", "definition.reply_to_email",
            "definition.shorten_links", "definition.smart_sending_enabled",
            "definition.sms_quiet_hours_enabled", "definition.sound",
            "definition.subject_line", "definition.template_id", "definition.title",
            "definition.to_emails", "definition.transactional", "definition.url",
            "definition.vendor_id", "definition.video_asset_id", "definition.web_url",
            "id", "updated" };

    /**
     * Gates the template list: shows fieldsTemplate and decides whether its values are sent.
     */
    @Widget(title = "Set Fields[template]",
            description = "Enable to set the optional field <b>Fields[template]</b>")
    @ValueReference(FieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateEnabled = false;

    /**
     * Marker type that links the effect on fieldsTemplate to this boolean.
     */
    private static final class FieldsTemplateEnabledRef
        implements BooleanReference {
    }

    /**
     * Each element becomes one fields[template] query parameter while the toggle is on; the
     * initial element is the first template choice.
     */
    @Widget(title = "Fields[template]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTemplateEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
                 addButtonText = "Add")
    @Persistor(Fields_TemplatePersistor.class)
    Fields_Template[] fieldsTemplate = {
            new Fields_Template(Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * The eight template attribute names; the first is the default element.
     */
    private static final String[] FIELDS_TEMPLATE_VALUES = { "amp", "created",
            "editor_type", "html", "id", "name", "text", "updated" };

    /**
     * Gates the include list: shows include and decides whether its values are sent.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * Marker type that links the effect on include to this boolean.
     */
    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Each element becomes one include query parameter while the toggle is on; the initial element
     * is the first of the two related-resource choices.
     */
    @Widget(title = "Include",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
                 addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Related-resource names offered for include; the first is the default element, so reordering
     * changes it.
     */
    private static final String[] INCLUDE_VALUES = { "flow-action", "template" };

    /**
     * Sent as the revision header on every request; the dialog and validate both reject an empty
     * value, but the format in the description is not checked anywhere here.
     */
    @Widget(title = "Revision",
            description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one mapper in MAPPERS; its default is the identifier of whichever
     * mapper sorts first by priority, and the migration class controls how a stored value is
     * loaded.
     */
    @Widget(title = "Result Format",
            description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
                    + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
                    + "and columns.</p>\n" + "<ul>\n" + "\t<li><b>Type:</b> </li>\n"
                    + "\t<li><b>Id:</b> </li>\n" + "\t<li><b>Attributes:</b> </li>\n"
                    + "\t<li><b>Relationships:</b> </li>\n"
                    + "\t<li><b>Links:</b> </li>\n" + "</ul>\n"
                    + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
                    + "<ul>\n" + "\t<li><b>body:</b> Response body</li>\n"
                    + "\t<li><b>status:</b> HTTP status code</li>\n" + "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetFlowMessageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared list filled once in the static block below; it must be complete before any instance
     * exists, because the initializer of resultFormat reads its first element.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec copies type, id, attributes, relationships and links from the
        // response's data object into cells 0 to 4 of row 0, in the same order as the body columns
        // added below, so rows[0][n] lands in the nth column.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE)
                .createSpec())
            .build());
        // Second built-in option, which keeps the unparsed response body instead of splitting it
        // into columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds every extension mapper registered under the literal operation id get_flow_message;
        // a different id string would match a different set, or none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_flow_message"));
        // Sorting by priority sets both the dropdown order and the default resultFormat; for
        // example, if an extension mapper reports a lower priority than the table mapper, it
        // becomes the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Hands the same MAPPERS list to the shared choices provider base, so the dropdown offers
     * exactly the identifiers that pickResponseMapper later searches.
     */
    private static final class GetFlowMessageNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks only for null or empty, so a value of spaces passes here and is used as the path
        // id unchanged.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }
        // Same null-or-empty rule for the revision header value.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for \u201cRevision\u201d is required.");
        }
        // Rejects an unset result format; whether the identifier is still present in MAPPERS is
        // not checked here.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Assembles the request in a fixed order: method and templated path, path id, the enabled
        // query lists, revision header, body and response type, then the mapper.
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/flow-messages/{id}");
        // Fills the {id} placeholder, so the name must match the placeholder text given to
        // setPath.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Example: with the toggle on and elements created and id, two query parameters named
        // fields[flow-action] are added, one per element in array order; with the toggle off none
        // are added, whatever the array holds.
        if (fieldsFlowActionEnabled) {
            Arrays.stream(fieldsFlowAction) //
                .forEach(value -> builder.addParam(new Param(ParamType.QUERY,
                    "fields[flow-action]", value.text)));
        }
        // Same per-element rule for fields[flow-message], gated by its own toggle.
        if (fieldsFlowMessageEnabled) {
            Arrays.stream(fieldsFlowMessage) //
                .forEach(value -> builder.addParam(new Param(ParamType.QUERY,
                    "fields[flow-message]", value.text)));
        }
        // Same per-element rule for fields[template], gated by its own toggle.
        if (fieldsTemplateEnabled) {
            Arrays.stream(fieldsTemplate) //
                .forEach(value -> builder.addParam(new Param(ParamType.QUERY,
                    "fields[template]", value.text)));
        }
        // Each include element adds one include parameter; two elements produce two parameters
        // with the same name.
        if (includeEnabled) {
            Arrays.stream(include) //
                .forEach(value -> builder
                    .addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        // The revision header is added after all query parameters and is sent whatever the toggles
        // are set to.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET here carries no request body.
        builder.setBodyType(BodyType.NONE);
        // Declares the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");
        // Picks from MAPPERS the mapper whose identifier equals resultFormat, so the stored
        // setting and the shared list must agree.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
