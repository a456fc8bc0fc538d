/*
 * Holds the create-response node's settings and turns them into what the HTTP request needs: a
 * JSON body string and a chosen response mapper. The body starts as a bundled example resource,
 * and validate checks it against a bundled JSON schema. The result format stores the identifier of
 * one entry in a fixed static mapper array. The first entry splits the response JSON into a
 * one-row table of 31 typed columns; the second returns the body as is. Both the choices provider
 * and getResponseMapper read that same array, so a stored identifier is looked up in the same list
 * the user picks from.
 */
package com.bratavan.nodes.openai.v1.operation.createresponse;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.DoubleCell.DoubleCellFactory;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * The two fields, body and resultFormat, are the persisted settings; every other member is static
 * or derived from them.
 */
class CreateResponseNodeParameters implements HttpRequestNodeParameters {

    /**
     * Loaded with the default example when a saved configuration has no value for it, as
     * loadDefaultIfAbsent requests. The text is kept exactly as typed; it is parsed only by the
     * schema check in validate.
     */
    @Widget(title = "Body", description = "\n")
    @TextAreaWidget(rows = 15)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Read from a resource next to this class when the class initialises. Static fields are set
     * before any instance exists, so the instance field above can use this value even though it is
     * declared later in the file.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString(
            "body_example.json", CreateResponseNodeParameters.class);

    /**
     * Resource name only; validate passes it with this class to Utils.validateJsonBySchema, which
     * resolves it there. Renaming or moving the schema file makes every body check depend on that
     * lookup.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Holds a mapper identifier, not a display label. The default is the identifier of the first
     * mapper, the structured table. getResponseMapper looks it up by exact string match, so a
     * value that matches no entry in MAPPERS makes that lookup throw.
     */
    @Widget(title = "Result Format", description = """
            	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            	and columns.</p>
            	<ul>
            		<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be
            useful for storing additional information about the object in a structured
            format, and querying for objects via API or the dashboard.</p>
            <p>Keys are strings with a maximum length of 64 characters. Values are strings
            with a maximum length of 512 characters.</p></li>
            		<li><b>Top Logprobs:</b> An integer between 0 and 20 specifying the number of most likely tokens to
            return at each token position, each with an associated log probability.</li>
            		<li><b>Temperature:</b> What sampling temperature to use, between 0 and 2. Higher values like 0.8 will make the output more random, while lower values like 0.2 will make it more focused and deterministic.
            We generally recommend altering this or <tt>top_p</tt> but not both.</li>
            		<li><b>Top P:</b> <p>An alternative to sampling with temperature, called nucleus sampling,
            where the model considers the results of the tokens with top_p probability
            mass. So 0.1 means only the tokens comprising the top 10% probability mass
            are considered.</p>
            <p>We generally recommend altering this or <tt>temperature</tt> but not both.</p></li>
            		<li><b>User:</b> This field is being replaced by <tt>safety_identifier</tt> and <tt>prompt_cache_key</tt>. Use <tt>prompt_cache_key</tt> instead to maintain caching optimizations.
            A stable identifier for your end-users.
            Used to boost cache hit rates by better bucketing similar requests and  to help OpenAI detect and prevent abuse. <a href="https://platform.openai.com/docs/guides/safety-best-practices#safety-identifiers">Learn more</a>.</li>
            		<li><b>Safety Identifier:</b> A stable identifier used to help detect users of your application that may be violating OpenAI's usage policies.
            The IDs should be a string that uniquely identifies each user. We recommend hashing their username or email address, in order to avoid sending us any identifying information. <a href="https://platform.openai.com/docs/guides/safety-best-practices#safety-identifiers">Learn more</a>.</li>
            		<li><b>Prompt Cache Key:</b> Used by OpenAI to cache responses for similar requests to optimize your cache hit rates. Replaces the <tt>user</tt> field. <a href="https://platform.openai.com/docs/guides/prompt-caching">Learn more</a>.</li>
            		<li><b>Service Tier:</b> <p>Specifies the processing type used for serving the request.</p>
            <ul>
            <li>If set to 'auto', then the request will be processed with the service tier configured in the Project settings. Unless otherwise configured, the Project will use 'default'.</li>
            <li>If set to 'default', then the request will be processed with the standard pricing and performance for the selected model.</li>
            <li>If set to '<a href="https://platform.openai.com/docs/guides/flex-processing">flex</a>' or '<a href="https://openai.com/api-priority-processing/">priority</a>', then the request will be processed with the corresponding service tier.</li>
            <li>When not set, the default behavior is 'auto'.</li>
            </ul>
            <p>When the <tt>service_tier</tt> parameter is set, the response body will include the <tt>service_tier</tt> value based on the processing mode actually used to serve the request. This response value may be different from the value set in the parameter.</p></li>
            		<li><b>Previous Response Id:</b> The unique ID of the previous response to the model. Use this to
            create multi-turn conversations. Learn more about
            <a href="https://platform.openai.com/docs/guides/conversation-state">conversation state</a>. Cannot be used in conjunction with <tt>conversation</tt>.</li>
            		<li><b>Model:</b> </li>
            		<li><b>Reasoning:</b> <p><b>gpt-5 and o-series models only</b></p>
            <p>Configuration options for
            <a href="https://platform.openai.com/docs/guides/reasoning">reasoning models</a>.</p></li>
            		<li><b>Background:</b> Whether to run the model response in the background.
            <a href="https://platform.openai.com/docs/guides/background">Learn more</a>.</li>
            		<li><b>Max Output Tokens:</b> An upper bound for the number of tokens that can be generated for a response, including visible output tokens and <a href="https://platform.openai.com/docs/guides/reasoning">reasoning tokens</a>.</li>
            		<li><b>Max Tool Calls:</b> The maximum number of total calls to built-in tools that can be processed in a response. This maximum number applies across all built-in tool calls, not per individual tool. Any further attempts to call a tool by the model will be ignored.</li>
            		<li><b>Text:</b> <p>Configuration options for a text response from the model. Can be plain
            text or structured JSON data. Learn more:</p>
            <ul>
            <li><a href="https://platform.openai.com/docs/guides/text">Text inputs and outputs</a></li>
            <li><a href="https://platform.openai.com/docs/guides/structured-outputs">Structured Outputs</a></li>
            </ul></li>
            		<li><b>Tools:</b> <p>An array of tools the model may call while generating a response. You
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
            		<li><b>Tool Choice:</b> How the model should select which tool (or tools) to use when generating
            a response. See the <tt>tools</tt> parameter to see how to specify which tools
            the model can call.</li>
            		<li><b>Prompt:</b> Reference to a prompt template and its variables.
            <a href="https://platform.openai.com/docs/guides/text?api-mode=responses#reusable-prompts">Learn more</a>.</li>
            		<li><b>Truncation:</b> <p>The truncation strategy to use for the model response.</p>
            <ul>
            <li><tt>auto</tt>: If the context of this response and previous ones exceeds
            the model's context window size, the model will truncate the
            response to fit the context window by dropping input items in the
            middle of the conversation.</li>
            <li><tt>disabled</tt> (default): If a model response will exceed the context window
            size for a model, the request will fail with a 400 error.</li>
            </ul></li>
            		<li><b>Id:</b> Unique identifier for this Response.</li>
            		<li><b>Object:</b> The object type of this resource - always set to <tt>response</tt>.</li>
            		<li><b>Status:</b> The status of the response generation. One of <tt>completed</tt>, <tt>failed</tt>,
            <tt>in_progress</tt>, <tt>cancelled</tt>, <tt>queued</tt>, or <tt>incomplete</tt>.</li>
            		<li><b>Created At:</b> Unix timestamp (in seconds) of when this Response was created.</li>
            		<li><b>Error:</b> An error object returned when the model fails to generate a Response.</li>
            		<li><b>Incomplete Details:</b> Details about why the response is incomplete.</li>
            		<li><b>Output:</b> <p>An array of content items generated by the model.</p>
            <ul>
            <li>The length and order of items in the <tt>output</tt> array is dependent
            on the model's response.</li>
            <li>Rather than accessing the first item in the <tt>output</tt> array and
            assuming it's an <tt>assistant</tt> message with the content generated by
            the model, you might consider using the <tt>output_text</tt> property where
            supported in SDKs.</li>
            </ul></li>
            		<li><b>Instructions:</b> <p>A system (or developer) message inserted into the model's context.</p>
            <p>When using along with <tt>previous_response_id</tt>, the instructions from a previous
            response will not be carried over to the next response. This makes it simple
            to swap out system (or developer) messages in new responses.</p></li>
            		<li><b>Output Text:</b> SDK-only convenience property that contains the aggregated text output
            from all <tt>output_text</tt> items in the <tt>output</tt> array, if any are present.
            Supported in the Python and JavaScript SDKs.</li>
            		<li><b>Usage:</b> Represents token usage details including input tokens, output tokens,
            a breakdown of output tokens, and the total tokens used.</li>
            		<li><b>Parallel Tool Calls:</b> Whether to allow the model to run tool calls in parallel.</li>
            		<li><b>Conversation:</b> The conversation that this response belongs to. Input items and output items from this response are automatically added to this conversation.</li>
            	</ul>
            	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            	<ul>
            		<li><b>body:</b> Response body</li>
            		<li><b>status:</b> HTTP status code</li>
            	</ul>
            """)
    @Migration(value = NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = CreateResponseNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The order matters in two ways. Index 0 is the default result format, and inside the first
     * mapper each Jolt target index must line up with the position of the body column added below.
     * The shift spec copies each top-level key of the response JSON into row 0 at a fixed column.
     * For example, "temperature" goes to rows[0][2], which is the third column added,
     * "Temperature", a double cell. "conversation" goes to rows[0][30], the 31st and last column.
     * Adding or reordering a key needs the same change in the column list, or values land under
     * the wrong header and type.
     */
    private static final ResponseMapper[] MAPPERS = { //
            new TransformToTableMapper.Builder() //
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"metadata\":\"rows[0][0]\",\"top_logprobs\":\"rows[0][1]\",\"temperature\":\"rows[0][2]\",\"top_p\":\"rows[0][3]\",\"user\":\"rows[0][4]\",\"safety_identifier\":\"rows[0][5]\",\"prompt_cache_key\":\"rows[0][6]\",\"service_tier\":\"rows[0][7]\",\"previous_response_id\":\"rows[0][8]\",\"model\":\"rows[0][9]\",\"reasoning\":\"rows[0][10]\",\"background\":\"rows[0][11]\",\"max_output_tokens\":\"rows[0][12]\",\"max_tool_calls\":\"rows[0][13]\",\"text\":\"rows[0][14]\",\"tools\":\"rows[0][15]\",\"tool_choice\":\"rows[0][16]\",\"prompt\":\"rows[0][17]\",\"truncation\":\"rows[0][18]\",\"id\":\"rows[0][19]\",\"object\":\"rows[0][20]\",\"status\":\"rows[0][21]\",\"created_at\":\"rows[0][22]\",\"error\":\"rows[0][23]\",\"incomplete_details\":\"rows[0][24]\",\"output\":\"rows[0][25]\",\"instructions\":\"rows[0][26]\",\"output_text\":\"rows[0][27]\",\"usage\":\"rows[0][28]\",\"parallel_tool_calls\":\"rows[0][29]\",\"conversation\":\"rows[0][30]\"}}]") //
                    .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Top Logprobs", LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Temperature", DoubleCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Top P", DoubleCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("User", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Safety Identifier", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Prompt Cache Key", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Service Tier", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Previous Response Id", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Model", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Reasoning", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Background", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Max Output Tokens", LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Max Tool Calls", LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Text", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Tools", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Tool Choice", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Prompt", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Truncation", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Created At", DoubleCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Error", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Incomplete Details", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Output", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Instructions", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Output Text", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Usage", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Parallel Tool Calls", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Conversation", JSONCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build() //
    }; //

    /**
     * Gives the Result Format widget its options by returning the same MAPPERS array that
     * getResponseMapper searches, so the options offered and the identifiers resolved come from
     * one list.
     */
    private static final class CreateResponseNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            // Returns the shared static array itself, not a new one.
            return MAPPERS;
        }
    }

    /**
     * Resolves the stored identifier to its mapper; the HTTP node uses this to shape the output
     * table.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        // A linear search over the two mappers that takes the first whose identifier equals
        // resultFormat. If none matches, including when resultFormat is null, orElseThrow throws
        // NoSuchElementException instead of returning null. If two mappers shared an identifier,
        // the one earlier in MAPPERS would win.
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

    /**
     * Checks settings before a request is built and stops at the first failure, so only one
     * message is reported at a time.
     */
    public void validate() throws InvalidSettingsException {
        // Runs before the schema check so the validator is never given a null or empty string. An
        // empty body fails here with a "required" message, not a schema message.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // The body must parse and match the bundled schema. A false result is reported as a
        // non-conforming body, whatever the reason inside the validator.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        // Checked last, so an invalid body is reported before a missing format. A non-empty
        // identifier that matches no mapper passes here and fails only later, in
        // getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The expected response content type is fixed to JSON for every result format, including the
     * raw-body mapper.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Declares the body kind as JSON; getJsonBody then supplies its text.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    /**
     * Returns the stored text unchanged, without parsing or reformatting it; only validate
     * inspects it.
     */
    @Override
    public String getJsonBody() {
        return body;
    }
}
