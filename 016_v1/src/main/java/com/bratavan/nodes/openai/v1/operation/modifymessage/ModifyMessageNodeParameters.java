/*
 * Holds the settings for the modify-message node and turns them into an HTTP request: the path
 * values, one beta header, and a JSON body. Each setting is a dialog widget with a default value.
 * validate checks every setting before the request is built. Two response mappers sit in MAPPERS,
 * and the stored Result Format identifier picks which one getResponseMapper returns. The resulting
 * table is either a parsed single row or the raw body with its status.
 */
package com.bratavan.nodes.openai.v1.operation.modifymessage;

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
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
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

@SuppressWarnings("restriction")
class ModifyMessageNodeParameters implements HttpRequestNodeParameters {

    /**
     * Feeds the OpenAI Beta dropdown with the fixed values in OPEN_AI_BETA_VALUES, whatever the
     * node input is.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    /**
     * Defaults to the first allowed value. The static array it reads is set up when the class
     * loads, before any instance exists, so reading it here from a later declaration works.
     */
    @Widget(title = "OpenAI Beta", description = """
            Calls to the Assistants API require that you pass a beta HTTP header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(value = Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    /**
     * Holds the one allowed value. It is both the default and the only dropdown choice.
     */
    @SuppressWarnings("unchecked")
    private static final String[] OPEN_AI_BETA_VALUES = new String[] { "assistants=v2" };

    /**
     * Starts as null, so a new node fails validate until the user enters a value. The text widget
     * also flags an empty value in the dialog.
     */
    @Widget(title = "Thread Id", description = """
            The ID of the thread to which this message belongs.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String threadId = null;

    /**
     * Works like threadId: null by default and required by validate. Sent as the message_id path
     * parameter.
     */
    @Widget(title = "Message Id", description = """
            The ID of the message to modify.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String messageId = null;

    /**
     * The default body is the bundled example JSON. The text is passed on as the request body with
     * no changes.
     */
    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Read from a resource found through this class when the class loads, so the example ships
     * next to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils
            .readToString("body_example.json", ModifyMessageNodeParameters.class);

    /**
     * The schema that validate checks the body against, looked up through this class.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Stores a mapper identifier, not an index. It defaults to the structured-table mapper at
     * MAPPERS[0]. MAPPERS[1] gives the raw body and status. In the table mapper, the Jolt row
     * index and the column order must agree: created_at goes to rows[0][2], which is the third
     * column, "Created At", of Long type.
     */
    @Widget(title = "Result Format", description = "\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n\tand columns.</p>\n\t<ul>\n\t\t<li><b>Id:</b> The identifier, which can be referenced in API endpoints.</li>\n\t\t<li><b>Object:</b> The object type, which is always <tt>thread.message</tt>.</li>\n\t\t<li><b>Created At:</b> The Unix timestamp (in seconds) for when the message was created.</li>\n\t\t<li><b>Thread Id:</b> The <a href=\"https://platform.openai.com/docs/api-reference/threads\">thread</a> ID that this message belongs to.</li>\n\t\t<li><b>Status:</b> The status of the message, which can be either <tt>in_progress</tt>, <tt>incomplete</tt>, or <tt>completed</tt>.</li>\n\t\t<li><b>Incomplete Details:</b> On an incomplete message, details about why the message is incomplete.</li>\n\t\t<li><b>Completed At:</b> The Unix timestamp (in seconds) for when the message was completed.</li>\n\t\t<li><b>Incomplete At:</b> The Unix timestamp (in seconds) for when the message was marked as incomplete.</li>\n\t\t<li><b>Role:</b> The entity that produced the message. One of <tt>user</tt> or <tt>assistant</tt>.</li>\n\t\t<li><b>Content:</b> The content of the message in array of text and/or images.</li>\n\t\t<li><b>Assistant Id:</b> If applicable, the ID of the <a href=\"https://platform.openai.com/docs/api-reference/assistants\">assistant</a> that authored this message.</li>\n\t\t<li><b>Run Id:</b> The ID of the <a href=\"https://platform.openai.com/docs/api-reference/runs\">run</a> associated with the creation of this message. Value is <tt>null</tt> when messages are created manually using the create message or create thread endpoints.</li>\n\t\t<li><b>Attachments:</b> A list of files attached to the message, and the tools they were added to.</li>\n\t\t<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be\nuseful for storing additional information about the object in a structured\nformat, and querying for objects via API or the dashboard.</p>\n<p>Keys are strings with a maximum length of 64 characters. Values are strings\nwith a maximum length of 512 characters.</p></li>\n\t</ul>\n\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n\t<ul>\n\t\t<li><b>body:</b> Response body</li>\n\t\t<li><b>status:</b> HTTP status code</li>\n\t</ul>\n")
    @ChoicesProvider(ModifyMessageNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    // the Jolt spec maps each response field to one column of a single result row
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"thread_id\":\"rows[0][3]\",\"status\":\"rows[0][4]\",\"incomplete_details\":\"rows[0][5]\",\"completed_at\":\"rows[0][6]\",\"incomplete_at\":\"rows[0][7]\",\"role\":\"rows[0][8]\",\"content\":\"rows[0][9]\",\"assistant_id\":\"rows[0][10]\",\"run_id\":\"rows[0][11]\",\"attachments\":\"rows[0][12]\",\"metadata\":\"rows[0][13]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Thread Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Incomplete Details", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Completed At", LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Incomplete At", LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Role", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Content", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Assistant Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Run Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attachments", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Lets the shared choices logic in NodeParametersUtils list this node's two mappers as the
     * Result Format options.
     */
    private static final class ModifyMessageNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Finds the mapper whose identifier equals resultFormat. If no identifier matches, including
     * when resultFormat is null, orElseThrow throws NoSuchElementException rather than returning
     * null.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * Checks the settings in field order and throws for the first one that fails, so only one
     * error is reported at a time.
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
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Runs only after the body is known to be non-empty. A body that is well-formed JSON can
        // still be rejected here if it breaks the schema.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        // Checked last, and getResponseMapper relies on it being set. A non-empty value that
        // matches no mapper still passes this check.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        // Tells the shared request code to expect a JSON response.
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        // The names must equal the placeholders in the factory's path template, thread_id and
        // message_id. Values are passed as they are, so validate should run first to rule out
        // nulls.
        final var params = new ArrayList<Param>();
        params.add(new Param("thread_id", threadId));
        params.add(new Param("message_id", messageId));
        return params;
    }

    @Override
    public List<Param> getHeaderParams() {
        // Sends the selected beta value under the OpenAI-Beta header name. It is the only header
        // this node adds.
        final var params = new ArrayList<Param>();
        params.add(new Param("OpenAI-Beta", openAIBeta));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // Marks the body as JSON, so the shared code reads it from getJsonBody.
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        // Returns the user's text as it is. Its schema is checked only in validate.
        return body;
    }

}
