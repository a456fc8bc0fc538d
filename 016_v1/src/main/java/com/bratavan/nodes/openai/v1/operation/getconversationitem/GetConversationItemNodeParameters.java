/*
 * Holds the settings of the get-conversation-item request and turns them into the parts the HTTP
 * request needs: two required path values, an optional repeated include query value, no body, and
 * a response mapper picked by the Result Format choice. The include list is stored through a
 * custom persistor as a plain string array under one key. Its widget only shows while the enable
 * flag is on, and the same flag decides whether any include value is sent. Two mappers are
 * offered, a Jolt-based table mapper that puts the item's top-level fields into one row and a body
 * mapper, and getResponseMapper finds the chosen one by identifier.
 */
package com.bratavan.nodes.openai.v1.operation.getconversationitem;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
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

@SuppressWarnings("restriction")
class GetConversationItemNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the include array as a flat string array under the key include rather than as nested
     * element settings. Load and save are inverses, so each element keeps its position and an
     * empty array round-trips as an empty array.
     */
    @SuppressWarnings("restriction")
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Wraps every stored string in a new Include; a missing key surfaces as the
            // InvalidSettingsException that getStringArray declares.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(i -> new Include[i]);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Takes only each element's text, so an element built with the no-argument constructor
            // is written as a null entry.
            final var stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings key written by save, so it must stay equal to
            // CONFIG_KEY.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One row of the include array widget; its single text field is chosen from the fixed
     * INCLUDE_VALUES list.
     */
    static final class Include implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        @SuppressWarnings("restriction")
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Arrays.asList gives a fixed-size view over the static array, so the six choices
                // appear in declaration order.
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /**
         * Leaves text null until a value is set.
         */
        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Required: the not-empty check on the text input covers the dialog, and validate rejects both
     * null and empty values. The value becomes the conversation_id path parameter.
     */
    @Widget(
        title = "Conversation Id",
        description = """
            The ID of the conversation that contains the item.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String conversationId = null;

    /**
     * Required in the same way as conversationId; the value becomes the item_id path parameter.
     */
    @Widget(
        title = "Item Id",
        description = """
            The ID of the item to retrieve.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String itemId = null;

    /**
     * Controls two things: through IncludeEnabledRef it shows the include widget, and
     * getQueryParams sends include values only while it is true. Entries kept while it is false
     * are still saved but not sent.
     */
    @Widget(
        title = "Set Include",
        description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * Marker type linking the flag above to the Effect on the include field.
     */
    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one entry holding the first allowed value. It can refer to INCLUDE_VALUES,
     * declared below, because static fields are set when the class is initialized, before any
     * instance field initializer runs.
     */
    @Widget(
        title = "Include",
        description = """
                	Additional fields to include in the response. See the <tt>include</tt>
                parameter for <a href="https://platform.openai.com/docs/api-reference/conversations/list-items#conversations_list_items-include">listing Conversation items above</a> for more information.
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[]{new Include(INCLUDE_VALUES[0])};

    /**
     * Allowed include strings in the order the dialog offers them; index 0 is the default entry of
     * include.
     */
    private static final String[] INCLUDE_VALUES = new String[]{//
        "code_interpreter_call.outputs", //
        "computer_call_output.output.image_url", //
        "file_search_call.results", //
        "message.input_image.image_url", //
        "message.output_text.logprobs", //
        "reasoning.encrypted_content", //
    };

    /**
     * Holds the identifier of one mapper in MAPPERS. The default is the first, the structured
     * table, and getResponseMapper looks the value up again on each call.
     */
    @Widget(
        title = "Result Format",
        description = """
                	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
                	and columns.</p>
                	<ul>
                		<li><b>Type:</b> The type of the custom tool call output. Always <tt>custom_tool_call_output</tt>.</li>
                		<li><b>Id:</b> The unique ID of the custom tool call output in the OpenAI platform.</li>
                		<li><b>Status:</b> The status of the item. One of <tt>in_progress</tt>, <tt>completed</tt>, or <tt>incomplete</tt>.</li>
                		<li><b>Role:</b> The role of the message. One of <tt>unknown</tt>, <tt>user</tt>, <tt>assistant</tt>, <tt>system</tt>, <tt>critic</tt>, <tt>discriminator</tt>, <tt>developer</tt>, or <tt>tool</tt>.</li>
                		<li><b>Content:</b> Reasoning text content.</li>
                		<li><b>Call Id:</b> The call ID, used to map this custom tool call output to a custom tool call.</li>
                		<li><b>Name:</b> The name of the custom tool being called.</li>
                		<li><b>Arguments:</b> A JSON string of the arguments passed to the tool.</li>
                		<li><b>Output:</b> The output from the custom tool call generated by your code.</li>
                		<li><b>Queries:</b> The queries used to search for files.</li>
                		<li><b>Results:</b> The results of the file search tool call.</li>
                		<li><b>Action:</b> Execute a shell command on the server.</li>
                		<li><b>Result:</b> The generated image encoded in base64.</li>
                		<li><b>Pending Safety Checks:</b> The pending safety checks for the computer call.</li>
                		<li><b>Acknowledged Safety Checks:</b> The safety checks reported by the API that have been acknowledged by the
                developer.</li>
                		<li><b>Encrypted Content:</b> The encrypted content of the reasoning item - populated when a response is
                generated with <tt>reasoning.encrypted_content</tt> in the <tt>include</tt> parameter.</li>
                		<li><b>Summary:</b> Reasoning summary content.</li>
                		<li><b>Container Id:</b> The ID of the container used to run the code.</li>
                		<li><b>Code:</b> The code to run, or null if not available.</li>
                		<li><b>Outputs:</b> The outputs generated by the code interpreter, such as logs or images.
                Can be null if no outputs are available.</li>
                		<li><b>Server Label:</b> The label of the MCP server running the tool.</li>
                		<li><b>Tools:</b> The tools available on the server.</li>
                		<li><b>Error:</b> The error from the tool call, if any.</li>
                		<li><b>Approval Request Id:</b> The ID of the approval request being answered.</li>
                		<li><b>Approve:</b> Whether the request was approved.</li>
                		<li><b>Reason:</b> Optional reason for the decision.</li>
                		<li><b>Input:</b> The input for the custom tool call generated by the model.</li>
                	</ul>
                	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                	<ul>
                		<li><b>body:</b> Response body</li>
                		<li><b>status:</b> HTTP status code</li>
                	</ul>
                """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetConversationItemNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Hands the same MAPPERS array that getResponseMapper searches to the shared choices provider,
     * so the offered formats and the lookup stay in step.
     */
    private static final class GetConversationItemNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Order matters: index 0 is the default Result Format. In the Jolt shift spec each top-level
     * response key moves to rows[0][n], and n must equal the position of the matching
     * addBodyColumn call, counted from 0. For example, approve goes to rows[0][24], the 25th
     * column, Approve, a boolean cell. Adding or removing a field means changing the spec and the
     * column list at the same index. The trailing backslashes in the text block join the spec into
     * one line. The second mapper is built with withBody and no Jolt spec.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{\
                "type":"rows[0][0]",\
                "id":"rows[0][1]",\
                "status":"rows[0][2]",\
                "role":"rows[0][3]",\
                "content":"rows[0][4]",\
                "call_id":"rows[0][5]",\
                "name":"rows[0][6]",\
                "arguments":"rows[0][7]",\
                "output":"rows[0][8]",\
                "queries":"rows[0][9]",\
                "results":"rows[0][10]",\
                "action":"rows[0][11]",\
                "result":"rows[0][12]",\
                "pending_safety_checks":"rows[0][13]",\
                "acknowledged_safety_checks":"rows[0][14]",\
                "encrypted_content":"rows[0][15]",\
                "summary":"rows[0][16]",\
                "container_id":"rows[0][17]",\
                "code":"rows[0][18]",\
                "outputs":"rows[0][19]",\
                "server_label":"rows[0][20]",\
                "tools":"rows[0][21]",\
                "error":"rows[0][22]",\
                "approval_request_id":"rows[0][23]",\
                "approve":"rows[0][24]",\
                "reason":"rows[0][25]",\
                "input":"rows[0][26]"\
                }}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Role", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Content", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Call Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Arguments", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Output", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Queries", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Results", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Action", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Result", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Pending Safety Checks", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Acknowledged Safety Checks", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Encrypted Content", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Summary", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Container Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Code", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Outputs", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Server Label", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Tools", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Error", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Approval Request Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Approve", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Reason", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Input", StringCellFactory.TYPE).createSpec())
            .build(), //
        new SimpleResponseMapper.Builder()//
            .withBody()//
            .build() //
    };

    /**
     * Linear search by identifier. If resultFormat matches no mapper, including when it is null,
     * orElseThrow throws NoSuchElementException. For example, a stored value equal to
     * MAPPERS[1].identifier() selects the body mapper.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)//
            .filter(m -> m.identifier().equals(resultFormat))//
            .findFirst()//
            .orElseThrow();
    }

    /**
     * Checks the fields in order and reports only the first failure; a whitespace-only value
     * passes, because only isEmpty is tested.
     */
    public void validate() throws InvalidSettingsException {
        if (conversationId == null || conversationId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cConversation Id\u201d is required.");
        }
        if (itemId == null || itemId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cItem Id\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds a new list on each call, with conversation_id first and item_id second; the names
     * match the placeholders in the factory's request path.
     */
    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("conversation_id", conversationId));
        params.add(new Param("item_id", itemId));
        return params;
    }

    /**
     * Each include element becomes its own Param named include, so two chosen values give two
     * params with the same name. When the flag is off, the list is empty.
     */
    @Override
    public List<Param> getQueryParams() {
        final var params = new ArrayList<Param>();
        if (includeEnabled) {
            Arrays.stream(include)//
                .forEach(
                    p -> params.add(new Param("include", p.text)));
        }
        return params;
    }

    /**
     * No body: this reports NONE and getJsonBody returns null, which fits the GET request set up
     * in the factory.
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
