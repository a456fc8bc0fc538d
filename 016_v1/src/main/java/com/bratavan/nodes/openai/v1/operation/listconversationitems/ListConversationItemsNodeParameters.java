/*
 * Holds the dialog settings for the list-conversation-items request and turns them into what the
 * HTTP request interface asks for: a path parameter, query parameters, a response mapper and a
 * body type. Each optional query field is paired with a boolean toggle. That toggle both shows the
 * field in the dialog and decides in getQueryParams whether the field is sent. The result format
 * string selects one MAPPERS entry by identifier, so the default and the dialog choices both come
 * from that array. validate rejects an empty conversation ID or result format.
 */
package com.bratavan.nodes.openai.v1.operation.listconversationitems;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class ListConversationItemsNodeParameters
        implements HttpRequestNodeParameters {

    /**
     * Offers the fixed ORDER_VALUES list as the choices for order, whatever the input context is.
     */
    private static final class OrderChoicesProvider implements StringChoicesProvider {
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(ORDER_VALUES);
        }
    }

    /**
     * Stores the include array as one flat string array under the single key include, keeping only
     * each element's text.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Wraps each stored string in a new Include, keeping the stored order; an empty stored
            // array loads as an empty Include array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            // Unwraps each Include to its text in array order, which is also the order in which
            // getQueryParams later sends them.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One element of the Include array widget, holding a single text chosen from INCLUDE_VALUES.
     */
    static final class Include implements WidgetGroup {

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * The no-argument constructor leaves text null; the one-argument form is used by the
         * persistor and the field default.
         */
        Include() {}
        Include(String text) {
            this.text = text;
        }

    }

    /**
     * Required. validate rejects null or empty, and the text widget also marks an empty value in
     * the dialog. It starts as null, so a new node fails validation until this is set.
     */
    @Widget(title = "Conversation Id", description = """
        The ID of the conversation to list items for.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String conversationId = null;

    /**
     * Controls both the visibility of limit, through LimitEnabledRef, and whether limit is added
     * as a query parameter.
     */
    @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
    @ValueReference(LimitEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean limitEnabled = false;

    private static final class LimitEnabledRef implements BooleanReference {}

    /**
     * Defaults to 20; no range is enforced here, and the value is sent only while limitEnabled is
     * true.
     */
    @Widget(title = "Limit", description = """
        	A limit on the number of objects to be returned. Limit can range between
        1 and 100, and the default is 20.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget()
    int limit = 20;

    @Widget(title = "Set Order", description = "Enable to set the optional field <b>Order</b>")
    @ValueReference(OrderEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean orderEnabled = false;

    private static final class OrderEnabledRef implements BooleanReference {}

    /**
     * The default reads ORDER_VALUES, which is declared later. This works because static fields
     * are initialised before any instance field, so the default is asc.
     */
    @Widget(title = "Order", description = """
        	<p>The order to return the input items in. Default is <tt>desc</tt>.</p>
        <ul>
        <li><tt>asc</tt>: Return the input items in ascending order.</li>
        <li><tt>desc</tt>: Return the input items in descending order.</li>
        </ul>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(OrderChoicesProvider.class)
    String order = ORDER_VALUES[0];

    private static final String[] ORDER_VALUES =
            { "asc", "desc" };

    @Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
    @ValueReference(AfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean afterEnabled = false;

    private static final class AfterEnabledRef implements BooleanReference {}

    /**
     * Only afterEnabled decides whether this is sent; validate does not inspect it.
     */
    @Widget(title = "After", description = """
        An item ID to list items after, used in pagination.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
    String after = null;

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {}

    /**
     * Defaults to one element holding the first INCLUDE_VALUES entry, and is saved as plain
     * strings through IncludePersistor.
     */
    @Widget(title = "Include", description = """
        	<p>Specify additional output data to include in the model response. Currently
        supported values are:</p>
        <ul>
        <li><tt>web_search_call.action.sources</tt>: Include the sources of the web search tool call.</li>
        <li><tt>code_interpreter_call.outputs</tt>: Includes the outputs of python code execution
        in code interpreter tool call items.</li>
        <li><tt>computer_call_output.output.image_url</tt>: Include image urls from the computer call output.</li>
        <li><tt>file_search_call.results</tt>: Include the search results of
        the file search tool call.</li>
        <li><tt>message.input_image.image_url</tt>: Include image urls from the input message.</li>
        <li><tt>message.output_text.logprobs</tt>: Include logprobs with assistant messages.</li>
        <li><tt>reasoning.encrypted_content</tt>: Includes an encrypted version of reasoning
        tokens in reasoning item outputs. This enables reasoning items to be used in
        multi-turn conversations when using the Responses API statelessly (like
        when the <tt>store</tt> parameter is set to <tt>false</tt>, or when an organization is
        enrolled in the zero data retention program).</li>
        </ul>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(INCLUDE_VALUES[0]) };

    /**
     * Choices for every Include element, in the order the dialog offers them.
     */
    private static final String[] INCLUDE_VALUES =
            { "code_interpreter_call.outputs", "computer_call_output.output.image_url", "file_search_call.results", "message.input_image.image_url", "message.output_text.logprobs", "reasoning.encrypted_content" };

    /**
     * Holds the identifier of the chosen mapper, and getResponseMapper matches on it. The default
     * is the identifier of MAPPERS[0], the structured table mapper.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Object:</b> The type of object returned, must be <tt>list</tt>.</li>
        	<li><b>Data:</b> A list of conversation items.</li>
        	<li><b>Has More:</b> Whether there are more items available.</li>
        	<li><b>First Id:</b> The ID of the first item in the list.</li>
        	<li><b>Last Id:</b> The ID of the last item in the list.</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ListConversationItemsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Hands MAPPERS to the shared choices provider so the dialog lists exactly these mappers.
     */
    private static final class ListConversationItemsNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Index 0 is the structured table mapper and index 1 the raw body mapper; resultFormat
     * defaults to index 0.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("""
                [{"operation":"shift","spec":{"object":"rows[0][0]","data":"rows[0][1]","has_more":"rows[0][2]","first_id":"rows[0][3]","last_id":"rows[0][4]"}}]""")
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Returns the first mapper whose identifier equals resultFormat. If none matches, orElseThrow
     * throws NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only the two required fields, and treats an empty string the same as null.
     */
    public void validate() throws InvalidSettingsException {
        if (conversationId == null || conversationId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Conversation Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The same JSON response type is returned whatever the result format.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Returns a single path parameter whose name matches the {conversation_id} placeholder in the
     * factory's path template.
     */
    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("conversation_id", conversationId));
        return params;
    }

    /**
     * Adds parameters in the fixed order limit, order, after, include, each only when its toggle
     * is on. For example, with limit 50 and two include elements enabled, the list is limit=50
     * followed by two separate include entries.
     */
    @Override
    public List<Param> getQueryParams() {
        final var params = new ArrayList<Param>();
        if (limitEnabled) {
            params.add(new Param("limit", limit));
        }
        if (orderEnabled) {
            params.add(new Param("order", order));
        }
        if (afterEnabled) {
            params.add(new Param("after", after));
        }
        if (includeEnabled) {
            // Each element becomes its own include parameter, so the key repeats once per element
            // rather than being joined.
            Arrays.stream(include).forEach(value -> params.add(new Param("include", value.text)));
        }
        return params;
    }

    /**
     * The request is a GET without a body, so the body type is NONE and getJsonBody returns null.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
