/*
 * Holds the settings of a node that fetches a single flow by id with an HTTP GET and maps the
 * reply into a KNIME table. Annotated fields become dialog widgets. Each of the five optional
 * multi-value query parameters pairs a boolean toggle, which shows or hides its list, with an
 * array of one-string elements; each element's choices come from a fixed string array, and a
 * persistor stores the array as plain strings. validate() rejects missing required values, and
 * getRequestParams() turns the current field values into method, path, parameters and a response
 * mapper. The response mappers are gathered once in a static block and sorted, and the first one
 * supplies the default result format.
 */
package com.bratavan.nodes.klaviyo.operation.getflow;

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
 * Request settings for fetching one flow, read by the framework as widgets plus persisted values;
 * getRequestParams() is the only place the fields are translated into an actual request.
 */
final class GetFlowNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required path value; it starts as null so a fresh node fails validate() until the user types
     * an id, and the text widget also flags an empty entry in the dialog.
     */
    @Widget(title = "Id", description = """
            
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Toggle only; when false the array below is hidden in the dialog and skipped by
     * getRequestParams(), but its values are still saved and restored.
     */
    @Widget(title = "Set Additional Fields[flow]", description = "Enable to set the optional field <b>Additional Fields[flow]</b>")
    @ValueReference(AdditionalFieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsFlowEnabled = false;

    private static final class AdditionalFieldsFlowEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one element holding the first allowed value, so enabling the toggle without
     * edits sends additional-fields[flow]=definition; loadDefaultIfAbsent makes settings that lack
     * this key fall back to that default instead of failing.
     */
    @Widget(title = "Additional Fields[flow]", description = """
            Request additional fields not included by default in the response. Supported values: 'definition'
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Additional_Fields_FlowPersistor.class)
    Additional_Fields_Flow[] additionalFieldsFlow = {new Additional_Fields_Flow(Additional_Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * One row of the array widget: a single dropdown string, wrapped in a group so the array
     * widget can add and remove rows.
     */
    static final class Additional_Fields_Flow implements WidgetGroup {
        /**
         * Empty title and description keep each row to a bare dropdown inside the horizontal
         * single-line layout.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Additional_Fields_FlowChoicesProvider.class)
        String text;

        /**
         * Leaves text null; the persistor always uses the one-argument form, so loaded elements
         * carry a value.
         */
        Additional_Fields_Flow() {
        }

        Additional_Fields_Flow(final String text) {
            this.text = text;
        }

        /**
         * Feeds the dropdown with the fixed value list, so its order is the order the user sees.
         */
        private static final class Additional_Fields_FlowChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                // Arrays.asList gives a fixed-size view backed by the shared array, so callers
                // must not try to add or remove entries.
                return Arrays.asList(ADDITIONAL_FIELDS_FLOW_VALUES);
            }
        }
    }

    /**
     * Stores the element array as a flat string array under one key instead of as nested groups,
     * and rebuilds the elements from those strings on load.
     */
    private static final class Additional_Fields_FlowPersistor implements NodeParametersPersistor<Additional_Fields_Flow[]> {

        /**
         * Taken from index 0 of the value array, which is also the dropdown's first entry;
         * reordering that array changes both the field default and the load fallback.
         */
        static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_FLOW_VALUES[0];

        /**
         * Settings key shared by load, save and getConfigPaths; renaming it makes previously saved
         * values load as the default.
         */
        static final String CONFIG_KEY = "additionalFieldsFlow";

        @Override
        public Additional_Fields_Flow[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing, getStringArray returns the varargs default, a one-element
            // array with DEFAULT_ELEMENT_VALUE, so missing settings load the same as a fresh node;
            // each stored string then becomes one element, in order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Additional_Fields_Flow::new)
                    .toArray(Additional_Fields_Flow[]::new);
        }

        @Override
        public void save(Additional_Fields_Flow[] obj, NodeSettingsWO settings) {
            // Writes only each element's text, in array order, so a save followed by a load gives
            // back the same sequence of values.
            final var stringArray = Arrays.stream(obj)
                    .map(v -> v.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths()
        {
            // Declares the one settings path this persistor owns, so the framework can link that
            // key to the field.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Allowed values for additional-fields[flow]; currently a single entry, so the dropdown offers
     * one choice.
     */
    private static final String[] ADDITIONAL_FIELDS_FLOW_VALUES = {
    "definition",
    };

    /**
     * Same toggle pattern as the additional-fields switch, here guarding the fields[flow-action]
     * query parameter.
     */
    @Widget(title = "Set Fields[flow Action]", description = "Enable to set the optional field <b>Fields[flow Action]</b>")
    @ValueReference(FieldsFlowActionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowActionEnabled = false;

    private static final class FieldsFlowActionEnabledRef implements BooleanReference {
    }

    /**
     * Default is one element with the first entry of FIELDS_FLOW_ACTION_VALUES, so turning on the
     * toggle unchanged requests fields[flow-action]=created.
     */
    @Widget(title = "Fields[flow Action]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowActionEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Flow_ActionPersistor.class)
    Fields_Flow_Action[] fieldsFlowAction = {new Fields_Flow_Action(Fields_Flow_ActionPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Single-dropdown row for the flow-action field list, built like the other element groups.
     */
    static final class Fields_Flow_Action implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Flow_ActionChoicesProvider.class)
        String text;

        Fields_Flow_Action() {
        }

        Fields_Flow_Action(final String text) {
            this.text = text;
        }

        private static final class Fields_Flow_ActionChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_FLOW_ACTION_VALUES);
            }
        }
    }

    /**
     * Same flat string-array storage as the other persistors, under its own key fieldsFlowAction.
     */
    private static final class Fields_Flow_ActionPersistor implements NodeParametersPersistor<Fields_Flow_Action[]> {

        /**
         * Evaluates to "created", the first entry of the value list below.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_ACTION_VALUES[0];

        static final String CONFIG_KEY = "fieldsFlowAction";

        @Override
        public Fields_Flow_Action[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Flow_Action::new)
                    .toArray(Fields_Flow_Action[]::new);
        }

        @Override
        public void save(Fields_Flow_Action[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj)
                    .map(v -> v.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths()
        {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Sparse-fieldset paths offered for flow actions; dotted entries name nested attributes, and
     * the first entry serves as both the field default and the load fallback.
     */
    private static final String[] FIELDS_FLOW_ACTION_VALUES = {
    "created",
    "definition",
    "definition.data",
    "definition.data.action_output_filter",
    "definition.data.action_output_filter.condition_groups",
    "definition.data.branches",
    "definition.data.current_experiment",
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
    "definition.data.delay_until_time",
    "definition.data.delay_until_weekdays",
    "definition.data.experiment_status",
    "definition.data.list_id",
    "definition.data.main_action",
    "definition.data.main_action.data",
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
    "definition.data.main_action.data.status",
    "definition.data.main_action.id",
    "definition.data.main_action.links",
    "definition.data.main_action.links.next",
    "definition.data.main_action.temporary_id",
    "definition.data.main_action.type",
    "definition.data.message",
    "definition.data.message.action_buttons",
    "definition.data.message.add_info_link",
    "definition.data.message.add_opt_out_language",
    "definition.data.message.add_org_prefix",
    "definition.data.message.add_tracking_params",
    "definition.data.message.additional_filters",
    "definition.data.message.additional_filters.condition_groups",
    "definition.data.message.android_link",
    "definition.data.message.badge",
    "definition.data.message.badge_options",
    "definition.data.message.badge_options.badge_config",
    "definition.data.message.badge_options.set_from_property",
    "definition.data.message.badge_options.value",
    "definition.data.message.bcc_email",
    "definition.data.message.body",
    "definition.data.message.cc_email",
    "definition.data.message.conversion_metric_id",
    "definition.data.message.custom_tracking_params",
    "definition.data.message.dynamic_image",
    "definition.data.message.from_email",
    "definition.data.message.from_label",
    "definition.data.message.headers",
    "definition.data.message.id",
    "definition.data.message.image_id",
    "definition.data.message.include_contact_card",
    "definition.data.message.ios_link",
    "definition.data.message.kv_pairs",
    "definition.data.message.message_hierarchy",
    "definition.data.message.name",
    "definition.data.message.on_open",
    "definition.data.message.preview_text",
    "definition.data.message.push_type",
    "definition.data.message.reply_to_email",
    "definition.data.message.shorten_links",
    "definition.data.message.smart_sending_enabled",
    "definition.data.message.sms_quiet_hours_enabled",
    "definition.data.message.sound",
    "definition.data.message.subject_line",
    "definition.data.message.template_id",
    "definition.data.message.title",
    "definition.data.message.to_emails",
    "definition.data.message.transactional",
    "definition.data.message.url",
    "definition.data.message.vendor_id",
    "definition.data.message.video_asset_id",
    "definition.data.message.web_url",
    "definition.data.name",
    "definition.data.on_execution",
    "definition.data.profile_filter",
    "definition.data.profile_filter.condition_groups",
    "definition.data.profile_operations",
    "definition.data.secondary_value",
    "definition.data.service_configuration",
    "definition.data.service_configuration.event_key",
    "definition.data.service_configuration.event_payload",
    "definition.data.service_configuration.report_id",
    "definition.data.service_configuration.service_method_type",
    "definition.data.service_configuration.tracking_company_id",
    "definition.data.status",
    "definition.data.target_days",
    "definition.data.target_time",
    "definition.data.timezone",
    "definition.data.trigger_filter",
    "definition.data.trigger_filter.condition_groups",
    "definition.data.trigger_id",
    "definition.data.trigger_subtype",
    "definition.data.trigger_type",
    "definition.data.unit",
    "definition.data.value",
    "definition.id",
    "definition.links",
    "definition.links.next",
    "definition.links.next_if_false",
    "definition.links.next_if_true",
    "definition.temporary_id",
    "definition.type",
    "id",
    "updated",
    };

    /**
     * Toggle for the fields[flow] query parameter; off by default, so a new node sends no such
     * parameter.
     */
    @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;

    private static final class FieldsFlowEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one element holding "archived", the first entry of FIELDS_FLOW_VALUES.
     */
    @Widget(title = "Fields[flow]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow = {new Fields_Flow(Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Single-dropdown row for the flow field list.
     */
    static final class Fields_Flow implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        String text;

        Fields_Flow() {
        }

        Fields_Flow(final String text) {
            this.text = text;
        }

        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }
        }
    }

    /**
     * Persists the flow field list under the key fieldsFlow, falling back to a one-element array
     * of the first allowed value when absent.
     */
    private static final class Fields_FlowPersistor implements NodeParametersPersistor<Fields_Flow[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_VALUES[0];

        static final String CONFIG_KEY = "fieldsFlow";

        @Override
        public Fields_Flow[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Flow::new)
                    .toArray(Fields_Flow[]::new);
        }

        @Override
        public void save(Fields_Flow[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj)
                    .map(v -> v.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths()
        {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Flow attributes the dialog offers for fields[flow]; index 0 doubles as the default.
     */
    private static final String[] FIELDS_FLOW_VALUES = {
    "archived",
    "created",
    "definition",
    "definition.actions",
    "definition.entry_action_id",
    "definition.profile_filter",
    "definition.profile_filter.condition_groups",
    "definition.reentry_criteria",
    "definition.reentry_criteria.duration",
    "definition.reentry_criteria.unit",
    "definition.triggers",
    "id",
    "name",
    "status",
    "trigger_type",
    "updated",
    };

    /**
     * Toggle for the fields[tag] query parameter.
     */
    @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    /**
     * Starts as one element with "id"; with the toggle on and a second row set to "name",
     * getRequestParams() adds two separate fields[tag] entries, one for id and one for name.
     */
    @Widget(title = "Fields[tag]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag = {new Fields_Tag(Fields_TagPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Single-dropdown row for the tag field list.
     */
    static final class Fields_Tag implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TagChoicesProvider.class)
        String text;

        Fields_Tag() {
        }

        Fields_Tag(final String text) {
            this.text = text;
        }

        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }
    }

    /**
     * Persists the tag field list under the key fieldsTag.
     */
    private static final class Fields_TagPersistor implements NodeParametersPersistor<Fields_Tag[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_VALUES[0];

        static final String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Tag::new)
                    .toArray(Fields_Tag[]::new);
        }

        @Override
        public void save(Fields_Tag[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj)
                    .map(v -> v.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths()
        {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Only two tag attributes are offered, so at most two distinct rows make sense, though
     * duplicates are not prevented.
     */
    private static final String[] FIELDS_TAG_VALUES = {
    "id",
    "name",
    };

    /**
     * Toggle for the include query parameter.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Starts as one element with "flow-actions"; each row becomes its own include entry when the
     * toggle is on.
     */
    @Widget(title = "Include", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Single-dropdown row for the include list.
     */
    static final class Include implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    }

    /**
     * Persists the include list under the key include.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Include::new)
                    .toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj)
                    .map(v -> v.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths()
        {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Related resources the include parameter may name; index 0 is the default.
     */
    private static final String[] INCLUDE_VALUES = {
    "flow-actions",
    "tags",
    };

    /**
     * Sent as a header on every request, not as a query value; the field starts with a fixed
     * revision string, and validate() rejects an empty one.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of the chosen mapper, not the mapper itself; it defaults to the
     * identifier of the first mapper after sorting, which is safe because the static block fills
     * MAPPERS before any instance exists.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Id:</b> </li>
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
    @ChoicesProvider(GetFlowNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by every instance and by the choices provider; it must be declared above the static
     * block so the list exists before that block fills it.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    /**
     * Offers the same sorted MAPPERS list as the result-format choices, so the dropdown order
     * matches the priority order.
     */
    private static final class GetFlowNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    static {
        // The shift spec copies data.type, data.attributes, data.id, data.relationships and
        // data.links into row 0 at column indexes 0 to 4. For a reply whose data has type "flow"
        // and id "X", the output is one row with Type "flow" and Id "X", and the other three
        // columns hold the JSON subtrees. The indexes must stay aligned with the order of the
        // addBodyColumn calls below.
        MAPPERS.add(new TransformToTableMapper.Builder()
        .useJoltMapping(
        """
        [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","attributes":"rows[0][1]","id":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
        .build());
        // Second built-in mapper, which returns the response body as-is instead of splitting it
        // into columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extra mappers registered for the get_flow operation; if none match, the list
        // keeps just the two built-ins.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_flow"));
        // Sorts ascending by priority, so whichever mapper has the lowest priority value, built-in
        // or added, becomes index 0 and therefore the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks the three required values in order and throws on the first one that is null or empty,
     * so only one message is reported at a time; the optional lists are not checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // The null check matters because id starts as null and loadDefaultIfAbsent can bring that
        // null back from old settings.
        if ((id == null) || (id.isEmpty())) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if ((revision == null) || (revision.isEmpty())) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // Guards against an empty identifier, which would leave no mapper to match in
        // getRequestParams().
        if ((resultFormat == null) || (resultFormat.isEmpty())) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request from the current field values, adding path, query and header parameters
     * to the builder in a fixed order; it expects validate() to have passed, since it does not
     * recheck id or revision.
     */
    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        var builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder is filled from the PATH parameter named "id" added next.
        builder.setPath("/api/flows/{id}");
        builder.addParam(new Param(HttpRequestNodeParameters.ParamType.PATH, "id", this.id));
        // Each enabled list adds one parameter per element, all sharing the same name and kept in
        // row order; a disabled list adds nothing even if it holds values.
        if (this.additionalFieldsFlowEnabled) {
            Arrays.stream(this.additionalFieldsFlow).forEach(
                value -> builder.addParam(new Param(HttpRequestNodeParameters.ParamType.QUERY, "additional-fields[flow]", value.text))
            );
        }
        // Same repeat-per-element rule for fields[flow-action]; the dialog field uses camel case,
        // but the query name is hyphenated.
        if (this.fieldsFlowActionEnabled) {
            Arrays.stream(this.fieldsFlowAction).forEach(
                value -> builder.addParam(new Param(HttpRequestNodeParameters.ParamType.QUERY, "fields[flow-action]", value.text))
            );
        }
        // Adds one fields[flow] parameter per row when that toggle is on.
        if (this.fieldsFlowEnabled) {
            Arrays.stream(this.fieldsFlow).forEach(
                value -> builder.addParam(new Param(HttpRequestNodeParameters.ParamType.QUERY, "fields[flow]", value.text))
            );
        }
        // Adds one fields[tag] parameter per row when that toggle is on.
        if (this.fieldsTagEnabled) {
            Arrays.stream(this.fieldsTag).forEach(
                value -> builder.addParam(new Param(HttpRequestNodeParameters.ParamType.QUERY, "fields[tag]", value.text))
            );
        }
        // Adds one include parameter per row when that toggle is on.
        if (this.includeEnabled) {
            Arrays.stream(this.include).forEach(
                value -> builder.addParam(new Param(HttpRequestNodeParameters.ParamType.QUERY, "include", value.text))
            );
        }
        // Revision goes out as an HTTP header named "revision", added after all query parameters.
        builder.addParam(new Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", this.revision));
        // A GET sends no body, so the body type is NONE.
        builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
        // Declares the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");
        // Hands the builder the full mapper list together with the stored identifier, so the
        // choice is resolved against the same sorted list the dropdown offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
