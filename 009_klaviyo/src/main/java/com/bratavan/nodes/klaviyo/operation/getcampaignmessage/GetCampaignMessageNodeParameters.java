/*
 * Defines the settings for a node that fetches one campaign message by ID with an HTTP GET, along
 * with how those settings are stored and turned into a request. Five optional multi-value lists
 * each pair a boolean toggle with an array of one-string elements. Four of the lists select sparse
 * fields and one selects included relationships. Each list has a nested persistor that stores its
 * strings under their own key, and a choices provider that limits every element to a fixed value
 * array. validate checks the three required strings, and getRequestParams builds path, query and
 * header parameters from the fields, adding list values only when their toggle is on. The static
 * MAPPERS list is filled and sorted once at class load, and it supplies both the result-format
 * choices and the mapper used on the response.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignmessage;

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
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Each annotated field is one dialog control and one stored setting. validate and getRequestParams
 * read the fields directly, so a new instance behaves as configured by the initializers written
 * here.
 */
final class GetCampaignMessageNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the Include array as a plain string array under a single key. Only each element's
     * text is saved and restored, in array order.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        /**
         * Reading INCLUDE_VALUES here starts the outer class's static initialization if it has not
         * yet run. The outer static initializers never touch this class, so the array is always
         * set first and this value is "campaign".
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];
        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is missing, the fallback gives a one-element array holding the default,
            // for example [campaign]. A stored empty array loads as zero elements, not as the
            // default.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Include::new)
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // The texts are collected in element order, and a null text stays null in the
            // resulting array.
            final var stringArray = Arrays.stream(obj) // NOSONAR
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // This single path of one key tells the framework which stored setting this field
            // occupies.
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * One row of the Include array widget; the row holds only the chosen string.
     */
    static final class Include implements WidgetGroup {

        /**
         * The no-argument form leaves text null until it is set.
         */
        Include() {
        }

        /**
         * Used by the persistor and by the field initializer to wrap one stored string.
         */
        Include(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "") // NOSONAR
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) { // NOSONAR
                // Returns the same list on every call, whatever the context. The list is a
                // fixed-size view over INCLUDE_VALUES, so the choices keep that array's order.
                return Arrays.asList(INCLUDE_VALUES);
            }

        }

    }

    /**
     * Same scheme as IncludePersistor, but under the fieldsTemplate key. A missing key loads one
     * element, "amp".
     */
    private static final class Fields_TemplatePersistor implements NodeParametersPersistor<Fields_Template[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TEMPLATE_VALUES[0];
        static final String CONFIG_KEY = "fieldsTemplate";

        @Override
        public Fields_Template[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Template::new)
                    .toArray(Fields_Template[]::new);
        }

        @Override
        public void save(final Fields_Template[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj) // NOSONAR
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * Row type for the template field list, holding one string limited to FIELDS_TEMPLATE_VALUES.
     */
    static final class Fields_Template implements WidgetGroup {

        Fields_Template() {
        }

        Fields_Template(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "") // NOSONAR
        @ChoicesProvider(Fields_TemplateChoicesProvider.class)
        String text;

        private static final class Fields_TemplateChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) { // NOSONAR
                return Arrays.asList(FIELDS_TEMPLATE_VALUES);
            }

        }

    }

    /**
     * Same scheme as IncludePersistor, but under the fieldsImage key. A missing key loads one
     * element, "format".
     */
    private static final class Fields_ImagePersistor implements NodeParametersPersistor<Fields_Image[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_IMAGE_VALUES[0];
        static final String CONFIG_KEY = "fieldsImage";

        @Override
        public Fields_Image[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Image::new)
                    .toArray(Fields_Image[]::new);
        }

        @Override
        public void save(final Fields_Image[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj) // NOSONAR
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * Row type for the image field list, holding one string limited to FIELDS_IMAGE_VALUES.
     */
    static final class Fields_Image implements WidgetGroup {

        Fields_Image() {
        }

        Fields_Image(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "") // NOSONAR
        @ChoicesProvider(Fields_ImageChoicesProvider.class)
        String text;

        private static final class Fields_ImageChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) { // NOSONAR
                return Arrays.asList(FIELDS_IMAGE_VALUES);
            }

        }

    }

    /**
     * Same scheme as IncludePersistor, but under the fieldsCampaignMessage key. A missing key
     * loads one element, "created_at".
     */
    private static final class Fields_Campaign_MessagePersistor
            implements
                NodeParametersPersistor<Fields_Campaign_Message[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_MESSAGE_VALUES[0];
        static final String CONFIG_KEY = "fieldsCampaignMessage";

        @Override
        public Fields_Campaign_Message[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Campaign_Message::new)
                    .toArray(Fields_Campaign_Message[]::new);
        }

        @Override
        public void save(final Fields_Campaign_Message[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj) // NOSONAR
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * Row type for the campaign-message field list, holding one string limited to
     * FIELDS_CAMPAIGN_MESSAGE_VALUES.
     */
    static final class Fields_Campaign_Message implements WidgetGroup {

        Fields_Campaign_Message() {
        }

        Fields_Campaign_Message(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "") // NOSONAR
        @ChoicesProvider(Fields_Campaign_MessageChoicesProvider.class)
        String text;

        private static final class Fields_Campaign_MessageChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) { // NOSONAR
                return Arrays.asList(FIELDS_CAMPAIGN_MESSAGE_VALUES);
            }

        }

    }

    /**
     * Same scheme as IncludePersistor, but under the fieldsCampaign key. A missing key loads one
     * element, "archived".
     */
    private static final class Fields_CampaignPersistor implements NodeParametersPersistor<Fields_Campaign[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_VALUES[0];
        static final String CONFIG_KEY = "fieldsCampaign";

        @Override
        public Fields_Campaign[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Campaign::new)
                    .toArray(Fields_Campaign[]::new);
        }

        @Override
        public void save(final Fields_Campaign[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj) // NOSONAR
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * Row type for the campaign field list, holding one string limited to FIELDS_CAMPAIGN_VALUES.
     */
    static final class Fields_Campaign implements WidgetGroup {

        Fields_Campaign() {
        }

        Fields_Campaign(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "") // NOSONAR
        @ChoicesProvider(Fields_CampaignChoicesProvider.class)
        String text;

        private static final class Fields_CampaignChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) { // NOSONAR
                return Arrays.asList(FIELDS_CAMPAIGN_VALUES);
            }

        }

    }

    /**
     * Starts as null, so validate fails until a value is entered. The non-empty check on the text
     * widget applies in the dialog, while validate separately rejects both null and empty values.
     */
    @Widget(title = "Id", description = "The message ID to be retrieved\n") // NOSONAR
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Read twice: by the SHOW effect on fieldsCampaignMessage and by getRequestParams, which sends
     * the list only while this is true.
     */
    @Widget(title = "Set Fields[campaign Message]", // NOSONAR
            description = "Enable to set the optional field <b>Fields[campaign Message]</b>")
    @ValueReference(FieldsCampaignMessageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignMessageEnabled = false;

    /**
     * Marker type that links the toggle to the effect predicate.
     */
    private static final class FieldsCampaignMessageEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while its toggle is on. Its values are still kept and saved when the toggle is
     * off, but the request ignores them then. It starts as one element equal to the first allowed
     * value.
     */
    @Widget(title = "Fields[campaign Message]", // NOSONAR
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignMessageEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Campaign_MessagePersistor.class)
    Fields_Campaign_Message[] fieldsCampaignMessage = {
            new Fields_Campaign_Message(Fields_Campaign_MessagePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed values for each campaign-message row. Element 0 is the default both for a fresh
     * array and for settings that lack the key, so reordering this array changes that default.
     */
    private static final String[] FIELDS_CAMPAIGN_MESSAGE_VALUES = {"created_at", "definition", "definition.channel", // NOSONAR
            "definition.content", "definition.content.action_buttons", "definition.content.bcc_email",
            "definition.content.body", "definition.content.cc_email", "definition.content.dynamic_image",
            "definition.content.from_email", "definition.content.from_label", "definition.content.media_url",
            "definition.content.preview_text", "definition.content.reply_to_email",
            "definition.content.subject", "definition.content.title", "definition.kv_pairs",
            "definition.label", "definition.notification_type", "definition.options",
            "definition.options.badge", "definition.options.badge.badge_options",
            "definition.options.badge.badge_options.badge_config",
            "definition.options.badge.badge_options.set_from_property",
            "definition.options.badge.badge_options.value", "definition.options.badge.display",
            "definition.options.on_open", "definition.options.on_open.android_deep_link",
            "definition.options.on_open.ios_deep_link", "definition.options.on_open.type",
            "definition.options.on_open.web_url", "definition.options.play_sound",
            "definition.render_options", "definition.render_options.add_info_link",
            "definition.render_options.add_opt_out_language", "definition.render_options.add_org_prefix",
            "definition.render_options.shorten_links", "id", "send_times", "updated_at"};

    /**
     * Controls both the visibility of fieldsCampaign and whether its values reach the request.
     */
    @Widget(title = "Set Fields[campaign]", description = "Enable to set the optional field <b>Fields[campaign]</b>") // NOSONAR
    @ValueReference(FieldsCampaignEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCampaignEnabled = false;

    private static final class FieldsCampaignEnabledRef implements BooleanReference {
    }

    /**
     * Visible only while fieldsCampaignEnabled is true, and starts with the single element
     * "archived".
     */
    @Widget(title = "Fields[campaign]", // NOSONAR
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCampaignEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_CampaignPersistor.class)
    Fields_Campaign[] fieldsCampaign = {new Fields_Campaign(Fields_CampaignPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed values for each campaign row; element 0 serves as the default element.
     */
    private static final String[] FIELDS_CAMPAIGN_VALUES = {"archived", "audiences", "audiences.excluded", // NOSONAR
            "audiences.included", "created_at", "id", "name", "scheduled_at", "send_options",
            "send_options.use_smart_sending", "send_strategy", "send_strategy.date", "send_strategy.datetime",
            "send_strategy.method", "send_strategy.options", "send_strategy.options.is_local",
            "send_strategy.options.send_past_recipients_immediately",
            "send_strategy.throttle_percentage", "send_time", "status", "tracking_options",
            "tracking_options.add_tracking_params", "tracking_options.custom_tracking_params",
            "tracking_options.is_tracking_clicks", "tracking_options.is_tracking_opens", "updated_at"};

    /**
     * Controls both the visibility of fieldsImage and whether its values reach the request.
     */
    @Widget(title = "Set Fields[image]", description = "Enable to set the optional field <b>Fields[image]</b>") // NOSONAR
    @ValueReference(FieldsImageEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsImageEnabled = false;

    private static final class FieldsImageEnabledRef implements BooleanReference {
    }

    /**
     * Visible only while fieldsImageEnabled is true, and starts with the single element "format".
     */
    @Widget(title = "Fields[image]", // NOSONAR
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsImageEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ImagePersistor.class)
    Fields_Image[] fieldsImage = {new Fields_Image(Fields_ImagePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed values for each image row; element 0 serves as the default element.
     */
    private static final String[] FIELDS_IMAGE_VALUES =
            {"format", "hidden", "id", "image_url", "name", "size", "updated_at"}; // NOSONAR

    /**
     * Controls both the visibility of fieldsTemplate and whether its values reach the request.
     */
    @Widget(title = "Set Fields[template]", description = "Enable to set the optional field <b>Fields[template]</b>") // NOSONAR
    @ValueReference(FieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateEnabled = false;

    private static final class FieldsTemplateEnabledRef implements BooleanReference {
    }

    /**
     * Visible only while fieldsTemplateEnabled is true, and starts with the single element "amp".
     */
    @Widget(title = "Fields[template]", // NOSONAR
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTemplateEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_TemplatePersistor.class)
    Fields_Template[] fieldsTemplate = {new Fields_Template(Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed values for each template row; element 0 serves as the default element.
     */
    private static final String[] FIELDS_TEMPLATE_VALUES =
            {"amp", "created", "editor_type", "html", "id", "name", "text", "updated"}; // NOSONAR

    /**
     * Controls both the visibility of include and whether its values reach the request as include
     * parameters.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>") // NOSONAR
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Visible only while includeEnabled is true, and starts with the single element "campaign".
     */
    @Widget(title = "Include", // NOSONAR
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed relationship names for each include row; element 0 serves as the default element.
     */
    private static final String[] INCLUDE_VALUES = {"campaign", "image", "template"};

    /**
     * Sent unchanged as the revision header. The format given in the description is not checked
     * here; validate only rejects null or empty values.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n") // NOSONAR
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one mapper from MAPPERS. The default reads element 0, which is safe
     * because instance initializers run after the static block has added at least two mappers. The
     * Migration class is applied when this setting is loaded.
     */
    @Widget(title = "Result Format",
            description = """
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
                    """) // NOSONAR
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetCampaignMessageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Declared before the static block so that the block can fill it. The choices provider, the
     * resultFormat default and pickResponseMapper all share it, and nothing in the shown code
     * changes it after class load.
     */
    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

    private static final class GetCampaignMessageNodeParametersResponseMapperChoicesProvider
            extends
                NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, so the choices follow MAPPERS' sorted order.
            return MAPPERS;
        }

    }

    static {
        // The Jolt shift copies data.type, id, attributes, relationships and links into cells 0 to
        // 4 of row 0, giving one row per response. Those indices must match the order of the
        // addBodyColumn calls below. For example, data {"type":"t","id":"42",...} becomes the row
        // ["t","42", attributes JSON, relationships JSON, links JSON].
        MAPPERS.add(new TransformToTableMapper.Builder() // NOSONAR
                .useJoltMapping(
                        """
                                [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""") // NOSONAR
                .addBodyColumn(
                        new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) // NOSONAR
                .addBodyColumn(
                        new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) // NOSONAR
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) // NOSONAR
                .addBodyColumn(
                        new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) // NOSONAR
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) // NOSONAR
                .build());
        // Raw mapper that keeps the response body, offered as the second built-in format.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build()); // NOSONAR
        // Adds any extension mappers registered for this operation ID; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_campaign_message")); // NOSONAR
        // Sorts in ascending priority order. The sort is stable, so mappers with equal priority
        // keep the order in which they were added. Whichever mapper ends up first becomes the
        // default result format, which may be an extension mapper.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in order, so only the first missing value is reported. A whitespace-only
        // string passes, because isEmpty tests only for length zero.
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
     * Assumes validate has passed; id and revision are used as they are.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder is filled from the PATH parameter that is named "id".
        builder.setPath("/api/campaign-messages/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each element becomes its own repeated query parameter. For example, with the toggle on
        // and the elements [id, send_times], two fields[campaign-message] parameters are added,
        // one per value. With the toggle off, none are added even if the array holds values.
        if (fieldsCampaignMessageEnabled) {
            Arrays.stream(fieldsCampaignMessage).forEach(
                    v -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign-message]", v.text)));
        }
        // The query name uses the API's bracketed form, which differs from the camelCase setting
        // key.
        if (fieldsCampaignEnabled) {
            Arrays.stream(fieldsCampaign).forEach(
                    v -> builder.addParam(new Param(ParamType.QUERY, "fields[campaign]", v.text)));
        }
        if (fieldsImageEnabled) {
            Arrays.stream(fieldsImage)
                    .forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[image]", v.text)));
        }
        if (fieldsTemplateEnabled) {
            Arrays.stream(fieldsTemplate)
                    .forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[template]", v.text)));
        }
        // Same pattern: one include parameter per element, in array order, and only while the
        // toggle is on.
        if (includeEnabled) {
            Arrays.stream(include)
                    .forEach(v -> builder.addParam(new Param(ParamType.QUERY, "include", v.text)));
        }
        // Always sent, because validate requires a non-empty revision.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // No request body is sent with this GET.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Selects the mapper whose identifier matches the stored resultFormat from the same sorted
        // list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
