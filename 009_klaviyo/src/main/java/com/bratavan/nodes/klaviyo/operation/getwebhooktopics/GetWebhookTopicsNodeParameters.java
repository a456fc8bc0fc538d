/*
 * Holds the dialog settings for listing webhook topics and turns them into an HTTP request
 * description. The settings are an optional list of sparse fields switched on by a checkbox, a
 * required revision and a result format; the field list is stored by a custom persistor as a plain
 * string array. validate rejects a missing revision or result format, and getRequestParams builds
 * a GET to the collection path with each chosen field as a repeated query parameter and the
 * revision as a header. The result format picks one of the response mappers built in the static
 * block.
 */
package com.bratavan.nodes.klaviyo.operation.getwebhooktopics;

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

/**
 * Parameters for Get Webhook Topics
 */
final class GetWebhookTopicsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the field list as a flat string array under one settings key, keeping only each
     * element's text.
     */
    private static final class Fields_Webhook_TopicPersistor implements NodeParametersPersistor<Fields_Webhook_Topic[]> {

        /**
         * Not a compile-time constant, so reading it initializes this nested class, which reads
         * the outer allowed-values array; instance field initializers use it only after the outer
         * static fields are set.
         */
        final static String DEFAULT_ELEMENT_VALUE = FIELDS_WEBHOOK_TOPIC_VALUES[0];

        final static String CONFIG_KEY = "fieldsWebhookTopic";

        @Override
        public Fields_Webhook_Topic[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the default varargs make the result a one-element array
            // holding the first allowed value, e.g. ["id"]; a saved empty array loads as an empty
            // array.
            return Arrays.stream(
                settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)
                )
                .map(Fields_Webhook_Topic::new)
                .toArray(Fields_Webhook_Topic[]::new);
        }

        @Override
        public void save(Fields_Webhook_Topic[] obj, NodeSettingsWO settings) {
            // Keeps element order, so the query parameters are later added in the order the rows
            // were listed.
            var stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one key that save writes, so the framework knows which settings entry
            // this field occupies.
            return new String[][] {
                { CONFIG_KEY }
            };
        }

    }

    /**
     * One row of the array widget: a single dropdown whose value becomes one fields[webhook-topic]
     * query value.
     */
    static final class Fields_Webhook_Topic implements WidgetGroup {

        /**
         * Used when a row is created without a value; text then stays null until one is chosen.
         */
        Fields_Webhook_Topic() {

        }

        Fields_Webhook_Topic(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Webhook_TopicChoicesProvider.class)
        String text;

        /**
         * Offers exactly the entries of the outer allowed-values array, which holds only "id".
         */
        private static final class Fields_Webhook_TopicChoicesProvider  implements StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(FIELDS_WEBHOOK_TOPIC_VALUES);
            }

        }

    }

    /**
     * Only gates the request: the array below keeps its rows when this is unchecked, but
     * getRequestParams then sends none of them.
     */
    @Widget(title = "Set Fields[webhook Topic]", description = "Enable to set the optional field <b>Fields[webhook Topic]</b>")
    @ValueReference(FieldsWebhookTopicEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsWebhookTopicEnabled = false;

    private static final class FieldsWebhookTopicEnabledRef implements BooleanReference {}

    /**
     * Shown only while the checkbox above is ticked; starts with one row holding the first allowed
     * value.
     */
    @Widget(title = "Fields[webhook Topic]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsWebhookTopicEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Webhook_TopicPersistor.class)
    Fields_Webhook_Topic[] fieldsWebhookTopic = new Fields_Webhook_Topic[] {
        new Fields_Webhook_Topic(Fields_Webhook_TopicPersistor.DEFAULT_ELEMENT_VALUE)
    };

    /**
     * Allowed values for every field row; index 0 also seeds the default row and the persistor's
     * fallback.
     */
    private static final String[] FIELDS_WEBHOOK_TOPIC_VALUES = new String[] {
        "id"
    };

    /**
     * Sent as the revision header on every request; validate requires it to be non-empty.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds a mapper identifier rather than a label; the default is whichever mapper sorts first
     * in MAPPERS, and loading goes through ResponseMapperMigration.
     */
    @Widget(title = "Result Format", description =
            """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The ID of the webhook topic.</li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetWebhookTopicsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Hands the dropdown the same sorted MAPPERS list, so the offered choices match the lookup
     * done in getRequestParams.
     */
    private static final class GetWebhookTopicsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    private static final List<ResponseMapper> MAPPERS;

    static {
        // Order matters: the two built-in mappers are added, then any extension mappers registered
        // for this operation ID, and the final sort by priority decides both the dropdown order
        // and the default format.
        MAPPERS = new ArrayList<>();
        // The Jolt shift walks every element of the data array, and #2 takes that element's index
        // as the row number, so each topic becomes its own row; e.g. data[1].id lands in
        // rows[1][1], the Id column.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"links\":\"rows[#2][2]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // Keeps the response body unparsed, as the alternative to the structured table.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_webhook_topics"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null or empty strings are rejected, so whitespace-only values pass; the first
        // failing field ends validation with its message.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The path has no placeholders, so no PATH parameter is added.
        builder.setPath("/api/webhook-topics");
        // One query parameter per array row, all with the key fields[webhook-topic]; e.g. two rows
        // of "id" send that key twice, and an empty array with the checkbox on sends none.
        if (fieldsWebhookTopicEnabled) {
            Arrays.stream(fieldsWebhookTopic)
                .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[webhook-topic]", value.text)));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Selects the mapper whose identifier equals resultFormat from the same list the dropdown
        // shows.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
