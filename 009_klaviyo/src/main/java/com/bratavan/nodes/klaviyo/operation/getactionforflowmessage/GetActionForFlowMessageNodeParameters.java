/*
 * Describes a KNIME node's settings for one GET call that reads the flow action behind a flow
 * message, and turns those settings into a request description. The user enters an id and a
 * revision, and can optionally switch on a list of sparse-fieldset names chosen from a fixed list.
 * The user also picks a result format from a shared, priority-sorted list of response mappers.
 * `validate` checks the required text values. `getRequestParams` then puts the path parameter, the
 * optional query parameters and the header in order, and hands the chosen mapper name to the
 * request builder.
 */
package com.bratavan.nodes.klaviyo.operation.getactionforflowmessage;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * Implements the request-parameter contract, so the node framework holds, validates and persists
 * these fields and later asks them for the request to send.
 */
@SuppressWarnings("restriction")
final class GetActionForFlowMessageNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a node that has never been configured fails `validate` until an id is
     * entered. The not-empty check appears twice: the widget validation guides the dialog, and
     * `validate` enforces it at run time.
     */
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    private static final class FieldsFlowActionEnabledRef implements BooleanReference {
    }

    /**
     * Decides whether the field list is sent at all. When false, the list is still saved and
     * loaded, only hidden and left out of the request, so switching it back on restores the
     * earlier choices.
     */
    @Widget(title = "Set Fields[flow Action]", description = "Enable to set the optional field <b>Fields[flow Action]</b>")
    @ValueReference(FieldsFlowActionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowActionEnabled = false;

    /**
     * Starts with one row holding the first allowed value. It is saved through the custom
     * persistor as a flat string array rather than as nested settings.
     */
    @Widget(
            title = "Fields[flow Action]",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowActionEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Flow_ActionPersistor.class)
    Fields_Flow_Action[] fieldsFlowAction =
            new Fields_Flow_Action[]{new Fields_Flow_Action(Fields_Flow_ActionPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Order matters: the first entry, "created", is the default for new rows and for settings that
     * lack the key. The choices dropdown also lists the entries in exactly this order.
     */
    private static final String[] FIELDS_FLOW_ACTION_VALUES = {"created", "definition", "definition.data", "definition.data.action_output_filter",
            "definition.data.action_output_filter.condition_groups", "definition.data.branches",
            "definition.data.current_experiment", "definition.data.current_experiment.allocations",
            "definition.data.current_experiment.automatic_winner_selection_settings",
            "definition.data.current_experiment.automatic_winner_selection_settings.automatic_end_date",
            "definition.data.current_experiment.automatic_winner_selection_settings.automatic_end_statistical_certainty",
            "definition.data.current_experiment.automatic_winner_selection_settings.enabled",
            "definition.data.current_experiment.id", "definition.data.current_experiment.name",
            "definition.data.current_experiment.started", "definition.data.current_experiment.variations",
            "definition.data.current_experiment.winner_metric", "definition.data.delay_until_time",
            "definition.data.delay_until_weekdays", "definition.data.experiment_status", "definition.data.list_id",
            "definition.data.main_action", "definition.data.main_action.data", "definition.data.main_action.data.message",
            "definition.data.main_action.data.message.action_buttons", "definition.data.main_action.data.message.add_info_link",
            "definition.data.main_action.data.message.add_opt_out_language", "definition.data.main_action.data.message.add_org_prefix",
            "definition.data.main_action.data.message.add_tracking_params", "definition.data.main_action.data.message.additional_filters",
            "definition.data.main_action.data.message.additional_filters.condition_groups",
            "definition.data.main_action.data.message.android_link", "definition.data.main_action.data.message.badge",
            "definition.data.main_action.data.message.badge_options",
            "definition.data.main_action.data.message.badge_options.badge_config",
            "definition.data.main_action.data.message.badge_options.set_from_property",
            "definition.data.main_action.data.message.badge_options.value", "definition.data.main_action.data.message.bcc_email",
            "definition.data.main_action.data.message.body", "definition.data.main_action.data.message.cc_email",
            "definition.data.main_action.data.message.conversion_metric_id",
            "definition.data.main_action.data.message.custom_tracking_params",
            "definition.data.main_action.data.message.dynamic_image", "definition.data.main_action.data.message.from_email",
            "definition.data.main_action.data.message.from_label", "definition.data.main_action.data.message.id",
            "definition.data.main_action.data.message.image_id",
            "definition.data.main_action.data.message.include_contact_card",
            "definition.data.main_action.data.message.ios_link", "definition.data.main_action.data.message.kv_pairs",
            "definition.data.main_action.data.message.message_hierarchy", "definition.data.main_action.data.message.name",
            "definition.data.main_action.data.message.on_open", "definition.data.main_action.data.message.preview_text",
            "definition.data.main_action.data.message.push_type", "definition.data.main_action.data.message.reply_to_email",
            "definition.data.main_action.data.message.shorten_links",
            "definition.data.main_action.data.message.smart_sending_enabled",
            "definition.data.main_action.data.message.sms_quiet_hours_enabled", "definition.data.main_action.data.message.sound",
            "definition.data.main_action.data.message.subject_line", "definition.data.main_action.data.message.template_id",
            "definition.data.main_action.data.message.title", "definition.data.main_action.data.message.transactional",
            "definition.data.main_action.data.message.vendor_id", "definition.data.main_action.data.message.video_asset_id",
            "definition.data.main_action.data.message.web_url", "definition.data.main_action.data.status",
            "definition.data.main_action.id", "definition.data.main_action.links", "definition.data.main_action.links.next",
            "definition.data.main_action.temporary_id", "definition.data.main_action.type", "definition.data.message",
            "definition.data.message.action_buttons", "definition.data.message.add_info_link",
            "definition.data.message.add_opt_out_language", "definition.data.message.add_org_prefix",
            "definition.data.message.add_tracking_params", "definition.data.message.additional_filters",
            "definition.data.message.additional_filters.condition_groups", "definition.data.message.android_link",
            "definition.data.message.badge", "definition.data.message.badge_options",
            "definition.data.message.badge_options.badge_config", "definition.data.message.badge_options.set_from_property",
            "definition.data.message.badge_options.value", "definition.data.message.bcc_email", "definition.data.message.body",
            "definition.data.message.cc_email", "definition.data.message.conversion_metric_id",
            "definition.data.message.custom_tracking_params", "definition.data.message.dynamic_image",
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
            "definition.data.profile_filter", "definition.data.profile_filter.condition_groups",
            "definition.data.profile_operations", "definition.data.secondary_value", "definition.data.service_configuration",
            "definition.data.service_configuration.event_key", "definition.data.service_configuration.event_payload",
            "definition.data.service_configuration.report_id", "definition.data.service_configuration.service_method_type",
            "definition.data.service_configuration.tracking_company_id", "definition.data.status",
            "definition.data.target_days", "definition.data.target_time", "definition.data.timezone",
            "definition.data.trigger_filter", "definition.data.trigger_filter.condition_groups",
            "definition.data.trigger_id", "definition.data.trigger_subtype", "definition.data.trigger_type",
            "definition.data.unit", "definition.data.value", "definition.id", "definition.links", "definition.links.next",
            "definition.links.next_if_false", "definition.links.next_if_true", "definition.temporary_id", "definition.type",
            "id", "updated"};

    /**
     * One row of the array widget, wrapping a single chosen field name. Each row later becomes one
     * query parameter.
     */
    static final class Fields_Flow_Action implements WidgetGroup {

        @ChoicesProvider(Fields_Flow_ActionChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        /**
         * Leaves `text` null. No shown code calls this constructor, which is what the suppression
         * marks.
         */
        @SuppressWarnings("unused")
        Fields_Flow_Action() {
        }

        /**
         * Used by the default value and by the persistor to wrap each stored string.
         */
        Fields_Flow_Action(final String text) {
            this.text = text;
        }


        /**
         * Gives the same fixed list to every row's dropdown, whatever the node's inputs are, since
         * `context` is ignored.
         */
        private static final class Fields_Flow_ActionChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // `Arrays.asList` returns a fixed-size view backed by the constant array, so
                // nothing is copied for each call.
                return Arrays.asList(FIELDS_FLOW_ACTION_VALUES);
            }
        }
    }

    /**
     * Stores the rows under one key as a plain string array, so the saved form is independent of
     * the row class's structure.
     */
    private static final class Fields_Flow_ActionPersistor implements NodeParametersPersistor<Fields_Flow_Action[]> {

        /**
         * Keeps this default in step with the first allowed value, so reordering that list changes
         * the default too.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_ACTION_VALUES[0];

        static final String CONFIG_KEY = "fieldsFlowAction";

        @Override
        public Fields_Flow_Action[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // If the key is missing, as in settings saved before this field existed, the result is
            // one row with the default value. A stored empty array yields zero rows, and then no
            // query parameter is sent even when the checkbox is on.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Flow_Action::new)
                    .toArray(Fields_Flow_Action[]::new);
        }

        @Override
        public void save(final Fields_Flow_Action[] obj, final NodeSettingsWO settings) {
            // Row order is kept, so a save followed by a load gives back the same sequence,
            // duplicates included.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor writes, which must match `CONFIG_KEY` in
            // `load` and `save`.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Sent as the `revision` request header. Only emptiness is checked here; the format given in
     * the description is not validated by this code.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The default is read from `MAPPERS` after sorting, so it is the identifier of whichever
     * mapper has the lowest priority value, not necessarily the table mapper added first. Static
     * initialization finishes before any instance field initializer runs, so the list is already
     * filled and sorted at this point.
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
    @ChoicesProvider(GetActionForFlowMessageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * A single list shared by all instances and by the choices provider. It is filled once in the
     * static block below, and its index 0 sets the default result format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec moves the five members of the response's `data` object into row 0,
        // columns 0 to 4, in the same order as the body columns added next. For example,
        // `{"data":{"type":"t","id":"7","attributes":{...}}}` gives one row with Type "t", Id "7"
        // and Attributes as JSON. Members not present leave their cells unfilled.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Raw mapper, which returns the response body in one row. The result-format description
        // names its body and status columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers that extensions register for this operation id, so the choices can grow
        // beyond the two built-in ones.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_action_for_flow_message"));
        // `List.sort` is stable, so mappers with equal priority keep their insertion order: table,
        // then raw, then extensions.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Connects the result-format dropdown to the shared list, so the choices and
     * `pickResponseMapper` work from the same mappers.
     */
    private static final class GetActionForFlowMessageNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return GetActionForFlowMessageNodeParameters.MAPPERS;
        }
    }

    /**
     * Checks only the three required strings. The field-name rows are not checked here, since
     * their values come from the fixed dropdown list.
     */
    @Override
    public void validate() throws InvalidSettingsException {

        // An id of only spaces passes this check, because only null and the empty string are
        // rejected.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        // Can only be empty if the saved settings hold an empty value, because the dropdown offers
        // only mapper identifiers.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/flow-messages/{id}/flow-action");
        // Supplies the value for the `{id}` placeholder in the path set just above. The name must
        // match the placeholder exactly.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each row adds its own query parameter with the same name, and duplicates are not
        // removed. For example, rows "id" and "updated" add two `fields[flow-action]` parameters,
        // in row order.
        if (fieldsFlowActionEnabled) {
            Arrays.stream(fieldsFlowAction)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[flow-action]", value.text)));
        }
        // The header name is lowercase as written. The value is the dialog's revision string,
        // passed on unchanged.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // GET requests here carry no body, so no body content is set up.
        builder.setBodyType(BodyType.NONE);
        // Declares the JSON:API media type as the expected response. The table mapper's Jolt spec
        // relies on that `data` wrapper.
        builder.setResponseType("application/vnd.api+json");

        // Chooses the mapper whose identifier equals the saved `resultFormat` from the same sorted
        // list the dropdown showed. The saved text must therefore match a mapper that is still
        // registered.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
