/*
 * Builds a GET request to /api/flows from node dialog settings and picks how the response becomes
 * a table. Each optional query parameter is paired with a boolean flag whose BooleanReference
 * drives an @Effect. The value widget is shown only while the flag is on, and getRequestParams
 * adds the parameter only when the flag is true. Multi-valued parameters are arrays of small
 * WidgetGroup wrappers around one string picked from a fixed value list, and a dedicated persistor
 * for each stores the array as a plain string array. A static mapper list, sorted by priority once
 * at class load, supplies both the Result Format choices and the mapper chosen when the request is
 * built.
 */
package com.bratavan.nodes.klaviyo.operation.getflows;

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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Settings for one endpoint. validate and getRequestParams are the HttpRequestNodeParameters
 * methods implemented here, and the remaining members describe dialog widgets, their choices and
 * how values are stored.
 */
final class GetFlowsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Sort Values
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        /**
         * Offers all twelve sort strings in array order. Arrays.asList gives a fixed-size list
         * view backed by SORT_VALUES, not a copy.
         */
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Include Values
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
        /**
         * Default for one element, taken from INCLUDE_VALUES[0], which is "flow-actions". It is
         * both the field's initial single element and the fallback when the stored key is missing.
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        /**
         * Settings key under which the include array is stored. getConfigPaths reports the same
         * key, so the two must change together.
         */
        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Reads the stored string array and wraps each string in an Include. When the key is
            // absent, it reads a one-element array holding the default instead. Example: stored
            // ["tags","flow-actions"] loads as two Include elements in that order, and no stored
            // key loads as [Include("flow-actions")].
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                .map(Include::new) //
                .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Inverse of load: unwraps each element's text in array order, so a save and load
            // round trip keeps both order and duplicates.
            String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // A single path with one segment, pointing the framework at the key that save writes.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One row of the include array widget. Implementing WidgetGroup lets each element carry its
     * own annotated dropdown field.
     */
    static final class Include implements WidgetGroup {
        /**
         * Include Values
         */
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Per-row choices are the two INCLUDE_VALUES entries, so a row edited in the
                // dialog holds either "flow-actions" or "tags".
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /**
         * Empty title and description, so each array row shows only the dropdown beneath the array
         * widget's own title.
         */
        @ChoicesProvider(IncludeChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        /**
         * Leaves text null. The one-argument constructor below is the one that load and the field
         * default use.
         */
        Include() {
        }

        Include(String text) {
            this.text = text;
        }
    }

    /**
     * Fields[tag] Values
     */
    private static final class Fields_TagPersistor implements NodeParametersPersistor<Fields_Tag[]> {
        /**
         * Same pattern as IncludePersistor, for the fields[tag] array. The default element is
         * FIELDS_TAG_VALUES[0], which is "id".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_VALUES[0];

        /**
         * Stored under "fieldsTag"; keep this in step with getConfigPaths.
         */
        static final String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key falls back to [Fields_Tag("id")], and stored ["id","name"] loads as
            // two rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                .map(Fields_Tag::new) //
                .toArray(Fields_Tag[]::new);
        }

        @Override
        public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
            // Writes back each row's text in order.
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
     * Row type for fields[tag], with choices limited to "id" and "name".
     */
    static final class Fields_Tag implements WidgetGroup {
        /**
         * Fields[tag] Values
         */
        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }

        @ChoicesProvider(Fields_TagChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        Fields_Tag() {
        }

        Fields_Tag(String text) {
            this.text = text;
        }
    }

    /**
     * Fields[flow-action] Values
     */
    private static final class Fields_Flow_ActionPersistor implements NodeParametersPersistor<Fields_Flow_Action[]> {
        /**
         * The default element is FIELDS_FLOW_ACTION_VALUES[0], "created", the first entry of the
         * long list of dotted field paths.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_ACTION_VALUES[0];

        static final String CONFIG_KEY = "fieldsFlowAction";

        @Override
        public Fields_Flow_Action[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Stored values are wrapped as they are. load does not compare them against
            // FIELDS_FLOW_ACTION_VALUES, so any saved string is kept.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                .map(Fields_Flow_Action::new) //
                .toArray(Fields_Flow_Action[]::new);
        }

        @Override
        public void save(final Fields_Flow_Action[] obj, final NodeSettingsWO settings) {
            // Unwraps each row's text in order for storage under "fieldsFlowAction".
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
     * Row type for fields[flow-action]. Its dropdown offers every dotted path in
     * FIELDS_FLOW_ACTION_VALUES.
     */
    static final class Fields_Flow_Action implements WidgetGroup {
        /**
         * Fields[flow-action] Values
         */
        private static final class Fields_Flow_ActionChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_FLOW_ACTION_VALUES);
            }
        }

        @ChoicesProvider(Fields_Flow_ActionChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        Fields_Flow_Action() {
        }

        Fields_Flow_Action(String text) {
            this.text = text;
        }
    }

    /**
     * Fields[flow] Values
     */
    private static final class Fields_FlowPersistor implements NodeParametersPersistor<Fields_Flow[]> {
        /**
         * The default element is FIELDS_FLOW_VALUES[0], which is "archived".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_VALUES[0];

        static final String CONFIG_KEY = "fieldsFlow";

        @Override
        public Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing "fieldsFlow" key yields [Fields_Flow("archived")].
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                .map(Fields_Flow::new) //
                .toArray(Fields_Flow[]::new);
        }

        @Override
        public void save(final Fields_Flow[] obj, final NodeSettingsWO settings) {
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
     * Row type for fields[flow]. Its dropdown offers the seven FIELDS_FLOW_VALUES entries.
     */
    static final class Fields_Flow implements WidgetGroup {
        /**
         * Fields[flow] Values
         */
        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }
        }

        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        Fields_Flow() {
        }

        Fields_Flow(String text) {
            this.text = text;
        }
    }

    /**
     * Request Parameters
     */
    @Widget(title = "Set Fields[flow Action]", description = "Enable to set the optional field <b>Fields[flow Action]</b>")
    @ValueReference(FieldsFlowActionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowActionEnabled = false;

    private static final class FieldsFlowActionEnabledRef implements BooleanReference {
    }

    /**
     * Array of fields[flow-action] values, one dropdown per row, with an Add button to append
     * rows. It starts with one row holding "created" and is loaded and saved through
     * Fields_Flow_ActionPersistor.
     */
    @Widget(title = "Fields[flow Action]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowActionEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Flow_ActionPersistor.class)
    Fields_Flow_Action[] fieldsFlowAction =
        {new Fields_Flow_Action(Fields_Flow_ActionPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Fields[flow-action] Values
     */
    private static final String[] FIELDS_FLOW_ACTION_VALUES = new String[] {"created", "definition",
        "definition.data", "definition.data.action_output_filter", "definition.data.action_output_filter.condition_groups",
        "definition.data.branches", "definition.data.current_experiment",
        "definition.data.current_experiment.allocations", "definition.data.current_experiment.automatic_winner_selection_settings",
        "definition.data.current_experiment.automatic_winner_selection_settings.automatic_end_date",
        "definition.data.current_experiment.automatic_winner_selection_settings.automatic_end_statistical_certainty",
        "definition.data.current_experiment.automatic_winner_selection_settings.enabled", "definition.data.current_experiment.id",
        "definition.data.current_experiment.name", "definition.data.current_experiment.started",
        "definition.data.current_experiment.variations", "definition.data.current_experiment.winner_metric",
        "definition.data.delay_until_time", "definition.data.delay_until_weekdays", "definition.data.experiment_status",
        "definition.data.list_id", "definition.data.main_action", "definition.data.main_action.data", "definition.data.main_action.data.message",
        "definition.data.main_action.data.message.action_buttons", "definition.data.main_action.data.message.add_info_link",
        "definition.data.main_action.data.message.add_opt_out_language", "definition.data.main_action.data.message.add_org_prefix",
        "definition.data.main_action.data.message.add_tracking_params", "definition.data.main_action.data.message.additional_filters",
        "definition.data.main_action.data.message.additional_filters.condition_groups", "definition.data.main_action.data.message.android_link",
        "definition.data.main_action.data.message.badge", "definition.data.main_action.data.message.badge_options",
        "definition.data.main_action.data.message.badge_options.badge_config", "definition.data.main_action.data.message.badge_options.set_from_property",
        "definition.data.main_action.data.message.badge_options.value", "definition.data.main_action.data.message.bcc_email",
        "definition.data.main_action.data.message.body", "definition.data.main_action.data.message.cc_email",
        "definition.data.main_action.data.message.conversion_metric_id", "definition.data.main_action.data.message.custom_tracking_params",
        "definition.data.main_action.data.message.dynamic_image", "definition.data.main_action.data.message.from_email",
        "definition.data.main_action.data.message.from_label", "definition.data.main_action.data.message.id",
        "definition.data.main_action.data.message.image_id", "definition.data.main_action.data.message.include_contact_card",
        "definition.data.main_action.data.message.ios_link", "definition.data.main_action.data.message.kv_pairs",
        "definition.data.main_action.data.message.message_hierarchy", "definition.data.main_action.data.message.name",
        "definition.data.main_action.data.message.on_open", "definition.data.main_action.data.message.preview_text",
        "definition.data.main_action.data.message.push_type", "definition.data.main_action.data.message.reply_to_email",
        "definition.data.main_action.data.message.shorten_links", "definition.data.main_action.data.message.smart_sending_enabled",
        "definition.data.main_action.data.message.sms_quiet_hours_enabled", "definition.data.main_action.data.message.sound",
        "definition.data.main_action.data.message.subject_line", "definition.data.main_action.data.message.template_id",
        "definition.data.main_action.data.message.title", "definition.data.main_action.data.message.transactional",
        "definition.data.main_action.data.message.vendor_id", "definition.data.main_action.data.message.video_asset_id",
        "definition.data.main_action.data.message.web_url", "definition.data.main_action.data.status",
        "definition.data.main_action.id", "definition.data.main_action.links", "definition.data.main_action.links.next",
        "definition.data.main_action.temporary_id", "definition.data.main_action.type", "definition.data.message",
        "definition.data.message.action_buttons", "definition.data.message.add_info_link", "definition.data.message.add_opt_out_language",
        "definition.data.message.add_org_prefix", "definition.data.message.add_tracking_params", "definition.data.message.additional_filters",
        "definition.data.message.additional_filters.condition_groups", "definition.data.message.android_link",
        "definition.data.message.badge", "definition.data.message.badge_options", "definition.data.message.badge_options.badge_config",
        "definition.data.message.badge_options.set_from_property", "definition.data.message.badge_options.value",
        "definition.data.message.bcc_email", "definition.data.message.body", "definition.data.message.cc_email",
        "definition.data.message.conversion_metric_id", "definition.data.message.custom_tracking_params", "definition.data.message.dynamic_image",
        "definition.data.message.from_email", "definition.data.message.from_label", "definition.data.message.headers",
        "definition.data.message.id", "definition.data.message.image_id", "definition.data.message.include_contact_card",
        "definition.data.message.ios_link", "definition.data.message.kv_pairs", "definition.data.message.message_hierarchy",
        "definition.data.message.name", "definition.data.message.on_open", "definition.data.message.preview_text",
        "definition.data.message.push_type", "definition.data.message.reply_to_email", "definition.data.message.shorten_links",
        "definition.data.message.smart_sending_enabled", "definition.data.message.sms_quiet_hours_enabled",
        "definition.data.message.sound", "definition.data.message.subject_line", "definition.data.message.template_id",
        "definition.data.message.title", "definition.data.message.to_emails", "definition.data.message.transactional",
        "definition.data.message.url", "definition.data.message.vendor_id", "definition.data.message.video_asset_id",
        "definition.data.message.web_url", "definition.data.name", "definition.data.on_execution",
        "definition.data.profile_filter", "definition.data.profile_filter.condition_groups", "definition.data.profile_operations",
        "definition.data.secondary_value", "definition.data.service_configuration", "definition.data.service_configuration.event_key",
        "definition.data.service_configuration.event_payload", "definition.data.service_configuration.report_id",
        "definition.data.service_configuration.service_method_type", "definition.data.service_configuration.tracking_company_id",
        "definition.data.status", "definition.data.target_days", "definition.data.target_time",
        "definition.data.timezone", "definition.data.trigger_filter", "definition.data.trigger_filter.condition_groups",
        "definition.data.trigger_id", "definition.data.trigger_subtype", "definition.data.trigger_type",
        "definition.data.unit", "definition.data.value", "definition.id", "definition.links",
        "definition.links.next", "definition.links.next_if_false", "definition.links.next_if_true",
        "definition.temporary_id", "definition.type", "id", "updated",};

    @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;

    /**
     * Ties fieldsFlowEnabled to the SHOW effect on fieldsFlow.
     */
    private static final class FieldsFlowEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one row, "archived". When the flag is on, each row becomes its own fields[flow]
     * query parameter.
     */
    @Widget(title = "Fields[flow]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow = {new Fields_Flow(Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Fields[flow] Values
     */
    private static final String[] FIELDS_FLOW_VALUES = new String[] {"archived", "created", "id",
        "name", "status", "trigger_type", "updated",};

    /**
     * Flag for fields[tag]. It is off by default, so no fields[tag] parameter is sent unless it is
     * turned on.
     */
    @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one row, "id", and is stored under "fieldsTag" by its persistor.
     */
    @Widget(title = "Fields[tag]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag = {new Fields_Tag(Fields_TagPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Fields[tag] Values
     */
    private static final String[] FIELDS_TAG_VALUES = new String[] {"id", "name",};

    /**
     * Flag for filter. When it is on, the filter string is sent as one query parameter.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free text with no choices, and null by default. This code does not check the fields and
     * operators listed in the description.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt><br/><tt>name</tt>: <tt>contains</tt>, <tt>ends-with</tt>, <tt>equals</tt>, <tt>starts-with</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>archived</tt>: <tt>equals</tt><br/><tt>created</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>trigger_type</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    /**
     * Flag for include.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one row, "flow-actions". Adding a second row set to "tags" adds a second include
     * parameter.
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Include Values
     */
    private static final String[] INCLUDE_VALUES = new String[] {"flow-actions", "tags",};

    /**
     * Flag for page[cursor].
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Free-text cursor, null until it is set.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Flag for page[size]. With it off, no page[size] parameter is sent and the value below has no
     * effect on the request.
     */
    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * Whole number bounded in the dialog by the two validation classes below, 1 to 50. The initial
     * value of 50 sits at the upper bound.
     */
    @Widget(title = "Page[size]", description = "Default: 50. Min: 1. Max: 50.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class,
        maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 50;

    /**
     * Lower bound for pageSize, returned as a double because the widget API works in doubles.
     * Values below 1 fail this dialog check.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    /**
     * Upper bound of 50; a value of 51 fails this dialog check.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 50;
        }
    }

    /**
     * Flag for sort.
     */
    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Single dropdown fed by SortChoicesProvider, starting at SORT_VALUES[0], which is "created".
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * Sort Values
     */
    private static final String[] SORT_VALUES = new String[] {"created", "-created", "id", "-id",
        "name", "-name", "status", "-status", "trigger_type", "-trigger_type", "updated",
        "-updated",};

    /**
     * Sent as the revision header on every request, with no flag. Both the dialog's not-empty
     * check and validate require a value.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Chosen by identifier from MAPPERS. The default is the identifier of MAPPERS.get(0), the
     * mapper with the smallest priority after the static sort. This works because MAPPERS is
     * filled during class initialization, before any instance field initializer runs, even though
     * it is declared further down.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> </li>
        	<li><b>Attributes:</b> </li>
        	<li><b>Relationships:</b> </li>
        	<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetFlowsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below and shared by every instance. The first entry is a
     * table mapper whose Jolt shift sends each element of the response's data array to its own
     * row, with type, id, attributes, relationships and links in cells 0 to 4. The five body
     * columns are added in that same order: Type and Id as string cells, the other three as JSON
     * cells. Example: a data array of three flows yields three rows.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Add custom mappers
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // Second built-in mapper, built with only withBody(). Its place among the choices is set
        // by the priority sort, not by this insertion order.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Add extension mappers
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_flows"));
        // Sorts ascending by priority(). List.sort is stable, so mappers with equal priority keep
        // insertion order, which puts the built-ins before the extension mappers for "get_flows".
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetFlowsNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared sorted list itself, so the dialog offers the mappers in priority
            // order.
            return MAPPERS;
        }
    }

    /**
     * Rejects settings only when revision or resultFormat is null or empty. The optional
     * parameters are not checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // A value made only of spaces is not empty and passes.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Assembles the request in a fixed shape: method and path first, then each enabled query
     * parameter, then the revision header, no body, the JSON:API response media type, and finally
     * the mapper matching resultFormat.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        // Prepare request parameters
        builder.setMethod("GET");
        // The path is fixed; no path parameters are substituted.
        builder.setPath("/api/flows");
        if (fieldsFlowActionEnabled) {
            // Adds one query parameter per row, in array order. Example: rows "id" and "updated"
            // give fields[flow-action]=id and fields[flow-action]=updated. With the flag on, even
            // the untouched default single row is sent.
            Arrays.stream(fieldsFlowAction).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[flow-action]", value.text)));
        }
        if (fieldsFlowEnabled) {
            Arrays.stream(fieldsFlow).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[flow]", value.text)));
        }
        if (fieldsTagEnabled) {
            Arrays.stream(fieldsTag).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[tag]", value.text)));
        }
        // Sends a single filter parameter carrying the field's text as it is.
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (includeEnabled) {
            Arrays.stream(include).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        // The cursor is sent as it is.
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        // Added unconditionally, unlike the query parameters above.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // The GET request carries no body.
        builder.setBodyType(BodyType.NONE);
        // Sets the expected response media type to the JSON:API type.
        builder.setResponseType("application/vnd.api+json");

        // Select the response mapper chosen as result format
        builder.pickResponseMapper(MAPPERS, resultFormat);

        // pickResponseMapper has just run, matching resultFormat against the same MAPPERS list
        // whose identifiers the dialog offered, so the built request carries its mapper.
        return builder.build();
    }

}
