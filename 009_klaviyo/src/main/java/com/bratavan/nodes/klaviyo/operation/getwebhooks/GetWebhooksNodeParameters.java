/*
 * Holds the dialog settings for the webhook listing request and turns them into request
 * parameters. There are three optional query lists: webhook-topic fields, webhook fields and
 * include. Each list pairs a boolean toggle, which shows or hides the list in the dialog, with an
 * array of choice-limited strings that a small persistor stores under its own key.
 * getRequestParams reads the toggles and emits one query parameter per element of each enabled
 * list. It then adds the revision header and picks, from the static priority-sorted MAPPERS list,
 * the response mapper whose identifier matches resultFormat.
 */
package com.bratavan.nodes.klaviyo.operation.getwebhooks;

import static java.util.Comparator.comparing;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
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
 * Every non-static field is a persisted setting, and the three toggle-and-array pairs follow one
 * pattern that differs only in settings key, choice list and query name.
 */
@SuppressWarnings("restriction")
final class GetWebhooksNodeParameters implements HttpRequestNodeParameters {

    /**
     * This toggle gates two things: whether the array below is visible in the dialog, and whether
     * its elements are sent. While it is false the array still keeps and persists its values. If
     * the setting is missing, it loads as false.
     */
    @Widget( //
            title = "Set Fields[webhook Topic]", //
            description = """
                    Enable to set the optional field <b>Fields[webhook Topic]</b>""" //
    ) //
    @ValueReference(FieldsWebhookTopicEnabledRef.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    boolean fieldsWebhookTopicEnabled = false;

    private static final class FieldsWebhookTopicEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one element holding the first allowed choice, so enabling the toggle without any
     * edits sends fields[webhook-topic]=id.
     */
    @Widget( //
            title = "Fields[webhook Topic]", //
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                    """ //
    ) //
    @Migrate( //
            loadDefaultIfAbsent = true //
    ) //
    @Effect( //
            predicate = FieldsWebhookTopicEnabledRef.class, //
            type = EffectType.SHOW //
    ) //
    @ArrayWidget( //
            elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, //
            addButtonText = "Add" //
    ) //
    @Persistor(Fields_Webhook_TopicPersistor.class) //
    Fields_Webhook_Topic[] fieldsWebhookTopic = new Fields_Webhook_Topic[] {
            new Fields_Webhook_Topic(Fields_Webhook_TopicPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Stores the whole array as one flat string array under a single key. Load and save must
     * therefore stay symmetric: save writes each element's text, and load wraps each string back
     * into an element.
     */
    private static final class Fields_Webhook_TopicPersistor
            implements NodeParametersPersistor<Fields_Webhook_Topic[]> {
        /**
         * Taken from the choice list, so the default element is always whatever value sits first
         * there.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_WEBHOOK_TOPIC_VALUES[0];
        static final String CONFIG_KEY = "fieldsWebhookTopic";

        @Override
        public Fields_Webhook_Topic[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // When the key is absent, the varargs default makes the result a one-element array
            // holding DEFAULT_ELEMENT_VALUE, which matches the field's initial value.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Webhook_Topic::new).toArray(Fields_Webhook_Topic[]::new);
        }

        @Override
        public void save(final Fields_Webhook_Topic[] obj, final NodeSettingsWO settings) {
            // Only each element's text is kept, because that text is all the element holds.
            final String[] stringArray =
                    Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports this one key as the field's full settings footprint.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * One row of the array widget, wrapping a single string whose choices come from
     * FIELDS_WEBHOOK_TOPIC_VALUES. The no-argument constructor leaves text null; the one-argument
     * constructor is used for the default value and by the persistor.
     */
    static final class Fields_Webhook_Topic implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Webhook_TopicChoicesProvider.class)
        String text;

        Fields_Webhook_Topic() {
        }

        Fields_Webhook_Topic(final String text) {
            this.text = text;
        }

        private static final class Fields_Webhook_TopicChoicesProvider
                implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Returns a fixed-size list view of the shared array, so the dialog offers exactly
                // the values declared below.
                return Arrays.asList(FIELDS_WEBHOOK_TOPIC_VALUES);
            }
        }
    }

    /**
     * There is only one allowed value, so every element of this array can only be id.
     */
    private static final String[] FIELDS_WEBHOOK_TOPIC_VALUES = new String[] {"id"};

    /**
     * Same toggle pattern as above, here for the fields[webhook] query parameter.
     */
    @Widget( //
            title = "Set Fields[webhook]", //
            description = """
                    Enable to set the optional field <b>Fields[webhook]</b>""" //
    ) //
    @ValueReference(FieldsWebhookEnabledRef.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    boolean fieldsWebhookEnabled = false;

    private static final class FieldsWebhookEnabledRef implements BooleanReference {
    }

    /**
     * The default sends fields[webhook]=created_at, the first entry of FIELDS_WEBHOOK_VALUES.
     */
    @Widget( //
            title = "Fields[webhook]", //
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                    """ //
    ) //
    @Migrate( //
            loadDefaultIfAbsent = true //
    ) //
    @Effect( //
            predicate = FieldsWebhookEnabledRef.class, //
            type = EffectType.SHOW //
    ) //
    @ArrayWidget( //
            elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, //
            addButtonText = "Add" //
    ) //
    @Persistor(Fields_WebhookPersistor.class) //
    Fields_Webhook[] fieldsWebhook = new Fields_Webhook[] {
            new Fields_Webhook(Fields_WebhookPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Works like Fields_Webhook_TopicPersistor but under the key fieldsWebhook. The three keys are
     * distinct, so the arrays never overwrite each other in the settings.
     */
    private static final class Fields_WebhookPersistor
            implements NodeParametersPersistor<Fields_Webhook[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_WEBHOOK_VALUES[0];
        static final String CONFIG_KEY = "fieldsWebhook";

        @Override
        public Fields_Webhook[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Fields_Webhook::new).toArray(Fields_Webhook[]::new);
        }

        @Override
        public void save(final Fields_Webhook[] obj, final NodeSettingsWO settings) {
            final String[] stringArray =
                    Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * Row type for fields[webhook], built like Fields_Webhook_Topic but drawing its choices from
     * FIELDS_WEBHOOK_VALUES.
     */
    static final class Fields_Webhook implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_WebhookChoicesProvider.class)
        String text;

        Fields_Webhook() {
        }

        Fields_Webhook(final String text) {
            this.text = text;
        }

        private static final class Fields_WebhookChoicesProvider
                implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_WEBHOOK_VALUES);
            }
        }
    }

    /**
     * Choices offered for fields[webhook]; reordering this list changes the default element.
     */
    private static final String[] FIELDS_WEBHOOK_VALUES =
            new String[] {"created_at", "description", "enabled", "endpoint_url", "id", "name",
                    "updated_at"};

    /**
     * Same toggle pattern, here for the include query parameter.
     */
    @Widget( //
            title = "Set Include", //
            description = """
                    Enable to set the optional field <b>Include</b>""" //
    ) //
    @ValueReference(IncludeEnabledRef.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * The default single element is webhook-topics, the only entry in INCLUDE_VALUES.
     */
    @Widget( //
            title = "Include", //
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
                    """ //
    ) //
    @Migrate( //
            loadDefaultIfAbsent = true //
    ) //
    @Effect( //
            predicate = IncludeEnabledRef.class, //
            type = EffectType.SHOW //
    ) //
    @ArrayWidget( //
            elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, //
            addButtonText = "Add" //
    ) //
    @Persistor(IncludePersistor.class) //
    Include[] include = new Include[] {new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * The same flat-array persistence, under the key include.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];
        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                    .map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            final String[] stringArray =
                    Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * Row type for include, limited to INCLUDE_VALUES.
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
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    }

    private static final String[] INCLUDE_VALUES = new String[] {"webhook-topics"};

    /**
     * Sent as the revision header on every request. The text widget rejects an empty value in the
     * dialog, and validate repeats that check for settings that bypass the dialog.
     */
    @Widget( //
            title = "Revision", //
            description = """
                    API endpoint revision (format: YYYY-MM-DD[.suffix])
                    """ //
    ) //
    @Migrate( //
            loadDefaultIfAbsent = true //
    ) //
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class) //
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one mapper in MAPPERS, and its default is the first mapper after the
     * priority sort. Loading goes through NodeParametersUtils.ResponseMapperMigration.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats\
         are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> The ID of the webhook.</li>
        \t<li><b>Attributes:</b> </li>
        \t<li><b>Relationships:</b> </li>
        \t<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the \
        following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)//
    @Migration(NodeParametersUtils.ResponseMapperMigration.class) //
    @ChoicesProvider(GetWebhooksNodeParametersResponseMapperChoicesProvider.class) //
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Offers the mappers in MAPPERS, so the dialog choices and the lookup in getRequestParams draw
     * on the same list.
     */
    private static final class GetWebhooksNodeParametersResponseMapperChoicesProvider extends
            ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once by the static block below and read both by the default of resultFormat and by
     * the request builder. Class initialization finishes before any instance exists, so the list
     * is already sorted when resultFormat reads index 0.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Structured table mapper. The Jolt shift spec takes each element of the response's data
        // array and writes its type, id, attributes, relationships and links into positions 0 to 4
        // of a row indexed by that element's position. For example, a response with three webhooks
        // gives three rows. The body columns below are added in the same 0-to-4 order and must
        // stay aligned with the spec.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
                .addBodyColumn(
                        new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE)
                        .createSpec())
                .build());
        // Raw response mapper, built with the body included.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any further mappers matched to the get_webhooks operation id; the matched list may
        // be empty.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_webhooks"));
        // The sort decides which mapper becomes MAPPERS.get(0), and therefore the default Result
        // Format. List.sort is stable, so mappers with equal priority keep the insertion order
        // above.
        MAPPERS.sort(comparing(ResponseMapper::priority));
    }

    /**
     * Checks only the two required strings. The optional arrays need no check, because a disabled
     * or empty list simply adds no query parameters.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Null covers settings where the value was never set, and empty covers a cleared text
        // field.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Builds a fresh request description from the current settings each time it is called.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/webhooks");
        // Adds one query parameter per element under a repeated name; for example, two topic
        // elements give two fields[webhook-topic] entries. When the toggle is off, the stored
        // elements are skipped entirely.
        if (fieldsWebhookTopicEnabled) {
            Arrays.stream(fieldsWebhookTopic) //
                    .forEach(value -> builder //
                            .addParam(new Param(ParamType.QUERY, "fields[webhook-topic]",
                                    value.text)));
        }
        // Works the same way for fields[webhook]: with elements id and name, the request carries
        // fields[webhook]=id and fields[webhook]=name.
        if (fieldsWebhookEnabled) {
            Arrays.stream(fieldsWebhook) //
                    .forEach(value -> builder //
                            .addParam(
                                    new Param(ParamType.QUERY, "fields[webhook]", value.text)));
        }
        // Include follows the same rule, so a disabled toggle sends no include parameter even
        // though the array keeps its default.
        if (includeEnabled) {
            Arrays.stream(include) //
                    .forEach(value -> builder //
                            .addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        // Added unconditionally, so the revision header is present whatever the toggles say.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // GET carries no request body.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Selects from MAPPERS the mapper whose identifier matches resultFormat, using the same
        // list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();

    }
}
