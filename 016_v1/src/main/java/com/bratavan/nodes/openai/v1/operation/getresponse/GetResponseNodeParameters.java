/*
 * Holds the settings of a node that fetches one stored model response by its id over HTTP, and
 * turns those settings into the parts of that request. Each optional query value pairs a boolean
 * toggle with the value itself. The toggle both shows the value in the dialog and decides whether
 * getQueryParams sends it. The include list and two true/false choices are stored through custom
 * persistors. The caller asks for path and query parameters, a body type of none and a mapper;
 * validate should run first, because getPathParams and getResponseMapper assume responseId and
 * resultFormat are set.
 */
package com.bratavan.nodes.openai.v1.operation.getresponse;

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
import org.knime.core.data.def.DoubleCell.DoubleCellFactory;
import org.knime.core.data.def.LongCell.LongCellFactory;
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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Annotations on each field drive both the dialog and persistence, while the request methods at
 * the end read the same fields directly, so a stored value is exactly what gets sent. The static
 * tables INCLUDE_VALUES and MAPPERS are shared by all instances.
 */
@SuppressWarnings("restriction")
class GetResponseNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the include list as a plain string array under one key instead of as nested groups,
     * so each Include element becomes one array entry holding its text.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Wraps every stored string in a new Include, keeping order and duplicates. An empty
            // stored array gives an empty list, which later sends no include parameters.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            // Reverses load: each element's text goes into the same position, so a save followed
            // by a load gives back an equal list. An element with no chosen text is written as a
            // null entry.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one key this persistor reads and writes as a single path of length one,
            // matching the CONFIG_KEY used by load and save.
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * Wraps one include value so the array widget can treat each list entry as its own row with a
     * dropdown; IncludePersistor flattens it back to a plain string.
     */
    static final class Include implements WidgetGroup {

        /**
         * Left with an empty title and description; the enclosing include widget carries the label
         * and help text.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(NodeParametersInput context) {
                // Offers the fixed INCLUDE_VALUES as the dropdown options. The list is a
                // fixed-size view of the shared array, so entries cannot be added to it or removed
                // from it.
                return Arrays.asList(INCLUDE_VALUES);
            }

        }

        /**
         * Default constructor for persistence.
         */
        Include() {
        }

        /**
         * Used for the field default and by IncludePersistor.load to build an element from a
         * stored string.
         */
        Include(final String text) {
            this.text = text;
        }

    }

    /**
     * Required identifier sent as a path parameter. It starts as null, so a fresh node fails
     * validate until the user fills it in; the non-empty text validation flags the same case in
     * the dialog.
     */
    @Widget(title = "Response Id", description = """
            The ID of the response to retrieve.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String responseId = null;

    /**
     * Toggle whose value feeds IncludeEnabledRef. It shows the include list in the dialog and, in
     * getQueryParams, decides whether any include entries are sent at all.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * Marker type linking the toggle above to the Effect on the include list; it carries no state.
     */
    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * When enabled, each element becomes a separate include query parameter. The list defaults to
     * one entry holding the first choice, code_interpreter_call.outputs. It is saved even while
     * the toggle is off, so turning the toggle back on restores the earlier entries.
     */
    @Widget(title = "Include", description = """
            \tAdditional fields to include in the response. See the <tt>include</tt>
            parameter for Response creation above for more information.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
        Include[] include = {new Include(INCLUDE_VALUES[0])};
    /**
     * Static, so it is set up when the class loads, before any instance field. That is why the
     * include default above can read element zero even though it appears earlier in the source.
     * The same array backs the dropdown choices.
     */
    private static final String[] INCLUDE_VALUES =
        {"code_interpreter_call.outputs","computer_call_output.output.image_url","file_search_call.results","message.input_image.image_url","message.output_text.logprobs","reasoning.encrypted_content"};

    /**
     * Toggle gating whether the stream value is sent as a query parameter and whether its dropdown
     * is shown.
     */
    @Widget(title = "Set Stream", description = "Enable to set the optional field <b>Stream</b>")
    @ValueReference(StreamEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean streamEnabled = false;

    private static final class StreamEnabledRef implements BooleanReference {
    }

    /**
     * Kept as the string "true" or "false", because the choices come from BooleanChoicesProvider
     * as strings. getQueryParams sends this text unchanged; the default is "false".
     */
    @Widget(title = "Stream", description = """
            \tIf set to true, the model response data will be streamed to the client
            as it is generated using <a href="https://developer.mozilla.org/en-US/docs/Web/API/Server-sent_events/Using_server-sent_events#Event_stream_format">server-sent events</a>.
            See the <a href="https://platform.openai.com/docs/api-reference/responses-streaming">Streaming section below</a>
            for more information.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StreamEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(StreamPersistor.class)
    String stream = Boolean.toString(false);

    /**
     * Reuses the shared boolean-choice persistence and only fixes the settings key, so the stored
     * value lives under "stream".
     */
    private static final class StreamPersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "stream";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }

    }

    /**
     * Toggle for the starting point in the event sequence. When it is off, no starting_after
     * parameter is sent, whatever number is held below.
     */
    @Widget(title = "Set Starting After", description = "Enable to set the optional field <b>Starting After</b>")
    @ValueReference(StartingAfterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean startingAfterEnabled = false;

    private static final class StartingAfterEnabledRef implements BooleanReference {
    }

    /**
     * Plain int with default 0. With the toggle on, a starting_after parameter with value 0 is
     * still sent rather than left out, so an explicit zero differs from leaving the toggle off.
     */
    @Widget(title = "Starting After", description = """
            The sequence number of the event after which to start streaming.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = StartingAfterEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget
    int startingAfter = 0;

    /**
     * Toggle gating the last optional flag the same way as the others: it shows the choice and
     * adds the query parameter only when on.
     */
    @Widget(title = "Set Include Obfuscation", description = "Enable to set the optional field <b>Include Obfuscation</b>")
    @ValueReference(IncludeObfuscationEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeObfuscationEnabled = false;

    private static final class IncludeObfuscationEnabledRef implements BooleanReference {
    }

    /**
     * Same string-valued true/false pattern as stream, defaulting to "false" and sent verbatim
     * under its own query key.
     */
    @Widget(title = "Include Obfuscation", description = """
            \tWhen true, stream obfuscation will be enabled. Stream obfuscation adds
            random characters to an <tt>obfuscation</tt> field on streaming delta events
            to normalize payload sizes as a mitigation to certain side-channel
            attacks. These obfuscation fields are included by default, but add a
            small amount of overhead to the data stream. You can set
            <tt>include_obfuscation</tt> to false to optimize for bandwidth if you trust
            the network links between your application and the OpenAI API.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeObfuscationEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(Include_ObfuscationPersistor.class)
    String includeObfuscation = Boolean.toString(false);

    /**
     * Shared boolean-choice persistence under the key named below. The settings key is camel-case
     * while the query name in getQueryParams uses underscores, so renaming one does not rename the
     * other.
     */
    private static final class Include_ObfuscationPersistor extends NodeParametersUtils.BooleanChoicesPersistor {

        static final String CONFIG_KEY = "includeObfuscation";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }

    }

    /**
     * Holds the identifier of the chosen mapper, defaulting to the first entry of MAPPERS, the
     * structured table. getResponseMapper looks it up by exact string match, and loading goes
     * through ResponseMapperMigration instead of plain field persistence.
     */
    @Widget(title = "Result Format", description = """
            \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            \tand columns.</p>
            \t<ul>
            \t\t<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be
            useful for storing additional information about the object in a structured
            format, and querying for objects via API or the dashboard.</p>
            <p>Keys are strings with a maximum length of 64 characters. Values are strings
            with a maximum length of 512 characters.</p></li>
            \t\t<li><b>Top Logprobs:</b> An integer between 0 and 20 specifying the number of most likely tokens to
            return at each token position, each with an associated log probability.</li>
            \t\t<li><b>Temperature:</b> What sampling temperature to use, between 0 and 2. Higher values like 0.8 will make the output more random, while lower values like 0.2 will make it more focused and deterministic.
            We generally recommend altering this or <tt>top_p</tt> but not both.</li>
            \t\t<li><b>Top P:</b> <p>An alternative to sampling with temperature, called nucleus sampling,
            where the model considers the results of the tokens with top_p probability
            mass. So 0.1 means only the tokens comprising the top 10% probability mass
            are considered.</p>
            <p>We generally recommend altering this or <tt>temperature</tt> but not both.</p></li>
            \t\t<li><b>User:</b> This field is being replaced by <tt>safety_identifier</tt> and <tt>prompt_cache_key</tt>. Use <tt>prompt_cache_key</tt> instead to maintain caching optimizations.
            A stable identifier for your end-users.
            Used to boost cache hit rates by better bucketing similar requests and  to help OpenAI detect and prevent abuse. <a href="https://platform.openai.com/docs/guides/safety-best-practices#safety-identifiers">Learn more</a>.</li>
            \t\t<li><b>Safety Identifier:</b> A stable identifier used to help detect users of your application that may be violating OpenAI's usage policies.
            The IDs should be a string that uniquely identifies each user. We recommend hashing their username or email address, in order to avoid sending us any identifying information. <a href="https://platform.openai.com/docs/guides/safety-best-practices#safety-identifiers">Learn more</a>.</li>
            \t\t<li><b>Prompt Cache Key:</b> Used by OpenAI to cache responses for similar requests to optimize your cache hit rates. Replaces the <tt>user</tt> field. <a href="https://platform.openai.com/docs/guides/prompt-caching">Learn more</a>.</li>
            \t\t<li><b>Service Tier:</b> <p>Specifies the processing type used for serving the request.</p>
            <ul>
            <li>If set to 'auto', then the request will be processed with the service tier configured in the Project settings. Unless otherwise configured, the Project will use 'default'.</li>
            <li>If set to 'default', then the request will be processed with the standard pricing and performance for the selected model.</li>
            <li>If set to '<a href="https://platform.openai.com/docs/guides/flex-processing">flex</a>' or '<a href="https://openai.com/api-priority-processing/">priority</a>', then the request will be processed with the corresponding service tier.</li>
            <li>When not set, the default behavior is 'auto'.</li>
            </ul>
            <p>When the <tt>service_tier</tt> parameter is set, the response body will include the <tt>service_tier</tt> value based on the processing mode actually used to serve the request. This response value may be different from the value set in the parameter.</p></li>
            \t\t<li><b>Previous Response Id:</b> The unique ID of the previous response to the model. Use this to
            create multi-turn conversations. Learn more about
            <a href="https://platform.openai.com/docs/guides/conversation-state">conversation state</a>. Cannot be used in conjunction with <tt>conversation</tt>.</li>
            \t\t<li><b>Model:</b> </li>
            \t\t<li><b>Reasoning:</b> <p><b>gpt-5 and o-series models only</b></p>
            <p>Configuration options for
            <a href="https://platform.openai.com/docs/guides/reasoning">reasoning models</a>.</p></li>
            \t\t<li><b>Background:</b> Whether to run the model response in the background.
            <a href="https://platform.openai.com/docs/guides/background">Learn more</a>.</li>
            \t\t<li><b>Max Output Tokens:</b> An upper bound for the number of tokens that can be generated for a response, including visible output tokens and <a href="https://platform.openai.com/docs/guides/reasoning">reasoning tokens</a>.</li>
            \t\t<li><b>Max Tool Calls:</b> The maximum number of total calls to built-in tools that can be processed in a response. This maximum number applies across all built-in tool calls, not per individual tool. Any further attempts to call a tool by the model will be ignored.</li>
            \t\t<li><b>Text:</b> <p>Configuration options for a text response from the model. Can be plain
            text or structured JSON data. Learn more:</p>
            <ul>
            <li><a href="https://platform.openai.com/docs/guides/text">Text inputs and outputs</a></li>
            <li><a href="https://platform.openai.com/docs/guides/structured-outputs">Structured Outputs</a></li>
            </ul></li>
            \t\t<li><b>Tools:</b> <p>An array of tools the model may call while generating a response. You
            can specify which tool to use by setting the <tt>tool_choice</tt> parameter.</p>
            <p>The two categories of tools you can provide the model are:</p>
            <ul>
            <li><b>Built-in tools</b>: Tools that are provided by OpenAI that extend the
            model's capabilities, like <a href="https://platform.openai.com/docs/guides/tools-web-search">web search</a>
            or <a href="https://platform.openai.com/docs/guides/tools-file-search">file search</a>. Learn more about
            <a href="https://platform.openai.com/docs/guides/tools">built-in tools</a>.</li>
            <li><b>Function calls (custom tools)</b>: Functions that are defined by you,
            enabling the model to call your own code with strongly typed arguments
            and outputs. Learn more about
            <a href="https://platform.openai.com/docs/guides/function-calling">function calling</a>. You can also use
            custom tools to call your own code.</li>
            </ul></li>
            \t\t<li><b>Tool Choice:</b> How the model should select which tool (or tools) to use when generating
            a response. See the <tt>tools</tt> parameter to see how to specify which tools
            the model can call.</li>
            \t\t<li><b>Prompt:</b> Reference to a prompt template and its variables.
            <a href="https://platform.openai.com/docs/guides/text?api-mode=responses#reusable-prompts">Learn more</a>.</li>
            \t\t<li><b>Truncation:</b> <p>The truncation strategy to use for the model response.</p>
            <ul>
            <li><tt>auto</tt>: If the context of this response and previous ones exceeds
            the model's context window size, the model will truncate the
            response to fit the context window by dropping input items in the
            middle of the conversation.</li>
            <li><tt>disabled</tt> (default): If a model response will exceed the context window
            size for a model, the request will fail with a 400 error.</li>
            </ul></li>
            \t\t<li><b>Id:</b> Unique identifier for this Response.</li>
            \t\t<li><b>Object:</b> The object type of this resource - always set to <tt>response</tt>.</li>
            \t\t<li><b>Status:</b> The status of the response generation. One of <tt>completed</tt>, <tt>failed</tt>,
            <tt>in_progress</tt>, <tt>cancelled</tt>, <tt>queued</tt>, or <tt>incomplete</tt>.</li>
            \t\t<li><b>Created At:</b> Unix timestamp (in seconds) of when this Response was created.</li>
            \t\t<li><b>Error:</b> An error object returned when the model fails to generate a Response.</li>
            \t\t<li><b>Incomplete Details:</b> Details about why the response is incomplete.</li>
            \t\t<li><b>Output:</b> <p>An array of content items generated by the model.</p>
            <ul>
            <li>The length and order of items in the <tt>output</tt> array is dependent
            on the model's response.</li>
            <li>Rather than accessing the first item in the <tt>output</tt> array and
            assuming it's an <tt>assistant</tt> message with the content generated by
            the model, you might consider using the <tt>output_text</tt> property where
            supported in SDKs.</li>
            </ul></li>
            \t\t<li><b>Instructions:</b> <p>A system (or developer) message inserted into the model's context.</p>
            <p>When using along with <tt>previous_response_id</tt>, the instructions from a previous
            response will not be carried over to the next response. This makes it simple
            to swap out system (or developer) messages in new responses.</p></li>
            \t\t<li><b>Output Text:</b> SDK-only convenience property that contains the aggregated text output
            from all <tt>output_text</tt> items in the <tt>output</tt> array, if any are present.
            Supported in the Python and JavaScript SDKs.</li>
            \t\t<li><b>Usage:</b> Represents token usage details including input tokens, output tokens,
            a breakdown of output tokens, and the total tokens used.</li>
            \t\t<li><b>Parallel Tool Calls:</b> Whether to allow the model to run tool calls in parallel.</li>
            \t\t<li><b>Conversation:</b> The conversation that this response belongs to. Input items and output items from this response are automatically added to this conversation.</li>
            \t</ul>
            \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            \t<ul>
            \t\t<li><b>body:</b> Response body</li>
            \t\t<li><b>status:</b> HTTP status code</li>
            \t</ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetResponseNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt shift spec moves each top-level body field to rows[0][i], and the i-th
     * addBodyColumn call defines column i. For example, status lands in rows[0][21], the
     * twenty-second column, named Status and typed as string. Indices run from 0 to 30 for 31
     * columns, and the result is a single row. Adding or reordering a field means changing the
     * spec and the column list together. The second mapper passes the body through unparsed.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder().
        useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"metadata\":\"rows[0][0]\",\"top_logprobs\":\"rows[0][1]\",\"temperature\":\"rows[0][2]\",\"top_p\":\"rows[0][3]\",\"user\":\"rows[0][4]\",\"safety_identifier\":\"rows[0][5]\",\"prompt_cache_key\":\"rows[0][6]\",\"service_tier\":\"rows[0][7]\",\"previous_response_id\":\"rows[0][8]\",\"model\":\"rows[0][9]\",\"reasoning\":\"rows[0][10]\",\"background\":\"rows[0][11]\",\"max_output_tokens\":\"rows[0][12]\",\"max_tool_calls\":\"rows[0][13]\",\"text\":\"rows[0][14]\",\"tools\":\"rows[0][15]\",\"tool_choice\":\"rows[0][16]\",\"prompt\":\"rows[0][17]\",\"truncation\":\"rows[0][18]\",\"id\":\"rows[0][19]\",\"object\":\"rows[0][20]\",\"status\":\"rows[0][21]\",\"created_at\":\"rows[0][22]\",\"error\":\"rows[0][23]\",\"incomplete_details\":\"rows[0][24]\",\"output\":\"rows[0][25]\",\"instructions\":\"rows[0][26]\",\"output_text\":\"rows[0][27]\",\"usage\":\"rows[0][28]\",\"parallel_tool_calls\":\"rows[0][29]\",\"conversation\":\"rows[0][30]\"}}]").
        addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Top Logprobs", LongCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Temperature", DoubleCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Top P", DoubleCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("User", StringCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Safety Identifier", StringCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Prompt Cache Key", StringCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Service Tier", StringCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Previous Response Id", StringCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Model", JSONCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Reasoning", JSONCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Background", BooleanCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Max Output Tokens", LongCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Max Tool Calls", LongCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Text", JSONCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Tools", JSONCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Tool Choice", JSONCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Prompt", JSONCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Truncation", StringCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Created At", DoubleCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Error", JSONCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Incomplete Details", JSONCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Output", JSONCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Instructions", JSONCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Output Text", StringCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Usage", JSONCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Parallel Tool Calls", BooleanCellFactory.TYPE).createSpec()).
        addBodyColumn(new DataColumnSpecCreator("Conversation", JSONCellFactory.TYPE).createSpec()).build(),
new SimpleResponseMapper.Builder().withBody().build()};

/**
 * Supplies the mapper list to the shared choices logic, so the dropdown offers exactly the
 * identifiers that getResponseMapper can later find.
 */
private static final class GetResponseNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public ResponseMapper[] getResponseMappers() {
        // Returns the static array itself, not a copy, so the dropdown and the lookup always see
        // the same order.
        return MAPPERS;
    }

}

@Override
public ResponseMapper getResponseMapper() {
// Scans MAPPERS in order and returns the first mapper whose identifier equals resultFormat. If
// none matches, including when resultFormat is null (equals then returns false), orElseThrow
// raises NoSuchElementException instead of falling back to a default.
return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
}

    /**
     * Checks the two required values in order, so with both missing only the response id message
     * is reported. Null and empty strings are both rejected; the optional settings are not checked
     * here.
     */
    public void validate() throws InvalidSettingsException {
if (responseId == null || responseId.isEmpty() ) throw new InvalidSettingsException("Value for “Response Id” is required.");
if (resultFormat == null || resultFormat.isEmpty() ) throw new InvalidSettingsException("Value for “Result Format” is required.");

        }
@Override
public String getResponseType() {
// Reports JSON as the response media type to the shared request code; the structured mapper's Jolt
// spec expects a JSON object body.
return "application/json";
}

@Override
public List<Param> getPathParams() {
// Builds a new mutable list on each call, whose single entry carries responseId under the name
// response_id. Nothing is checked here, so validate must run first to keep a null id out.
final var params = new ArrayList<Param>();
params.add(new Param("response_id", responseId));
return params;
}

@Override
public List<Param> getQueryParams() {
// Builds the query list in a fixed order: include entries first, then stream, starting_after and
// the last flag, each only when its toggle is on. With every toggle off the list is empty.
final var params = new ArrayList<Param>();
// One parameter per list element, repeating the include name. With the toggle on and entries
// code_interpreter_call.outputs and file_search_call.results, two include parameters are added in
// that order. An empty list adds none, even with the toggle on.
if (includeEnabled) Arrays.stream(include).forEach(value -> params.add(new Param("include", value.text)));
if (streamEnabled) params.add(new Param("stream", stream));
if (startingAfterEnabled) params.add(new Param("starting_after", startingAfter));
// Sent as the stored string "true" or "false", like stream above.
if (includeObfuscationEnabled) params.add(new Param("include_obfuscation", includeObfuscation));
return params;
}

@Override
public BodyType getBodyType() {
// No request body; together with getJsonBody returning null, the request carries only path and
// query parameters.
return BodyType.NONE;
}

@Override
public String getJsonBody() {
// Null matches the NONE body type returned above.
return null;
}

}
