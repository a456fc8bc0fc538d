/*
 * Builds the settings and the outgoing GET request for one endpoint that lists the flow messages
 * of a flow action identified by an id. Each optional query parameter is a pair: a boolean toggle
 * and a value field. The toggle both shows the value field in the dialog, through a
 * BooleanReference and an Effect, and decides in getRequestParams whether the parameter is sent.
 * validate rejects missing required values. getRequestParams then fills an HttpRequestParams
 * builder with the path, query and header parameters and chooses a response mapper from the static
 * MAPPERS list by the stored resultFormat identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getflowactionmessages;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

// NODE PARAMETERS START
final class GetFlowActionMessagesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required path parameter filling the {id} placeholder. The dialog rejects an empty string,
     * but the default is null, so a node that was never configured still fails in validate rather
     * than sending a request with a blank path segment.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Like the other toggles, it loads as false from settings that lack its key because of
     * loadDefaultIfAbsent, so older settings never start sending a parameter they did not have.
     */
    @Widget(title = "Set Fields[flow Message]", description = "Enable to set the optional field <b>Fields[flow Message]</b>")
    @ValueReference(FieldsFlowMessageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowMessageEnabled = false;

    /**
     * Carries no logic; only its class identity is used, as the shared key between ValueReference
     * on the toggle and the Effect predicate on the value field.
     */
    private static final class FieldsFlowMessageEnabledRef implements BooleanReference {
    }

    /**
     * Each array element becomes its own fields[flow-message] query parameter. The default is a
     * one-element array holding the first allowed value. A custom persistor stores the array as a
     * flat string array under one key instead of one sub-config per element.
     */
    @Widget(title = "Fields[flow Message]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowMessageEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(FieldsFlowMessagePersistor.class)
    FieldsFlowMessage[] fieldsFlowMessage = new FieldsFlowMessage[] { new FieldsFlowMessage(FieldsFlowMessagePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Choice list for every array element. Index 0 is also the default element both for new nodes
     * and for settings loaded without the key, so reordering the list changes that default.
     */
    private static final String[] FIELDS_FLOW_MESSAGE_VALUES = {
        "channel",
        "created",
        "definition",
        "definition.action_buttons",
        "definition.add_info_link",
        "definition.add_opt_out_language",
        "definition.add_org_prefix",
        "definition.add_tracking_params",
        "definition.additional_filters",
        "definition.additional_filters.condition_groups",
        "definition.android_link",
        "definition.badge",
        "definition.badge_options",
        "definition.badge_options.badge_config",
        "definition.badge_options.set_from_property",
        "definition.badge_options.value",
        "definition.bcc_email",
        "definition.body",
        "definition.cc_email",
        "definition.conversion_metric_id",
        "definition.custom_tracking_params",
        "definition.dynamic_image",
        "definition.from_email",
        "definition.from_label",
        "definition.headers",
        "definition.id",
        "definition.image_id",
        "definition.include_contact_card",
        "definition.ios_link",
        "definition.kv_pairs",
        "definition.message_hierarchy",
        "definition.name",
        "definition.on_open",
        "definition.preview_text",
        "definition.push_type",
        "definition.reply_to_email",
        "definition.shorten_links",
        "definition.smart_sending_enabled",
        "definition.sms_quiet_hours_enabled",
        "definition.sound",
        "definition.subject_line",
        "definition.template_id",
        "definition.title",
        "definition.to_emails",
        "definition.transactional",
        "definition.url",
        "definition.vendor_id",
        "definition.video_asset_id",
        "definition.web_url",
        "id",
        "updated"
    };

    /**
     * One row of the array widget, holding a single chosen field name.
     */
    static final class FieldsFlowMessage implements WidgetGroup {

        FieldsFlowMessage() {}

        /**
         * Used by the persistor's load to wrap each stored string; the no-argument constructor
         * leaves text null.
         */
        FieldsFlowMessage(final String text) {
            this.text = text;
        }

        /**
         * Every row draws from the full list and nothing here removes duplicates, so choosing the
         * same value in two rows sends that query parameter twice.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(value = FieldsFlowMessageChoicesProvider.class)
        String text;

        private static final class FieldsFlowMessageChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Arrays.asList gives a fixed-size view backed by the static array, so the dialog
                // sees the same entries in the same order.
                return Arrays.asList(FIELDS_FLOW_MESSAGE_VALUES);
            }
        }
    }

    private static final class FieldsFlowMessagePersistor
            implements NodeParametersPersistor<FieldsFlowMessage[]> {

        /**
         * Evaluated from the outer array at class initialisation, giving "channel".
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_MESSAGE_VALUES[0];

        static final String CONFIG_KEY = "fieldsFlowMessage";

        @Override
        public FieldsFlowMessage[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the default argument yields the one-element array
            // {"channel"}. Otherwise each stored string becomes one element in stored order; for
            // example {"id","updated"} loads as two rows with text "id" and "updated".
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).map(FieldsFlowMessage::new)
                    .toArray(FieldsFlowMessage[]::new);
        }

        @Override
        public void save(final FieldsFlowMessage[] obj, final NodeSettingsWO settings) {
            // Only each element's text is kept, so a row whose text is null is written as a null
            // entry in the array.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single settings key this persistor owns, matching the key used in load
            // and save.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free text sent verbatim as the filter query parameter. Nothing in this class checks its
     * syntax, so a malformed expression only shows up in the server's response.
     */
    @Widget(title = "Filter", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt><br/><tt>name</tt>: <tt>contains</tt>, <tt>ends-with</tt>, <tt>equals</tt>, <tt>starts-with</tt><br/><tt>created</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Sent verbatim as page[cursor]; the value is not checked here.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * The allowed range of 1 to 50 is enforced by the two validation classes below in the dialog;
     * validate does not repeat that check.
     */
    @Widget(title = "Page[size]", description = "Default: 50. Min: 1. Max: 50.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(
        minValidation = PageSizeMinValidation.class,
        maxValidation = PageSizeMaxValidation.class)
    int pageSize = 50;

    /**
     * Lower bound for the page size input.
     */
    private static final class PageSizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    /**
     * Upper bound for the page size input.
     */
    private static final class PageSizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 50;
        }
    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to the first sort option, "created".
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Each sortable field appears twice, plain and with a leading hyphen. The sort field above
     * reads this array even though it is declared later, which works because static fields are
     * initialised before any instance exists.
     */
    private static final String[] SORT_VALUES = {
        "created",
        "-created",
        "id",
        "-id",
        "name",
        "-name",
        "updated",
        "-updated"
    };

    /**
     * Sent as the revision header on every request. Like id, it is required both in the dialog and
     * in validate.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores the identifier of a mapper, not the mapper itself. The default is the identifier of
     * the first entry of MAPPERS after sorting, so it depends on mapper priorities rather than on
     * insertion order.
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
    @ChoicesProvider(GetFlowActionMessagesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by the choices provider, the resultFormat default and getRequestParams, so all three
     * see the same sorted list. It is filled once in the static block below.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec walks each element of the response's data array, using #2 as that
        // element's index, and copies type, id, attributes, relationships and links into cells 0
        // to 4 of rows[index]. For example, a data array of two items gives rows[0] and rows[1],
        // each with five cells that line up in order with the five columns added below.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping(
            "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]"
            ).addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());

        // Raw mapper that returns the response body as a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers contributed from outside this class that are registered for this
        // operation id.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_flow_action_messages"));
        // List.sort is stable, so mappers with equal priority keep their insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetFlowActionMessagesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, not a copy.
            return MAPPERS;
        }
    }

    /**
     * Checks only the three values that are always required. The checks run in field order, so
     * when several values are missing the error names Id first.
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
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder is filled by the PATH parameter added on the next line.
        builder.setPath("/api/flow-actions/{id}/flow-messages");
        builder.addParam(new Param(ParamType.PATH, "id", id));

        // Each row adds its own query parameter under the same name. For example, rows "channel"
        // and "id" add two fields[flow-message] parameters. If the toggle is on but the array is
        // empty, nothing is added.
        if (fieldsFlowMessageEnabled) {
            Arrays.stream(fieldsFlowMessage)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[flow-message]", value.text)));
        }
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // Passes the int directly; the range is not re-checked here.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        // The revision header is added unconditionally, after all query parameters.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // A GET request carries no body. The expected response type is the JSON:API media type.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // The mapper is chosen from the same sorted list that filled the dialog choices, keyed by
        // the stored resultFormat identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        
        return builder.build();
    }
}
// NODE PARAMETERS END
