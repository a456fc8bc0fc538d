/*
 * Holds the dialog settings for the cancel-run node and turns them into the pieces of an HTTP
 * request: two path values, one header, no body and a JSON response type. The same settings also
 * pick how the response becomes a table, choosing among the static MAPPERS array by identifier.
 * The dialog's choice list and the lookup in getResponseMapper both read MAPPERS, so the dialog
 * offers exactly the formats that the lookup can resolve. validate is meant to run before the
 * request is built, and it rejects missing thread, run, beta or format values.
 */
package com.bratavan.nodes.openai.v1.operation.cancelrun;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Only the four annotated String fields are settings. Everything else is static and shared by
 * every instance.
 */
class CancelRunNodeParameters implements HttpRequestNodeParameters {

    /**
     * Supplies the fixed list of allowed beta header values to the "OpenAI Beta" dropdown.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Wraps the shared array without copying it, so the dropdown shows exactly the entries
            // of OPEN_AI_BETA_VALUES, in order.
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    @Widget(title = "OpenAI Beta",
        description = """
            Calls to the Assistants API require that you pass a beta HTTP header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    /**
     * The first entry is both the default and the only choice offered. Reordering the array
     * changes the default for new nodes.
     */
    private static final String[] OPEN_AI_BETA_VALUES = {"assistants=v2"};

    @Widget(title = "Thread Id",
        description = """
            The ID of the thread to which this run belongs.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String threadId = null;

    @Widget(title = "Run Id",
        description = """
            The ID of the run to cancel.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String runId = null;

    @Widget(title = "Result Format",
        description = """
            \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            \tand columns.</p>
            \t<ul>
            \t\t<li><b>Id:</b> The identifier, which can be referenced in API endpoints.</li>
            \t\t<li><b>Object:</b> The object type, which is always <tt>thread.run</tt>.</li>
            \t\t<li><b>Created At:</b> The Unix timestamp (in seconds) for when the run was created.</li>
            \t\t<li><b>Thread Id:</b> The ID of the <a href="https://platform.openai.com/docs/api-reference/threads">thread</a> that was executed on as a part of this run.</li>
            \t\t<li><b>Assistant Id:</b> The ID of the <a href="https://platform.openai.com/docs/api-reference/assistants">assistant</a> used for execution of this run.</li>
            \t\t<li><b>Status:</b> The status of the run, which can be either <tt>queued</tt>, <tt>in_progress</tt>, <tt>requires_action</tt>, <tt>cancelling</tt>, <tt>cancelled</tt>, <tt>failed</tt>, <tt>completed</tt>, <tt>incomplete</tt>, or <tt>expired</tt>.</li>
            \t\t<li><b>Required Action:</b> Details on the action required to continue the run. Will be <tt>null</tt> if no action is required.</li>
            \t\t<li><b>Last Error:</b> The last error associated with this run. Will be <tt>null</tt> if there are no errors.</li>
            \t\t<li><b>Expires At:</b> The Unix timestamp (in seconds) for when the run will expire.</li>
            \t\t<li><b>Started At:</b> The Unix timestamp (in seconds) for when the run was started.</li>
            \t\t<li><b>Cancelled At:</b> The Unix timestamp (in seconds) for when the run was cancelled.</li>
            \t\t<li><b>Failed At:</b> The Unix timestamp (in seconds) for when the run failed.</li>
            \t\t<li><b>Completed At:</b> The Unix timestamp (in seconds) for when the run was completed.</li>
            \t\t<li><b>Incomplete Details:</b> Details on why the run is incomplete. Will be <tt>null</tt> if the run is not incomplete.</li>
            \t\t<li><b>Model:</b> The model that the <a href="https://platform.openai.com/docs/api-reference/assistants">assistant</a> used for this run.</li>
            \t\t<li><b>Instructions:</b> The instructions that the <a href="https://platform.openai.com/docs/api-reference/assistants">assistant</a> used for this run.</li>
            \t\t<li><b>Tools:</b> The list of tools that the <a href="https://platform.openai.com/docs/api-reference/assistants">assistant</a> used for this run.</li>
            \t\t<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be
            useful for storing additional information about the object in a structured
            format, and querying for objects via API or the dashboard.</p>
            <p>Keys are strings with a maximum length of 64 characters. Values are strings
            with a maximum length of 512 characters.</p></li>
            \t\t<li><b>Usage:</b> Usage statistics related to the run. This value will be <tt>null</tt> if the run is not in a terminal state (i.e. <tt>in_progress</tt>, <tt>queued</tt>, etc.).</li>
            \t\t<li><b>Temperature:</b> The sampling temperature used for this run. If not set, defaults to 1.</li>
            \t\t<li><b>Top P:</b> The nucleus sampling value used for this run. If not set, defaults to 1.</li>
            \t\t<li><b>Max Prompt Tokens:</b> The maximum number of prompt tokens specified to have been used over the course of the run.</li>
            \t\t<li><b>Max Completion Tokens:</b> The maximum number of completion tokens specified to have been used over the course of the run.</li>
            \t\t<li><b>Truncation Strategy:</b> Controls for how a thread will be truncated prior to the run. Use this to control the initial context window of the run.</li>
            \t\t<li><b>Tool Choice:</b> Controls which (if any) tool is called by the model.
            <tt>none</tt> means the model will not call any tools and instead generates a message.
            <tt>auto</tt> is the default value and means the model can pick between generating a message or calling one or more tools.
            <tt>required</tt> means the model must call one or more tools before responding to the user.
            Specifying a particular tool like <tt>{&quot;type&quot;: &quot;file_search&quot;}</tt> or <tt>{&quot;type&quot;: &quot;function&quot;, &quot;function&quot;: {&quot;name&quot;: &quot;my_function&quot;}}</tt> forces the model to call that tool.</li>
            \t\t<li><b>Parallel Tool Calls:</b> Whether to enable <a href="https://platform.openai.com/docs/guides/function-calling#configuring-parallel-function-calling">parallel function calling</a> during tool use.</li>
            \t\t<li><b>Response Format:</b> <p>Specifies the format that the model must output. Compatible with <a href="https://platform.openai.com/docs/models#gpt-4o">GPT-4o</a>, <a href="https://platform.openai.com/docs/models#gpt-4-turbo-and-gpt-4">GPT-4 Turbo</a>, and all GPT-3.5 Turbo models since <tt>gpt-3.5-turbo-1106</tt>.</p>
            <p>Setting to <tt>{ &quot;type&quot;: &quot;json_schema&quot;, &quot;json_schema&quot;: {...} }</tt> enables Structured Outputs which ensures the model will match your supplied JSON schema. Learn more in the <a href="https://platform.openai.com/docs/guides/structured-outputs">Structured Outputs guide</a>.</p>
            <p>Setting to <tt>{ &quot;type&quot;: &quot;json_object&quot; }</tt> enables JSON mode, which ensures the message the model generates is valid JSON.</p>
            <p><b>Important:</b> when using JSON mode, you <b>must</b> also instruct the model to produce JSON yourself via a system or user message. Without this, the model may generate an unending stream of whitespace until the generation reaches the token limit, resulting in a long-running and seemingly &quot;stuck&quot; request. Also note that the message content may be partially cut off if <tt>finish_reason=&quot;length&quot;</tt>, which indicates the generation exceeded <tt>max_tokens</tt> or the conversation exceeded the max context length.</p></li>
            \t</ul>
            \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            \t<ul>
            \t\t<li><b>body:</b> Response body</li>
            \t\t<li><b>status:</b> HTTP status code</li>
            \t</ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CancelRunNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Order matters: index 0 is the default format and is the structured table. Index 1 returns
     * the raw response with its body.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder() //
            .useJoltMapping(
                """
                    [{"operation":"shift","spec":{"id":"rows[0][0]","object":"rows[0][1]","created_at":\
                    "rows[0][2]","thread_id":"rows[0][3]","assistant_id":"rows[0][4]","status":"rows[0]\
                    [5]","required_action":"rows[0][6]","last_error":"rows[0][7]","expires_at":"rows[0]\
                    [8]","started_at":"rows[0][9]","cancelled_at":"rows[0][10]","failed_at":"rows[0][11\
                    ]","completed_at":"rows[0][12]","incomplete_details":"rows[0][13]","model":"rows[0]\
                    [14]","instructions":"rows[0][15]","tools":"rows[0][16]","metadata":"rows[0][17]","\
                    usage":"rows[0][18]","temperature":"rows[0][19]","top_p":"rows[0][20]","max_prompt_\
                    tokens":"rows[0][21]","max_completion_tokens":"rows[0][22]","truncation_strategy":"r\
                    ows[0][23]","tool_choice":"rows[0][24]","parallel_tool_calls":"rows[0][25]","respons\
                    e_format":"rows[0][26]"}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Thread Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Assistant Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Required Action", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Last Error", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Expires At", LongCell.LongCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Started At", LongCell.LongCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Cancelled At", LongCell.LongCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Failed At", LongCell.LongCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Completed At", LongCell.LongCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Incomplete Details", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Model", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Instructions", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Tools", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Usage", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Temperature", DoubleCell.DoubleCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Top P", DoubleCell.DoubleCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Max Prompt Tokens", LongCell.LongCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Max Completion Tokens", LongCell.LongCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Truncation Strategy", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Tool Choice", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Parallel Tool Calls", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Response Format", StringCell.StringCellFactory.TYPE).createSpec()) //
            .build(), //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build()//
    };

    /**
     * Feeds the "Result Format" dropdown from the same MAPPERS array that getResponseMapper
     * searches. This keeps every offered choice resolvable.
     */
    private static final class CancelRunNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Matches the stored identifier against each mapper in array order and returns the first
        // one that is equal.
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

    /**
     * Checks the fields in a fixed order and reports only the first one that fails. Only null or
     * empty strings are rejected: whitespace-only IDs pass, and openAIBeta is not checked against
     * the dropdown choices.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if ((openAIBeta == null) || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        // Both IDs are required because the request path cannot be built without them.
        if ((threadId == null) || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
        }
        if ((runId == null) || runId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Run Id” is required.");
        }
        // A non-empty format can still be an unknown identifier. That case only shows up later,
        // when getResponseMapper throws.
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        // Always JSON. The structured-table mapper's Jolt spec relies on a JSON object body.
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        // A new list on each call, so callers can change it without affecting these settings. The
        // names thread_id and run_id are the placeholders in the factory's path template.
        List<Param> params = new ArrayList<>();
        params.add(new Param("thread_id", threadId));
        params.add(new Param("run_id", runId));
        return params;
    }

    @Override
    public List<Param> getHeaderParams() {
        // Sends the selected beta value as the OpenAI-Beta header on every request from this node.
        List<Param> params = new ArrayList<>();
        params.add(new Param("OpenAI-Beta", openAIBeta));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // The cancel call sends no body, so getJsonBody below has nothing to supply.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        // Returns null, which matches BodyType.NONE above. There is no JSON payload for this
        // endpoint.
        return null;
    }
}
