/*
 * Holds the settings for retrieving a single message and supplies them as request parts: two path
 * parameters, one OpenAI-Beta header and no body. The header value comes from a one-entry choice
 * list, so the dialog can only offer assistants=v2. The result format is kept as a mapper
 * identifier and looked up in MAPPERS by getResponseMapper. In the structured mapper, fourteen
 * top-level message fields are spread over one row. validate requires all four string settings to
 * be non-empty.
 */
package com.bratavan.nodes.openai.v1.operation.getmessage;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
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

class GetMessageNodeParameters implements HttpRequestNodeParameters {
    
    /**
     * Feeds the OpenAI Beta dropdown; OPEN_AI_BETA_VALUES holds one value, so the choice is fixed.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
        
    }
    
    /**
     * Defaults to the only allowed value, assistants=v2, and getHeaderParams sends it as the
     * OpenAI-Beta header. The static array is ready before this initializer runs, even though it
     * is declared below.
     */
    @Widget(title = "OpenAI Beta", description = """
    Calls to the Assistants API require that you pass a beta HTTP header.
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    private static final String[] OPEN_AI_BETA_VALUES = new String[] {"assistants=v2"};
    
    /**
     * Null until set; loadDefaultIfAbsent restores that null for settings saved without this key,
     * and validate rejects it before any request.
     */
    @Widget(title = "Thread Id", description = """
    The ID of the <a href="https://platform.openai.com/docs/api-reference/threads">thread</a> to which this message belongs.
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String threadId = null;

    /**
     * Follows the same rules as threadId and fills the {message_id} path placeholder.
     */
    @Widget(title = "Message Id", description = """
    The ID of the message to retrieve.
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String messageId = null;
    
    /**
     * Defaults to the structured table mapper. Its Jolt shift sends each listed key to rows[0][i],
     * where i is the position of the matching addBodyColumn call. So created_at lands in
     * rows[0][2], the third column, Created At, a long cell, while content at index 9 becomes a
     * JSON cell. Keys not named in the spec are left out of the table, so a new column needs a
     * spec entry and a column at the same index.
     */
    @Widget(title = "Result Format", description = """
    	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
    	and columns.</p>
    	<ul>
    		<li><b>Id:</b> The identifier, which can be referenced in API endpoints.</li>
    		<li><b>Object:</b> The object type, which is always <tt>thread.message</tt>.</li>
    		<li><b>Created At:</b> The Unix timestamp (in seconds) for when the message was created.</li>
    		<li><b>Thread Id:</b> The <a href="https://platform.openai.com/docs/api-reference/threads">thread</a> ID that this message belongs to.</li>
    		<li><b>Status:</b> The status of the message, which can be either <tt>in_progress</tt>, <tt>incomplete</tt>, or <tt>completed</tt>.</li>
    		<li><b>Incomplete Details:</b> On an incomplete message, details about why the message is incomplete.</li>
    		<li><b>Completed At:</b> The Unix timestamp (in seconds) for when the message was completed.</li>
    		<li><b>Incomplete At:</b> The Unix timestamp (in seconds) for when the message was marked as incomplete.</li>
    		<li><b>Role:</b> The entity that produced the message. One of <tt>user</tt> or <tt>assistant</tt>.</li>
    		<li><b>Content:</b> The content of the message in array of text and/or images.</li>
    		<li><b>Assistant Id:</b> If applicable, the ID of the <a href="https://platform.openai.com/docs/api-reference/assistants">assistant</a> that authored this message.</li>
    		<li><b>Run Id:</b> The ID of the <a href="https://platform.openai.com/docs/api-reference/runs">run</a> associated with the creation of this message. Value is <tt>null</tt> when messages are created manually using the create message or create thread endpoints.</li>
    		<li><b>Attachments:</b> A list of files attached to the message, and the tools they were added to.</li>
    		<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be
    useful for storing additional information about the object in a structured
    format, and querying for objects via API or the dashboard.</p>
    <p>Keys are strings with a maximum length of 64 characters. Values are strings
    with a maximum length of 512 characters.</p></li>
    	</ul>
    	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    	<ul>
    		<li><b>body:</b> Response body</li>
    		<li><b>status:</b> HTTP status code</li>
    	</ul>
    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetMessageNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    
    // The structured table mapper comes first and is the default; the raw response mapper second.
    private final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
            [
                {
                    "operation": "shift",
                    "spec": {
                        "id": "rows[0][0]",
                        "object": "rows[0][1]",
                        "created_at": "rows[0][2]",
                        "thread_id": "rows[0][3]",
                        "status": "rows[0][4]",
                        "incomplete_details": "rows[0][5]",
                        "completed_at": "rows[0][6]",
                        "incomplete_at": "rows[0][7]",
                        "role": "rows[0][8]",
                        "content": "rows[0][9]",
                        "assistant_id": "rows[0][10]",
                        "run_id": "rows[0][11]",
                        "attachments": "rows[0][12]",
                        "metadata": "rows[0][13]"
                    }
                }
            ]""")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Thread Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Incomplete Details", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Completed At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Incomplete At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Content", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Assistant Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Run Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attachments", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
    
    /**
     * Gives the shared choices provider this class's MAPPERS, keeping the dropdown identifiers and
     * getResponseMapper in step.
     */
    private static final class GetMessageNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }
    
    /**
     * Returns the first mapper whose identifier equals resultFormat; an unknown or null value
     * makes orElseThrow throw NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
        
    /**
     * Checks the header value first, then both ids, then the format, and reports only the first
     * one that is null or empty.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required."); 
        }
        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required."); 
        }
        if (messageId == null || messageId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Message Id” is required."); 
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Declares JSON as the expected response, the form the Jolt spec in MAPPERS reads.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }
 
    /**
     * The names follow the {thread_id} and {message_id} placeholders in the factory's path.
     */
    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        
        params.add(new Param("thread_id", threadId));
        params.add(new Param("message_id", messageId));
        
        return params;
    }
    
    /**
     * The only header this node sets; its value is whatever openAIBeta holds, by default
     * assistants=v2.
     */
    @Override
    public List<Param> getHeaderParams() {
        final var params = new ArrayList<Param>();
        
        params.add(new Param("OpenAI-Beta", openAIBeta));
        
        return params;
    }
        
    /**
     * A GET with no body, which matches the null returned by getJsonBody.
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
