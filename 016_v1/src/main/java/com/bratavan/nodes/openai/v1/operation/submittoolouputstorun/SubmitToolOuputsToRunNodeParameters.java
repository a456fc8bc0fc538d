/*
 * Holds the user settings for the submit-tool-outputs request and turns them into request parts:
 * one beta header, two path parameters and a JSON body. validate checks that each setting is
 * present and that the body matches a JSON schema resource. The chosen Result Format is stored as
 * a mapper identifier, and getResponseMapper looks it up in MAPPERS. The first mapper turns the
 * returned run object into a one-row table of 27 typed columns, and the second is built with
 * withBody only.
 */
package com.bratavan.nodes.openai.v1.operation.submittoolouputstorun;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * The non-static fields are the dialog settings. The static arrays and constants below supply
 * their defaults and choices.
 */
class SubmitToolOuputsToRunNodeParameters implements HttpRequestNodeParameters {

    /**
     * Lists the allowed beta header values from OPEN_AI_BETA_VALUES, which has a single entry, so
     * the dropdown offers only that value. The context argument is not consulted.
     */
    private final static class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Arrays.asList gives a fixed-size list view backed by the static array.
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    /**
     * Defaults to the first and only entry of OPEN_AI_BETA_VALUES. Static fields are initialized
     * when the class loads, before any instance field initializer runs, so using the array above
     * its declaration is valid.
     */
    @Widget(title = "OpenAI Beta", description = "Calls to the Assistants API require that you pass a beta HTTP header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    /**
     * getHeaderParams sends this value under the OpenAI-Beta header name.
     */
    private static final String[] OPEN_AI_BETA_VALUES = new String[] { "assistants=v2" };

    /**
     * Starts as null, so a freshly created node fails validate until an id is entered. The widget
     * rejects empty text in the dialog, and validate checks for both null and empty. The value
     * fills the thread_id path parameter.
     */
    @Widget(title = "Thread Id", description = "The ID of the <a href=\"https://platform.openai.com/docs/api-reference/threads\">thread</a> to which this run belongs.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String threadId = null;

    /**
     * Same rules as threadId; the value fills the run_id path parameter.
     */
    @Widget(title = "Run Id", description = "The ID of the run that requires the tool output submission.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String runId = null;

    /**
     * Sent unchanged as the request body. The default is the example text loaded into
     * BODY_DEFAULT_VALUE.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Read once, when the class loads, from the body_example.json resource located through this
     * class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            SubmitToolOuputsToRunNodeParameters.class);

    /**
     * Resource name that validate passes to Utils.validateJsonBySchema together with getClass().
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Stores the identifier of a mapper, not the mapper itself. The default is the identifier of
     * MAPPERS[0], the structured table mapper. getResponseMapper converts it back into a mapper.
     */
    @Widget(title = "Result Format", description = """
            	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            	and columns.</p>
            	<ul>
            		<li><b>Id:</b> The identifier, which can be referenced in API endpoints.</li>
            		<li><b>Object:</b> The object type, which is always <tt>thread.run</tt>.</li>
            		<li><b>Created At:</b> The Unix timestamp (in seconds) for when the run was created.</li>
            		<li><b>Thread Id:</b> The ID of the <a href="https://platform.openai.com/docs/api-reference/threads">thread</a> that was executed on as a part of this run.</li>
            		<li><b>Assistant Id:</b> The ID of the <a href="https://platform.openai.com/docs/api-reference/assistants">assistant</a> used for execution of this run.</li>
            		<li><b>Status:</b> The status of the run, which can be either <tt>queued</tt>, <tt>in_progress</tt>, <tt>requires_action</tt>, <tt>cancelling</tt>, <tt>cancelled</tt>, <tt>failed</tt>, <tt>completed</tt>, <tt>incomplete</tt>, or <tt>expired</tt>.</li>
            		<li><b>Required Action:</b> Details on the action required to continue the run. Will be <tt>null</tt> if no action is required.</li>
            		<li><b>Last Error:</b> The last error associated with this run. Will be <tt>null</tt> if there are no errors.</li>
            		<li><b>Expires At:</b> The Unix timestamp (in seconds) for when the run will expire.</li>
            		<li><b>Started At:</b> The Unix timestamp (in seconds) for when the run was started.</li>
            		<li><b>Cancelled At:</b> The Unix timestamp (in seconds) for when the run was cancelled.</li>
            		<li><b>Failed At:</b> The Unix timestamp (in seconds) for when the run failed.</li>
            		<li><b>Completed At:</b> The Unix timestamp (in seconds) for when the run was completed.</li>
            		<li><b>Incomplete Details:</b> Details on why the run is incomplete. Will be <tt>null</tt> if the run is not incomplete.</li>
            		<li><b>Model:</b> The model that the <a href="https://platform.openai.com/docs/api-reference/assistants">assistant</a> used for this run.</li>
            		<li><b>Instructions:</b> The instructions that the <a href="https://platform.openai.com/docs/api-reference/assistants">assistant</a> used for this run.</li>
            		<li><b>Tools:</b> The list of tools that the <a href="https://platform.openai.com/docs/api-reference/assistants">assistant</a> used for this run.</li>
            		<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be
            useful for storing additional information about the object in a structured
            format, and querying for objects via API or the dashboard.</p>
            <p>Keys are strings with a maximum length of 64 characters. Values are strings
            with a maximum length of 512 characters.</p></li>
            		<li><b>Usage:</b> Usage statistics related to the run. This value will be <tt>null</tt> if the run is not in a terminal state (i.e. <tt>in_progress</tt>, <tt>queued</tt>, etc.).</li>
            		<li><b>Temperature:</b> The sampling temperature used for this run. If not set, defaults to 1.</li>
            		<li><b>Top P:</b> The nucleus sampling value used for this run. If not set, defaults to 1.</li>
            		<li><b>Max Prompt Tokens:</b> The maximum number of prompt tokens specified to have been used over the course of the run.</li>
            		<li><b>Max Completion Tokens:</b> The maximum number of completion tokens specified to have been used over the course of the run.</li>
            		<li><b>Truncation Strategy:</b> Controls for how a thread will be truncated prior to the run. Use this to control the initial context window of the run.</li>
            		<li><b>Tool Choice:</b> Controls which (if any) tool is called by the model.
            <tt>none</tt> means the model will not call any tools and instead generates a message.
            <tt>auto</tt> is the default value and means the model can pick between generating a message or calling one or more tools.
            <tt>required</tt> means the model must call one or more tools before responding to the user.
            Specifying a particular tool like <tt>{&quot;type&quot;: &quot;file_search&quot;}</tt> or <tt>{&quot;type&quot;: &quot;function&quot;, &quot;function&quot;: {&quot;name&quot;: &quot;my_function&quot;}}</tt> forces the model to call that tool.</li>
            		<li><b>Parallel Tool Calls:</b> Whether to enable <a href="https://platform.openai.com/docs/guides/function-calling#configuring-parallel-function-calling">parallel function calling</a> during tool use.</li>
            		<li><b>Response Format:</b> <p>Specifies the format that the model must output. Compatible with <a href="https://platform.openai.com/docs/models#gpt-4o">GPT-4o</a>, <a href="https://platform.openai.com/docs/models#gpt-4-turbo-and-gpt-4">GPT-4 Turbo</a>, and all GPT-3.5 Turbo models since <tt>gpt-3.5-turbo-1106</tt>.</p>
            <p>Setting to <tt>{ &quot;type&quot;: &quot;json_schema&quot;, &quot;json_schema&quot;: {...} }</tt> enables Structured Outputs which ensures the model will match your supplied JSON schema. Learn more in the <a href="https://platform.openai.com/docs/guides/structured-outputs">Structured Outputs guide</a>.</p>
            <p>Setting to <tt>{ &quot;type&quot;: &quot;json_object&quot; }</tt> enables JSON mode, which ensures the message the model generates is valid JSON.</p>
            <p><b>Important:</b> when using JSON mode, you <b>must</b> also instruct the model to produce JSON yourself via a system or user message. Without this, the model may generate an unending stream of whitespace until the generation reaches the token limit, resulting in a long-running and seemingly &quot;stuck&quot; request. Also note that the message content may be partially cut off if <tt>finish_reason=&quot;length&quot;</tt>, which indicates the generation exceeded <tt>max_tokens</tt> or the conversation exceeded the max context length.</p></li>
            	</ul>
            	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            	<ul>
            		<li><b>body:</b> Response body</li>
            		<li><b>status:</b> HTTP status code</li>
            	</ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(SubmitToolOuputsToRunNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Gives the shared ResponseMapperChoicesProvider base the same MAPPERS array, so the dropdown
     * and getResponseMapper draw on one source.
     */
    private static final class SubmitToolOuputsToRunNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            // Returns the static array itself, not a copy.
            return MAPPERS;
        }
    }

    /**
     * Order matters, because index 0 is the default Result Format. In the structured mapper, the
     * nth addBodyColumn call must line up with rows[0][n] in the Jolt spec. For example, "status"
     * shifts to rows[0][5], which is the sixth column added, "Status", a StringCell; "temperature"
     * shifts to rows[0][19], "Temperature", a DoubleCell. A new field needs an entry in both the
     * spec and the column list at the same index.
     */
    private static final ResponseMapper[] MAPPERS = { //
        // the Jolt spec moves each response field into its column of a single row
        new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"thread_id\":\"rows[0][3]\",\"assistant_id\":\"rows[0][4]\",\"status\":\"rows[0][5]\",\"required_action\":\"rows[0][6]\",\"last_error\":\"rows[0][7]\",\"expires_at\":\"rows[0][8]\",\"started_at\":\"rows[0][9]\",\"cancelled_at\":\"rows[0][10]\",\"failed_at\":\"rows[0][11]\",\"completed_at\":\"rows[0][12]\",\"incomplete_details\":\"rows[0][13]\",\"model\":\"rows[0][14]\",\"instructions\":\"rows[0][15]\",\"tools\":\"rows[0][16]\",\"metadata\":\"rows[0][17]\",\"usage\":\"rows[0][18]\",\"temperature\":\"rows[0][19]\",\"top_p\":\"rows[0][20]\",\"max_prompt_tokens\":\"rows[0][21]\",\"max_completion_tokens\":\"rows[0][22]\",\"truncation_strategy\":\"rows[0][23]\",\"tool_choice\":\"rows[0][24]\",\"parallel_tool_calls\":\"rows[0][25]\",\"response_format\":\"rows[0][26]\"}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Thread Id", StringCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Assistant Id", StringCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Required Action", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Last Error", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Expires At", LongCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Started At", LongCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Cancelled At", LongCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Failed At", LongCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Completed At", LongCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Incomplete Details", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Model", StringCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Instructions", StringCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Tools", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Usage", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Temperature", DoubleCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Top P", DoubleCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Max Prompt Tokens", LongCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Max Completion Tokens", LongCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Truncation Strategy", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Tool Choice", StringCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Parallel Tool Calls", BooleanCell.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Response Format", StringCell.TYPE).createSpec()) //
            .build(), new SimpleResponseMapper.Builder() //
                .withBody() //
                .build() };

    @Override
    public ResponseMapper getResponseMapper() {
        // Searches the two mappers in order for one whose identifier equals resultFormat. If
        // resultFormat is null or matches no identifier, the stream is empty and orElseThrow
        // throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Runs the checks in field order and throws at the first failure, so only one message appears
     * at a time. For example, if both ids are empty, only the Thread Id message is shown.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // An empty string counts as missing, the same as null. Text that is only whitespace
        // passes, because isEmpty does not trim.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        // threadId starts as null, so this check fails on an unconfigured node.
        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
        }
        // Checked only after the thread id has passed.
        if (runId == null || runId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Run Id” is required.");
        }
        // Checks for presence before the schema check, so the schema step never sees null or empty
        // text.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // A false result from the schema check becomes an InvalidSettingsException naming the Body
        // setting.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        // Checks only that a value exists. An identifier that names none of the MAPPERS passes
        // here and fails later, in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        // Always JSON, whichever Result Format is chosen.
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        // Builds a new list on each call. The names thread_id and run_id match the placeholders in
        // the factory's path template, and the values go in exactly as entered.
        var params = new ArrayList<Param>();
        params.add(new Param("thread_id", threadId));
        params.add(new Param("run_id", runId));
        return params;
    }

    @Override
    public List<Param> getHeaderParams() {
        // One header, OpenAI-Beta, whose value is assistants=v2 unless another choice is selected.
        var params = new ArrayList<Param>();
        params.add(new Param("OpenAI-Beta", openAIBeta));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // Declares a JSON body, whose text comes from getJsonBody.
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        // Returns the text exactly as typed, with no parsing or reformatting. Schema conformance
        // is checked only in validate.
        return body;
    }
}
