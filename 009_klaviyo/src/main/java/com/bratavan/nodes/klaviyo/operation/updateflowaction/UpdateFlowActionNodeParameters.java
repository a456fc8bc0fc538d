/*
 * Holds the dialog settings for a node that sends a PATCH request to update one flow action by id,
 * and turns those settings into request parameters. The settings live in KNIME node settings. The
 * sparse-fieldset list goes through its own persistor as a flat string array, while the other
 * fields use default persistence and fall back to their defaults when a key is absent. A static
 * list of response mappers is built once and sorted by priority; it feeds both the Result Format
 * dropdown and the mapper picked when the request is built. validate rejects a missing id,
 * revision or result format, while getRequestParams reads the fields as they are, with no checks
 * of its own.
 */
package com.bratavan.nodes.klaviyo.operation.updateflowaction;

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
 * Each field maps to one part of the HTTP request assembled in getRequestParams.
 */
final class UpdateFlowActionNodeParameters implements HttpRequestNodeParameters {

    /**
     * Fills the {id} placeholder of the request path. It starts as null, so a node that was never
     * configured fails validate. Because loadDefaultIfAbsent is set, settings without this key
     * load null rather than throwing.
     */
    @Widget(title = "Id", description = """
            
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Gates the fields query parameters: when false, getRequestParams ignores fieldsFlowAction
     * entirely, although that list is still saved. The value is published through
     * FieldsFlowActionEnabledRef so the list below can be shown or hidden.
     */
    @Widget(title = "Set Fields[flow Action]", description = "Enable to set the optional field <b>Fields[flow Action]</b>")
    @ValueReference(FieldsFlowActionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowActionEnabled = false;

    /**
     * Marker type that ties this checkbox's value to the Effect predicate on fieldsFlowAction; it
     * carries no logic of its own.
     */
    private static final class FieldsFlowActionEnabledRef implements BooleanReference{}

    /**
     * Each element becomes one fields[flow-action] query parameter. The default is one element
     * holding the first entry of FIELDS_FLOW_ACTION_VALUES, "created", and the list is shown only
     * while fieldsFlowActionEnabled is true.
     */
    @Widget(title = "Fields[flow Action]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowActionEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Flow_ActionPersistor.class)
    Fields_Flow_Action[] fieldsFlowAction = { new Fields_Flow_Action(Fields_Flow_ActionPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Stores the element array as one plain string array under a single key rather than as a
     * nested structure per element, so load and save must agree on CONFIG_KEY and on element
     * order.
     */
    private static final class Fields_Flow_ActionPersistor implements NodeParametersPersistor<Fields_Flow_Action[]> {

        static final String CONFIG_KEY = "fieldsFlowAction";
        /**
         * Read from the outer array when this nested class is first initialized, which happens
         * through the fieldsFlowAction initializer; the outer static array is already set by then
         * because an instance is being built.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_ACTION_VALUES[0];

        @Override
        public Fields_Flow_Action[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key yields the one-element default, so settings without this key load as
            // ["created"]. A stored empty array loads as zero elements, which later produces no
            // query parameters.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Flow_Action::new)
                .toArray(Fields_Flow_Action[]::new);
        }

        @Override
        public void save(final Fields_Flow_Action[] obj, final NodeSettingsWO settings) {
            // Keeps only the text of each element, in order; that order is the order in which the
            // query parameters are added later.
            var stringArray =  Arrays.stream(obj)
                .map(g -> g.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single settings key this persistor owns, telling the framework that the
         * whole array lives under CONFIG_KEY.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One row of the array widget: a single dropdown whose options come from the fixed list. load
     * still accepts any stored string, even one outside that list.
     */
    static final class Fields_Flow_Action implements WidgetGroup {

        @Widget(title="", description = "")
        @ChoicesProvider(Fields_Flow_ActionChoicesProvider.class)
        String text;

        private static final class Fields_Flow_ActionChoicesProvider implements StringChoicesProvider {
            /**
             * Returns a fixed-size list view over the shared array, so every row is offered the
             * same options whatever the context.
             */
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_FLOW_ACTION_VALUES);
            }
        }

        /**
         * Leaves text null; load and the field default use the one-argument constructor instead.
         */
        Fields_Flow_Action() {
        }

        Fields_Flow_Action(final String text) {
            this.text = text;
        }
    }

    /**
     * Dotted paths offered as sparse-fieldset choices. Element 0 is the default for new and absent
     * settings, so reordering the array changes that default.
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
     * Sent as the revision header on every request. validate and the dialog both reject null or
     * empty values, but the format shown in the description is not checked here.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed unchanged to the builder as the JSON body; no parsing happens in this class.
     */
    @Widget(title = "Body", description = """
            
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Holds the identifier of one entry in MAPPERS. The default is the identifier of whichever
     * mapper sorts first by priority, which works because the static block has already filled and
     * sorted MAPPERS before any instance field initializer runs.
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
    @ChoicesProvider(UpdateFlowActionNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by all instances and filled once in the static block below; the choices provider and
     * getRequestParams both read this same list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift turns the response's data object into a single row: data.type goes to
        // cell 0, id to cell 1, attributes to cell 2, relationships to cell 3 and links to cell 4.
        // This matches the five columns added below in the same order; Type and Id are string
        // cells and the other three are JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [
                {
                            "operation": "shift",
                            "spec": {
                                "data": {
                                    "type": "rows[0][0]",
                                    "id": "rows[0][1]",
                                    "attributes": "rows[0][2]",
                                    "relationships": "rows[0][3]",
                                    "links": "rows[0][4]"
                                }
                            }
                        }
                ]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());

        // Raw mapper that returns the response body in one row instead of splitting it into
        // columns.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());

        // Appends any mappers registered for this operation id. There may be none, which leaves
        // only the two mappers above.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_flow_action"));

        // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
        // their insertion order. The first element after sorting becomes the resultFormat default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the Result Format dropdown from MAPPERS, so the options offered and the mapper picked
     * at request time come from the same list.
     */
    private static final class UpdateFlowActionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public java.util.List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks the three required strings in the order id, revision, result format, and throws at
     * the first one that is null or empty, with a message naming that field.
     */
    @Override
    public void validate() throws InvalidSettingsException {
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

    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        // Assembles the request in a fixed order: method and path, the path parameter, optional
        // query parameters, the header, then body and response handling. It reads the fields
        // directly, so it relies on validate having accepted them.
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("PATCH");
        // The {id} placeholder is filled by the PATH parameter named "id" added next, so that name
        // must match the placeholder.
        builder.setPath("/api/flow-actions/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Adds one query parameter per element, all under the same name. For example, elements
        // "id" and "updated" give two fields[flow-action] entries in that order, while an empty
        // array adds none.
        if (fieldsFlowActionEnabled) {
            Arrays.stream(fieldsFlowAction).forEach(p ->
                builder.addParam(new Param(ParamType.QUERY, "fields[flow-action]", p.text))
            );
        }
        // The header name is fixed, and its value comes straight from the Revision setting.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Expects the JSON:API media type rather than plain JSON.
        builder.setResponseType("application/vnd.api+json");
        // Selects the entry in MAPPERS whose identifier matches resultFormat; this must be the
        // same list the dropdown offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
