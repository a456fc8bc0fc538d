/*
 * Defines the settings of a KNIME node that sends a GET request for the messages of one campaign,
 * identified by a path id, and describes how the reply becomes a table. A required id and
 * revision, five optional multi-value query groups and a result format choice are shown as dialog
 * widgets. Each multi-value group is a toggle plus an array of single-string rows, stored through
 * its own persistor as a flat string array. Before execution, validate() checks the required
 * values, and getRequestParams() turns the current field values into path, query and header
 * parameters. getRequestParams() also picks one mapper from the priority-sorted MAPPERS list by
 * the stored result format identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getmessagesforcampaign;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * This class contains user settings for the KNIME node.
 */
final class GetMessagesForCampaignNodeParameters implements HttpRequestNodeParameters {
    /**
     * Starts as null, so a fresh node fails validate() until the user enters a value; the widget's
     * non-empty check only covers what is typed in the dialog. The value fills the {id}
     * placeholder of the request path.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Gates both the visibility of the array widget below and whether its values reach the
     * request; when false, the array is still saved but ignored.
     */
    @Widget(title = "Set Fields[campaign Message]", description = "Enable to set the optional field <b>Fields[campaign Message]</b>")
    @ValueReference(FieldsCampaignMessageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignMessageEnabled = false;

    private static final class FieldsCampaignMessageEnabledRef implements BooleanReference {
    }

    /**
     * Each element becomes one repeated "fields[campaign-message]" query parameter; the default
     * holds a single row with the first allowed value, which matches what the persistor loads when
     * the key is absent.
     */
    @Widget(title = "Fields[campaign Message]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignMessageEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Campaign_MessagePersistor.class)
    Fields_Campaign_Message[] fieldsCampaignMessage = {
            new Fields_Campaign_Message(Fields_Campaign_MessagePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * The choices offered for each row; the order matters because index 0 ("created_at") is the
     * default element value for new nodes and missing settings.
     */
    private static final String[] FIELDS_CAMPAIGN_MESSAGE_VALUES = { "created_at", "definition", "definition.channel",
            "definition.content", "definition.content.action_buttons", "definition.content.bcc_email",
            "definition.content.body", "definition.content.cc_email", "definition.content.dynamic_image",
            "definition.content.from_email", "definition.content.from_label", "definition.content.media_url",
            "definition.content.preview_text", "definition.content.reply_to_email", "definition.content.subject",
            "definition.content.title", "definition.kv_pairs", "definition.label", "definition.notification_type",
            "definition.options", "definition.options.badge", "definition.options.badge.badge_options",
            "definition.options.badge.badge_options.badge_config",
            "definition.options.badge.badge_options.set_from_property", "definition.options.badge.badge_options.value",
            "definition.options.badge.display", "definition.options.on_open",
            "definition.options.on_open.android_deep_link", "definition.options.on_open.ios_deep_link",
            "definition.options.on_open.type", "definition.options.on_open.web_url", "definition.options.play_sound",
            "definition.render_options", "definition.render_options.add_info_link",
            "definition.render_options.add_opt_out_language", "definition.render_options.add_org_prefix",
            "definition.render_options.shorten_links", "id", "send_times", "updated_at" };

    /**
     * Wraps one chosen string so the array widget can render each entry as its own row with a
     * dropdown.
     */
    static final class Fields_Campaign_Message implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Campaign_MessageChoicesProvider.class)
        String text;

        /**
         * Returns a fixed-size list view over the shared array, so the dropdown offers exactly
         * these values regardless of the node's input.
         */
        private static final class Fields_Campaign_MessageChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_CAMPAIGN_MESSAGE_VALUES);
            }
        }

        /**
         * Leaves text null; the array defaults and the persistor always use the one-argument
         * constructor instead.
         */
        Fields_Campaign_Message() {
        }

        Fields_Campaign_Message(String text) {
            this.text = text;
        }
    }

    /**
     * Stores the array as a plain string array under one key instead of nested per-row settings,
     * which keeps the saved form simple and lets load() rebuild the rows one to one.
     */
    private static final class Fields_Campaign_MessagePersistor
            implements NodeParametersPersistor<Fields_Campaign_Message[]> {
        /**
         * Evaluated from the outer class's static array, so reordering
         * FIELDS_CAMPAIGN_MESSAGE_VALUES changes both the field default and the load fallback.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_MESSAGE_VALUES[0];

        static final String CONFIG_KEY = "fieldsCampaignMessage";

        /**
         * If the key is missing, the fallback yields one row with the default value; a stored
         * empty array instead loads as zero rows, which then adds no query parameters even when
         * the toggle is on.
         */
        @Override
        public Fields_Campaign_Message[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                    .map(Fields_Campaign_Message::new).toArray(Fields_Campaign_Message[]::new);
        }

        /**
         * Writes each row's text in order, so a reload restores the same rows in the same
         * sequence.
         */
        @Override
        public void save(Fields_Campaign_Message[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single key this persistor owns so the framework can link the setting path to
         * this field.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Same toggle pattern as above, here controlling the "fields[campaign]" query group.
     */
    @Widget(title = "Set Fields[campaign]", description = "Enable to set the optional field <b>Fields[campaign]</b>")
    @ValueReference(FieldsCampaignEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignEnabled = false;

    private static final class FieldsCampaignEnabledRef implements BooleanReference {
    }

    /**
     * When shown and enabled, each row adds one "fields[campaign]" parameter, e.g. rows "name" and
     * "status" give two parameters with that same name.
     */
    @Widget(title = "Fields[campaign]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_CampaignPersistor.class)
    Fields_Campaign[] fieldsCampaign = { new Fields_Campaign(Fields_CampaignPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Index 0 ("archived") becomes the default row for new and absent settings.
     */
    private static final String[] FIELDS_CAMPAIGN_VALUES = { "archived", "audiences", "audiences.excluded",
            "audiences.included", "created_at", "id", "name", "scheduled_at", "send_options",
            "send_options.use_smart_sending", "send_strategy", "send_strategy.date", "send_strategy.datetime",
            "send_strategy.method", "send_strategy.options", "send_strategy.options.is_local",
            "send_strategy.options.send_past_recipients_immediately", "send_strategy.throttle_percentage", "send_time",
            "status", "tracking_options", "tracking_options.add_tracking_params",
            "tracking_options.custom_tracking_params", "tracking_options.is_tracking_clicks",
            "tracking_options.is_tracking_opens", "updated_at" };

    static final class Fields_Campaign implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_CampaignChoicesProvider.class)
        String text;

        private static final class Fields_CampaignChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_CAMPAIGN_VALUES);
            }
        }

        Fields_Campaign() {
        }

        Fields_Campaign(String text) {
            this.text = text;
        }
    }

    /**
     * Mirrors the campaign-message persistor: one string array under "fieldsCampaign", falling
     * back to a single default row when absent.
     */
    private static final class Fields_CampaignPersistor implements NodeParametersPersistor<Fields_Campaign[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_VALUES[0];

        static final String CONFIG_KEY = "fieldsCampaign";

        @Override
        public Fields_Campaign[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                    .map(Fields_Campaign::new).toArray(Fields_Campaign[]::new);
        }

        @Override
        public void save(Fields_Campaign[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Toggle for the "fields[image]" query group; its array keeps its rows while hidden.
     */
    @Widget(title = "Set Fields[image]", description = "Enable to set the optional field <b>Fields[image]</b>")
    @ValueReference(FieldsImageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsImageEnabled = false;

    private static final class FieldsImageEnabledRef implements BooleanReference {
    }

    /**
     * For example, rows "name" and "size" with the toggle on produce two "fields[image]" query
     * parameters, name then size.
     */
    @Widget(title = "Fields[image]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsImageEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ImagePersistor.class)
    Fields_Image[] fieldsImage = { new Fields_Image(Fields_ImagePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * "format" at index 0 is the default row.
     */
    private static final String[] FIELDS_IMAGE_VALUES = { "format", "hidden", "id", "image_url", "name", "size",
            "updated_at" };

    static final class Fields_Image implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ImageChoicesProvider.class)
        String text;

        private static final class Fields_ImageChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_IMAGE_VALUES);
            }
        }

        Fields_Image() {
        }

        Fields_Image(String text) {
            this.text = text;
        }
    }

    /**
     * Same load and save scheme as the other persistors, keyed by "fieldsImage".
     */
    private static final class Fields_ImagePersistor implements NodeParametersPersistor<Fields_Image[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_IMAGE_VALUES[0];

        static final String CONFIG_KEY = "fieldsImage";

        @Override
        public Fields_Image[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                    .map(Fields_Image::new).toArray(Fields_Image[]::new);
        }

        @Override
        public void save(Fields_Image[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Toggle for the "fields[template]" query group.
     */
    @Widget(title = "Set Fields[template]", description = "Enable to set the optional field <b>Fields[template]</b>")
    @ValueReference(FieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateEnabled = false;

    private static final class FieldsTemplateEnabledRef implements BooleanReference {
    }

    /**
     * Each row contributes one "fields[template]" query parameter in row order.
     */
    @Widget(title = "Fields[template]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTemplateEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_TemplatePersistor.class)
    Fields_Template[] fieldsTemplate = { new Fields_Template(Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * "amp" at index 0 is the default row.
     */
    private static final String[] FIELDS_TEMPLATE_VALUES = { "amp", "created", "editor_type", "html", "id", "name",
            "text", "updated" };

    static final class Fields_Template implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TemplateChoicesProvider.class)
        String text;

        private static final class Fields_TemplateChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_TEMPLATE_VALUES);
            }
        }

        Fields_Template() {
        }

        Fields_Template(String text) {
            this.text = text;
        }
    }

    /**
     * Same load and save scheme, keyed by "fieldsTemplate".
     */
    private static final class Fields_TemplatePersistor implements NodeParametersPersistor<Fields_Template[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TEMPLATE_VALUES[0];

        static final String CONFIG_KEY = "fieldsTemplate";

        @Override
        public Fields_Template[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                    .map(Fields_Template::new).toArray(Fields_Template[]::new);
        }

        @Override
        public void save(Fields_Template[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Toggle for the "include" query group.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Each row adds one "include" query parameter naming a related resource type.
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Index 0 ("campaign") is the default row, so enabling the toggle without edits sends
     * include=campaign.
     */
    private static final String[] INCLUDE_VALUES = { "campaign", "image", "template" };

    static final class Include implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include() {
        }

        Include(String text) {
            this.text = text;
        }
    }

    /**
     * Same load and save scheme, keyed by "include".
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                    .map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Sent as a "revision" request header, not as a query parameter; validate() rejects null or
     * empty values.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one entry in MAPPERS; the default is the identifier of the first
     * mapper after sorting by priority.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The message ID</li>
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
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(GetMessagesForCampaignNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = GetMessagesForCampaignNodeParameters.MAPPERS.get(0).identifier();

    /**
     * Built once in the static block below and shared by the default resultFormat, the choices
     * provider and getRequestParams().
     */
    private static final List<ResponseMapper> MAPPERS;

    static {
        // Filled before any instance exists, so the resultFormat initializer can safely read index
        // 0.
        MAPPERS = new ArrayList<>();

        // The shift spec takes each element of the response's "data" array and puts its type, id,
        // attributes, relationships and links into positions 0 to 4 of a row whose index is that
        // element's position, matching the five body columns declared next in the same order.
        ResponseMapper tableMapper = new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build();
        // Added first, but its final position depends on the sort below.
        MAPPERS.add(tableMapper);

        // Alternative mapper that keeps the response body whole instead of splitting it into
        // columns.
        ResponseMapper simpleMapper = new SimpleResponseMapper.Builder().withBody().build();
        MAPPERS.add(simpleMapper);

        // Appends any further mappers registered for this operation id, so the choice list can
        // grow beyond the two built here.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_messages_for_campaign"));

        // Ascending sort on priority decides both the order of choices and which mapper becomes
        // the default, so an added mapper with a lower priority value would take over the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Supplies the shared MAPPERS list to the result format dropdown.
     */
    private static final class GetMessagesForCampaignNodeParametersResponseMapperChoicesProvider
            extends ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks the three required values in order id, revision, result format, so only the first
     * missing one is reported; a value made only of spaces passes because only null and empty are
     * rejected.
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

    /**
     * Builds the request from the current field values; it does not call validate(), so callers
     * are expected to validate first.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder here is filled from the PATH parameter named "id" added next.
        builder.setPath("/api/campaigns/{id}/campaign-messages");

        // Passed as is; a null id is not rejected here, only in validate().
        builder.addParam(new Param(ParamType.PATH, "id", id));

        // Each enabled group adds one parameter per row with the same name, keeping row order;
        // disabled groups add nothing even if their arrays have rows.
        if (fieldsCampaignMessageEnabled) {
            Arrays.stream(fieldsCampaignMessage).forEach(
                    value -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign-message]", value.text)));
        }

        if (fieldsCampaignEnabled) {
            Arrays.stream(fieldsCampaign)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign]", value.text)));
        }

        if (fieldsImageEnabled) {
            Arrays.stream(fieldsImage)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[image]", value.text)));
        }

        if (fieldsTemplateEnabled) {
            Arrays.stream(fieldsTemplate)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[template]", value.text)));
        }

        if (includeEnabled) {
            Arrays.stream(include).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }

        // Added after the query parameters; the header carries the revision string unchanged.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // No request body is sent for this GET request.
        builder.setBodyType(BodyType.NONE);
        // Declares the expected response media type for the mapping step.
        builder.setResponseType("application/vnd.api+json");

        // Passes the whole mapper list with the stored identifier; which mapper applies depends on
        // resultFormat matching one of their identifiers.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
