/*
 * Holds the dialog settings for the webhook lookup and turns them into an HTTP request
 * description. A required id and revision, three optional multi-value query options and a result
 * format are stored as fields. Each query option has a boolean toggle that both shows its array in
 * the dialog and decides whether getRequestParams sends it. Array options are saved as plain
 * string arrays by small persistors, and their element wrappers offer a fixed list of allowed
 * values. A static, priority-sorted list of response mappers supplies both the result format
 * choices and the mapper picked for the request, while validate rejects empty required values.
 */
package com.bratavan.nodes.klaviyo.operation.getwebhook;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("restriction")
final class GetWebhookNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the Include array under one settings key as a string array holding each element's
     * text, rather than as nested element settings.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        /**
         * The first allowed value. It serves both as the field's initial single element and as the
         * fallback when the settings lack the key.
         */
        static final String DEFAULT_ELEMENT_VALUE = GetWebhookNodeParameters.INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, load yields one element holding the default, so settings
            // saved without it read back as webhook-topics. A stored empty array yields an empty
            // Include array, which sends no include parameter even while the toggle is on.
            return Arrays
                .stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})) //
                .map(Include::new) //
                .toArray(Include[]::new);
        }

        @Override
        @SuppressWarnings("PMD.ShortVariable")
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Only the text of each element is kept, and order is preserved, so reloading gives
            // the same elements in the same sequence.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single settings key that this persistor reads and writes.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One row of the Include array widget, holding one relationship name. Its choices provider
     * limits the dropdown to INCLUDE_VALUES.
     */
    @SuppressWarnings("restriction")
    static final class Include implements WidgetGroup {

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }

        }

        @SuppressWarnings("unused")
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * Leaves text null. The persistor's load path uses the one-argument constructor instead.
         */
        Include() {

        }

        Include(final String text) {
            this.text = text;
        }

    }

    /**
     * Same scheme as IncludePersistor, under the key fieldsWebhookTopic. The fallback is the
     * single allowed value, id.
     */
    private static final class Fields_Webhook_TopicPersistor
        implements NodeParametersPersistor<Fields_Webhook_Topic[]> {

        static final String DEFAULT_ELEMENT_VALUE = GetWebhookNodeParameters.FIELDS_WEBHOOK_TOPIC_VALUES[0];

        static final String CONFIG_KEY = "fieldsWebhookTopic";

        @Override
        public Fields_Webhook_Topic[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays
                .stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})) //
                .map(Fields_Webhook_Topic::new) //
                .toArray(Fields_Webhook_Topic[]::new);
        }

        @Override
        @SuppressWarnings("PMD.ShortVariable")
        public void save(final Fields_Webhook_Topic[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One element of the webhook-topic fields array; only id is offered as a choice.
     */
    @SuppressWarnings("restriction")
    static final class Fields_Webhook_Topic implements WidgetGroup {

        private static final class Fields_Webhook_TopicChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_WEBHOOK_TOPIC_VALUES);
            }

        }

        @SuppressWarnings("unused")
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Webhook_TopicChoicesProvider.class)
        String text;

        Fields_Webhook_Topic() {

        }

        Fields_Webhook_Topic(final String text) {
            this.text = text;
        }

    }

    /**
     * Same scheme again, under the key fieldsWebhook. The fallback is created_at, the first of the
     * seven allowed names.
     */
    private static final class Fields_WebhookPersistor implements NodeParametersPersistor<Fields_Webhook[]> {

        static final String DEFAULT_ELEMENT_VALUE = GetWebhookNodeParameters.FIELDS_WEBHOOK_VALUES[0];

        static final String CONFIG_KEY = "fieldsWebhook";

        @Override
        public Fields_Webhook[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays
                .stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})) //
                .map(Fields_Webhook::new) //
                .toArray(Fields_Webhook[]::new);
        }

        @Override
        @SuppressWarnings("PMD.ShortVariable")
        public void save(final Fields_Webhook[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One element of the webhook fields array, chosen from FIELDS_WEBHOOK_VALUES.
     */
    @SuppressWarnings("restriction")
    static final class Fields_Webhook implements WidgetGroup {

        private static final class Fields_WebhookChoicesProvider implements StringChoicesProvider {

            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_WEBHOOK_VALUES);
            }

        }

        @SuppressWarnings("unused")
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_WebhookChoicesProvider.class)
        String text;

        Fields_Webhook() {

        }

        Fields_Webhook(final String text) {
            this.text = text;
        }

    }

    GetWebhookNodeParameters() {
    }

    /**
    * The ID of the webhook.
    * 
    */
    // Required
    @Widget(title = "Id", description = """
        The ID of the webhook.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class
    )
    String id = null;

    @SuppressWarnings("unused")
    private static final class FieldsWebhookTopicEnabledRef implements BooleanReference {
    }
    /**
     * Defaults to false, so no fields[webhook-topic] parameter is sent until the user enables it.
     * getRequestParams checks this flag itself, so a filled but hidden array is never sent.
     */
    @SuppressWarnings("unused")

    /**
    * Which fields should be returned. For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
    * 
    */
    @Widget(title = "Set Fields[webhook Topic]", description = """
        Enable to set the optional field <b>Fields[webhook Topic]</b>""")
    @ValueReference(FieldsWebhookTopicEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsWebhookTopicEnabled = false;

    /**
    * Which fields should be returned. For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
    * 
    */
    @Widget(title = "Fields[webhook Topic]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsWebhookTopicEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Webhook_TopicPersistor.class)
    Fields_Webhook_Topic[] fieldsWebhookTopic = new Fields_Webhook_Topic[]{
        new Fields_Webhook_Topic(Fields_Webhook_TopicPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed values for the webhook-topic fields; the entry at index 0 is the default element.
     */
    private static final String[] FIELDS_WEBHOOK_TOPIC_VALUES = new String[]{"id"};

    /**
     * Links fieldsWebhookEnabled to the visibility of the fieldsWebhook array.
     */
    @SuppressWarnings("unused")
    private static final class FieldsWebhookEnabledRef implements BooleanReference {
    }
    /**
     * Off by default. When on, each selected name in fieldsWebhook becomes its own fields[webhook]
     * query parameter.
     */
    @SuppressWarnings("unused")

    /**
    * Which fields should be returned. For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
    * 
    */
    @Widget(title = "Set Fields[webhook]", description = """
        Enable to set the optional field <b>Fields[webhook]</b>""")
    @ValueReference(FieldsWebhookEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsWebhookEnabled = false;

    /**
    * Which fields should be returned. For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
    * 
    */
    @Widget(title = "Fields[webhook]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsWebhookEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_WebhookPersistor.class)
    Fields_Webhook[] fieldsWebhook = new Fields_Webhook[]{
        new Fields_Webhook(Fields_WebhookPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Seven allowed names, with created_at at index 0 as the default element. Enabling the toggle
     * without editing the array therefore sends one fields[webhook] parameter with the value
     * created_at.
     */
    private static final String[] FIELDS_WEBHOOK_VALUES =
        new String[]{"created_at", "description", "enabled", "endpoint_url", "id", "name", "updated_at"};

    /**
     * Links includeEnabled to the visibility of the include array.
     */
    @SuppressWarnings("unused")
    private static final class IncludeEnabledRef implements BooleanReference {
    }
    /**
     * Off by default. When on, each Include element adds one include query parameter.
     */
    @SuppressWarnings("unused")

    /**
    * Which relationships should be returned. For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
    * 
    */
    @Widget(title = "Set Include", description = """
        Enable to set the optional field <b>Include</b>""")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
    * Which relationships should be returned. For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
    * 
    */
    @Widget(title = "Include", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[]{new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Only one relationship name is allowed, so the default element is always webhook-topics.
     */
    private static final String[] INCLUDE_VALUES = new String[]{"webhook-topics"};

    /**
    * The Klaviyo API revision date
    * 
    */
    // Required
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class
    )
    String revision = "2026-07-15";

    /**
     * Stores the identifier of the chosen mapper, not the mapper object. This initializer runs per
     * instance, after the static block, so MAPPERS is already filled and sorted. The default is
     * therefore the identifier of its first entry, the one with the lowest priority value.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> The ID of the webhook.</li>
        \t<li><b>Attributes:</b> </li>
        \t<li><b>Relationships:</b> </li>
        \t<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetWebhookNodeParametersResponseMapperChoicesProvider.class)
    @SuppressWarnings("unused")
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared mutable list filled once in the static block. The choices provider and
     * getRequestParams both read this same instance.
     */
    @SuppressWarnings("PMD.ImmutableField")
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec moves data.type, id, attributes, relationships and links to positions 0
        // to 4 of row 0. The five body columns are added in that same order, so position n fills
        // column n, and changing one list without the other misaligns the columns. All values land
        // in a single row: Type and Id as strings, the other three as JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping(
                """
                    [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
        // A second mapper, built with the response body included; it is added before the final
        // sort.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends the mappers that ExtensionResponseMapper returns for the operation id
        // get_webhook.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_webhook"));
        // Sorts ascending by priority. Because List.sort is stable, mappers with equal priority
        // keep their insertion order. The mapper that ends up at index 0 decides the default
        // result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the result format dropdown from MAPPERS through the shared base provider.
     */
    private static final class GetWebhookNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Checks the required values in the order id, revision, result format and throws for the first
     * one that is null or empty. For example, id set to an empty string fails with the Id message
     * even if revision is also empty.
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
     * Builds the whole request description from the current field values. Each enabled array
     * contributes one QUERY parameter per element under a repeated name, and revision goes out as
     * a header named revision. There is no body, and the response is expected as
     * application/vnd.api+json.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        /*
         * Path and method.
         */
        builder.setMethod("GET");
        // The path keeps its {id} placeholder. The value arrives separately, as a PATH parameter
        // named id just below.
        builder.setPath("/api/webhooks/{id}");

        /*
         * Path parameters.
         */
        builder.addParam(new Param(ParamType.PATH, "id", id));

        /*
         * Query parameters.
         */
        if (fieldsWebhookTopicEnabled) {
            // Two elements that both hold id yield two fields[webhook-topic] parameters;
            // duplicates are not removed.
            Arrays.stream(fieldsWebhookTopic).forEach(value -> {
                builder.addParam(new Param(ParamType.QUERY, "fields[webhook-topic]", value.text));
            });
        }
        if (fieldsWebhookEnabled) {
            // With the elements name and enabled, this adds two fields[webhook] parameters in
            // array order.
            Arrays.stream(fieldsWebhook).forEach(value -> {
                builder.addParam(new Param(ParamType.QUERY, "fields[webhook]", value.text));
            });
        }
        if (includeEnabled) {
            Arrays.stream(include).forEach(value -> {
                // Since only webhook-topics is offered, each element adds an include parameter
                // with that same value.
                builder.addParam(new Param(ParamType.QUERY, "include", value.text));
            });
        }

        /*
         * Header parameters.
         */
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        /*
         * Body configuration.
         */
        builder.setBodyType(BodyType.NONE);

        /*
         * Response configuration.
         */
        builder.setResponseType("application/vnd.api+json");
        // Hands the sorted mappers and the stored identifier to the builder, which picks the
        // response mapper for this request.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
