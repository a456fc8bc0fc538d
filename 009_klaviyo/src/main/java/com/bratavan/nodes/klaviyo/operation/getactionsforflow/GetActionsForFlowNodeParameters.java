/*
 * Holds the settings of a node that turns a flow id and optional query values into one GET
 * request. Dialog widgets write directly into the fields. Each optional value is paired with a
 * boolean that both shows its widget and decides whether getRequestParams sends it. validate
 * rejects a blank id, revision or result format. getRequestParams then builds the path, query
 * parameters, header and response type, and picks a response mapper by identifier from the static
 * MAPPERS list, which the static block fills and sorts before any instance reads it.
 */
package com.bratavan.nodes.klaviyo.operation.getactionsforflow;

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
 * The fields have no access modifier, and validate and getRequestParams read them directly, so a
 * value is whatever the dialog or persistence last stored.
 */
final class GetActionsForFlowNodeParameters implements HttpRequestNodeParameters {
    /**
     * Offers the entries of SORT_VALUES, in array order, as the choices of the sort dropdown.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * One element of the sparse-fieldset array. It wraps a single chosen field name so that the
     * array widget shows one dropdown per element.
     */
    static final class Fields_Flow_Action implements WidgetGroup {
        private static final class Fields_Flow_ActionChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_FLOW_ACTION_VALUES);
            }
        }

        /**
         * Title and description are left empty. The dropdown choices come from
         * FIELDS_FLOW_ACTION_VALUES.
         */
        @Widget(
                title = "",
                description = ""
        )
        @ChoicesProvider(Fields_Flow_ActionChoicesProvider.class)
        String text;

        Fields_Flow_Action() {
        }

        /**
         * Used by the persistor on load and by the field default to wrap a stored string.
         */
        Fields_Flow_Action(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the array as a flat string array under one key and rebuilds the wrapper objects on
     * load. It is static and nested, so reading the outer value array waits until this class
     * initializes.
     */
    private static final class Fields_Flow_ActionPersistor implements NodeParametersPersistor<Fields_Flow_Action[]> {
        /**
         * The default element is the first allowed field name, "created".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_ACTION_VALUES[0];

        static final String CONFIG_KEY = "fieldsFlowAction";

        @Override
        public Fields_Flow_Action[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key yields a one-element array holding the default, so settings without
            // this key load as ["created"] rather than as an empty array. Each stored string
            // becomes one wrapper, in the same order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Flow_Action::new)
                    .toArray(Fields_Flow_Action[]::new);
        }

        @Override
        public void save(Fields_Flow_Action[] obj, NodeSettingsWO settings) {
            // Unwraps each element to its text in order, so the saved array has exactly as many
            // entries as the widget shows.
            final var stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings key this persistor writes, so the framework can map the
            // field to its stored path.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Required path value. The widget flags empty input, and validate repeats the null-or-empty
     * check because the field starts as null.
     */
    @Widget(
            title = "Id",
            description = "\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation =
            TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;


    /**
     * Marker reference that lets the Effect on fieldsFlowAction read the checkbox below.
     */
    private static final class FieldsFlowActionEnabledRef implements BooleanReference {
    }

    /**
     * Gates the array. When false, the array widget is hidden and no fields[flow-action] parameter
     * is sent, although the array keeps its elements.
     */
    @Widget(
            title = "Set Fields[flow Action]",
            description = "Enable to set the optional field <b>Fields[flow Action]</b>"
    )
    @ValueReference(FieldsFlowActionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowActionEnabled = false;

    /**
     * Defaults to one element holding "created". Each element becomes its own query parameter, so
     * two elements produce two fields[flow-action] entries.
     */
    @Widget(
            title = "Fields[flow Action]",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                    """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowActionEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Flow_ActionPersistor.class)
    Fields_Flow_Action[] fieldsFlowAction = {
            new Fields_Flow_Action(Fields_Flow_ActionPersistor.DEFAULT_ELEMENT_VALUE)};
    /**
     * Allowed sparse-field names, given as dotted paths into nested attributes. The order here is
     * the dropdown order, and the first entry is the persistor's default element.
     */
    private static final String[] FIELDS_FLOW_ACTION_VALUES =
            {"created", "definition", "definition.data", "definition.data.action_output_filter",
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
                    "definition.data.main_action", "definition.data.main_action.data",
                    "definition.data.main_action.data.message", "definition.data.main_action.data.message.action_buttons",
                    "definition.data.main_action.data.message.add_info_link",
                    "definition.data.main_action.data.message.add_opt_out_language",
                    "definition.data.main_action.data.message.add_org_prefix",
                    "definition.data.main_action.data.message.add_tracking_params",
                    "definition.data.main_action.data.message.additional_filters",
                    "definition.data.main_action.data.message.additional_filters.condition_groups",
                    "definition.data.main_action.data.message.android_link", "definition.data.main_action.data.message.badge",
                    "definition.data.main_action.data.message.badge_options",
                    "definition.data.main_action.data.message.badge_options.badge_config",
                    "definition.data.main_action.data.message.badge_options.set_from_property",
                    "definition.data.main_action.data.message.badge_options.value",
                    "definition.data.main_action.data.message.bcc_email", "definition.data.main_action.data.message.body",
                    "definition.data.main_action.data.message.cc_email",
                    "definition.data.main_action.data.message.conversion_metric_id",
                    "definition.data.main_action.data.message.custom_tracking_params",
                    "definition.data.main_action.data.message.dynamic_image",
                    "definition.data.main_action.data.message.from_email",
                    "definition.data.main_action.data.message.from_label", "definition.data.main_action.data.message.id",
                    "definition.data.main_action.data.message.image_id",
                    "definition.data.main_action.data.message.include_contact_card",
                    "definition.data.main_action.data.message.ios_link", "definition.data.main_action.data.message.kv_pairs",
                    "definition.data.main_action.data.message.message_hierarchy",
                    "definition.data.main_action.data.message.name", "definition.data.main_action.data.message.on_open",
                    "definition.data.main_action.data.message.preview_text",
                    "definition.data.main_action.data.message.push_type",
                    "definition.data.main_action.data.message.reply_to_email",
                    "definition.data.main_action.data.message.shorten_links",
                    "definition.data.main_action.data.message.smart_sending_enabled",
                    "definition.data.main_action.data.message.sms_quiet_hours_enabled",
                    "definition.data.main_action.data.message.sound", "definition.data.main_action.data.message.subject_line",
                    "definition.data.main_action.data.message.template_id", "definition.data.main_action.data.message.title",
                    "definition.data.main_action.data.message.transactional",
                    "definition.data.main_action.data.message.vendor_id",
                    "definition.data.main_action.data.message.video_asset_id",
                    "definition.data.main_action.data.message.web_url", "definition.data.main_action.data.status",
                    "definition.data.main_action.id", "definition.data.main_action.links",
                    "definition.data.main_action.links.next", "definition.data.main_action.temporary_id",
                    "definition.data.main_action.type", "definition.data.message", "definition.data.message.action_buttons",
                    "definition.data.message.add_info_link", "definition.data.message.add_opt_out_language",
                    "definition.data.message.add_org_prefix", "definition.data.message.add_tracking_params",
                    "definition.data.message.additional_filters", "definition.data.message.additional_filters.condition_groups",
                    "definition.data.message.android_link", "definition.data.message.badge",
                    "definition.data.message.badge_options", "definition.data.message.badge_options.badge_config",
                    "definition.data.message.badge_options.set_from_property", "definition.data.message.badge_options.value",
                    "definition.data.message.bcc_email", "definition.data.message.body", "definition.data.message.cc_email",
                    "definition.data.message.conversion_metric_id", "definition.data.message.custom_tracking_params",
                    "definition.data.message.dynamic_image", "definition.data.message.from_email",
                    "definition.data.message.from_label", "definition.data.message.headers", "definition.data.message.id",
                    "definition.data.message.image_id", "definition.data.message.include_contact_card",
                    "definition.data.message.ios_link", "definition.data.message.kv_pairs",
                    "definition.data.message.message_hierarchy", "definition.data.message.name",
                    "definition.data.message.on_open", "definition.data.message.preview_text",
                    "definition.data.message.push_type", "definition.data.message.reply_to_email",
                    "definition.data.message.shorten_links", "definition.data.message.smart_sending_enabled",
                    "definition.data.message.sms_quiet_hours_enabled", "definition.data.message.sound",
                    "definition.data.message.subject_line", "definition.data.message.template_id",
                    "definition.data.message.title", "definition.data.message.to_emails",
                    "definition.data.message.transactional", "definition.data.message.url", "definition.data.message.vendor_id",
                    "definition.data.message.video_asset_id", "definition.data.message.web_url", "definition.data.name",
                    "definition.data.on_execution", "definition.data.profile_filter",
                    "definition.data.profile_filter.condition_groups", "definition.data.profile_operations",
                    "definition.data.secondary_value", "definition.data.service_configuration",
                    "definition.data.service_configuration.event_key", "definition.data.service_configuration.event_payload",
                    "definition.data.service_configuration.report_id",
                    "definition.data.service_configuration.service_method_type",
                    "definition.data.service_configuration.tracking_company_id", "definition.data.status",
                    "definition.data.target_days", "definition.data.target_time", "definition.data.timezone",
                    "definition.data.trigger_filter", "definition.data.trigger_filter.condition_groups",
                    "definition.data.trigger_id", "definition.data.trigger_subtype", "definition.data.trigger_type",
                    "definition.data.unit", "definition.data.value", "definition.id", "definition.links",
                    "definition.links.next", "definition.links.next_if_false", "definition.links.next_if_true",
                    "definition.temporary_id", "definition.type", "id", "updated"};

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Checkbox gating the free-text filter. While it is false, the filter is neither shown nor
     * sent.
     */
    @Widget(
            title = "Set Filter",
            description = "Enable to set the optional field <b>Filter</b>"
    )
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    /**
     * Sent as a single filter query value exactly as typed. The description lists the fields and
     * operators that may be used.
     */
    @Widget(
            title = "Filter",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt><br/><tt>action_type</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>created</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>
                    """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;


    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Checkbox gating page[cursor]. The cursor itself is free text and starts as null.
     */
    @Widget(
            title = "Set Page[cursor]",
            description = "Enable to set the optional field <b>Page[cursor]</b>"
    )
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    @Widget(
            title = "Page[cursor]",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
                    """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;


    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * Checkbox gating page[size]. While it is false, the stored size is kept but not sent.
     */
    @Widget(
            title = "Set Page[size]",
            description = "Enable to set the optional field <b>Page[size]</b>"
    )
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    /**
     * Lower bound for page size. The validation works in doubles, so the int field is checked
     * against 1.0.
     */
    private static final class Page_SizeMinValidation
            extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1.0;
        }
    }

    /**
     * Upper bound of 50, equal to the field default, so the default always lies inside the allowed
     * range.
     */
    private static final class Page_SizeMaxValidation
            extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 50.0;
        }
    }

    /**
     * The range of 1 to 50 is enforced by the two widget validations. getRequestParams sends the
     * int unchanged whenever pageSize is enabled.
     */
    @Widget(
            title = "Page[size]",
            description = """
                    Default: 50. Min: 1. Max: 50.
                    """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 50;


    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Checkbox gating sort. The selected value keeps its setting even while hidden.
     */
    @Widget(
            title = "Set Sort",
            description = "Enable to set the optional field <b>Sort</b>"
    )
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    /**
     * Defaults to the first choice, "action_type". This instance initializer can read SORT_VALUES,
     * although it is declared below, because static fields are set before any instance exists.
     */
    @Widget(
            title = "Sort",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
                    """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];
    /**
     * Each of the five sortable fields appears twice, plain and with a leading "-", giving ten
     * choices.
     */
    private static final String[] SORT_VALUES =
            {"action_type", "-action_type", "created", "-created", "id", "-id", "status", "-status", "updated",
                    "-updated"};

    /**
     * Always sent as the revision header, never as a query value. validate rejects null or empty.
     */
    @Widget(
            title = "Revision",
            description = """
                    API endpoint revision (format: YYYY-MM-DD[.suffix])
                    """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation =
            TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of the chosen mapper, not the mapper itself. The default is the
     * identifier of MAPPERS entry 0 after the priority sort, which is the table mapper only if no
     * extension mapper sorts ahead of it.
     */
    @Widget(
            title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    \t<li><b>Type:</b> </li>
                    \t<li><b>Id:</b> </li>
                    \t<li><b>Attributes:</b> </li>
                    \t<li><b>Relationships:</b> </li>
                    \t<li><b>Links:</b> </li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    \t<li><b>body:</b> Response body</li>
                    \t<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetActionsForFlowNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Static list of every mapper this node offers. It is filled once by the static block below,
     * then read by the result-format choices, the resultFormat default and getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // A Jolt shift spec turns each element of the response's data array into one row. [#2]
        // takes the row index from the element's position in data, and type, id, attributes,
        // relationships and links fill cells 0 to 4. For example, data[1].id lands in rows[1][1],
        // the Id cell of the second row. The five body columns below must stay in the same order
        // as these cell indices.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("""
                        [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","relationships":"rows[#2][3]","links":"rows[#2][4]"}}}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // Second built-in choice: the simple mapper, built with the body included.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends whatever mappers ExtensionResponseMapper returns for this operation id; this may
        // add none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_actions_for_flow"));
        // Sorts by ascending priority, so insertion order does not fix the dropdown order or the
        // default. List.sort is stable, so mappers with equal priority keep their insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Supplies the shared MAPPERS list to the result-format dropdown.
     */
    private static final class GetActionsForFlowNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks run in field order, so only the first missing value is reported. Optional values are
     * not checked here.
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
    public HttpRequestParams getRequestParams() {
        // Builds a fresh request description from the current field values on every call.
        var httpRequestParamsBuilder = new HttpRequestParams.Builder();
        httpRequestParamsBuilder.setMethod("GET");
        // The {id} placeholder matches the name of the PATH parameter added next.
        httpRequestParamsBuilder.setPath("/api/flows/{id}/flow-actions");

        httpRequestParamsBuilder
                .addParam(
                        new Param(
                                ParamType.PATH,
                                "id",
                                id
                        )
                );

        // Sent only when enabled, one parameter per element in array order. For example, [created,
        // id] gives two fields[flow-action] parameters, created first and then id.
        if (fieldsFlowActionEnabled) {

            Arrays.stream(fieldsFlowAction)
                    .forEach(value -> {
                        httpRequestParamsBuilder
                                .addParam(
                                        new Param(
                                                ParamType.QUERY,
                                                "fields[flow-action]",
                                                value.text
                                        )
                                );
                    });
        }

        // Filter, cursor, size and sort follow the same rule: one query parameter each, added only
        // when its checkbox is set.
        if (filterEnabled) {

            httpRequestParamsBuilder
                    .addParam(
                            new Param(
                                    ParamType.QUERY,
                                    "filter",
                                    filter
                            )
                    );
        }

        if (pageCursorEnabled) {

            httpRequestParamsBuilder
                    .addParam(
                            new Param(
                                    ParamType.QUERY,
                                    "page[cursor]",
                                    pageCursor
                            )
                    );
        }

        // Unlike the other values, pageSize is passed as an int rather than as a string.
        if (pageSizeEnabled) {

            httpRequestParamsBuilder
                    .addParam(
                            new Param(
                                    ParamType.QUERY,
                                    "page[size]",
                                    pageSize
                            )
                    );
        }

        if (sortEnabled) {

            httpRequestParamsBuilder
                    .addParam(
                            new Param(
                                    ParamType.QUERY,
                                    "sort",
                                    sort
                            )
                    );
        }

        // Added on every call, regardless of any checkbox.
        httpRequestParamsBuilder
                .addParam(
                        new Param(
                                ParamType.HEADER,
                                "revision",
                                revision
                        )
                );

        // A GET request here carries no body.
        httpRequestParamsBuilder.setBodyType(BodyType.NONE);

        // Declares the JSON:API media type as the expected response type.
        httpRequestParamsBuilder.setResponseType("application/vnd.api+json");

        // Selects the mapper from MAPPERS whose identifier matches resultFormat. validate, when
        // run before this, has already rejected an empty value.
        httpRequestParamsBuilder.pickResponseMapper(MAPPERS, resultFormat);

        return httpRequestParamsBuilder.build();
    }
}
