/*
 * Holds the settings for a Create Message request and turns them into the parts of an HTTP call:
 * the thread id as the path value thread_id, the OpenAI-Beta header, a JSON body, and the expected
 * response type. validate checks the settings one by one and throws on the first one that is
 * missing, or when the body fails the bundled JSON schema. The stored result format picks one of
 * two response mappers. One is a Jolt mapping that turns the response object into a single typed
 * table row; the other is a simple mapper built with the body.
 */
package com.bratavan.nodes.openai.v1.operation.createmessage;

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

class CreateMessageNodeParameters implements HttpRequestNodeParameters {

    // open ai beta
    private static final class Open_AI_BetaChoicesProvider
        implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            // The single beta value is the only dropdown choice; Arrays.asList wraps the array, so
            // the returned list has a fixed size.
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    /**
     * The default reads OPEN_AI_BETA_VALUES, which is declared below; this forward reference works
     * because static fields are set when the class initializes, before any instance field is
     * assigned.
     */
    @Widget(title = "OpenAI Beta", description = """
            Calls to the Assistants API require that you pass a beta HTTP header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    /**
     * Each entry becomes a dropdown choice, and index 0 is the default for new settings.
     */
    private static final String[] OPEN_AI_BETA_VALUES = { //
        "assistants=v2" //
    };

    // thread id
    @Widget(title = "Thread Id", description = """
            The ID of the <a href="https://platform.openai.com/docs/api-reference/threads">thread</a> to create a message for.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget( //
        minLengthValidation = IsNotEmptyValidation.class //
    )
    String threadId = null;

    // body
    @Widget(title = "Body", description = """

            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Read once at class initialization from the body_example.json resource found through this
     * class, so every new settings object starts with that example as its body.
     */
    private static final String BODY_DEFAULT_VALUE = //
        Utils
            .readToString( //
                "body_example.json", //
                CreateMessageNodeParameters.class //
            );

    /**
     * Name of the schema resource that validate checks the body against, looked up through this
     * class.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    // result format
    @Widget( //
        title = "Result Format", //
        description = """
                \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
                \tand columns.</p>
                \t<ul>
                \t\t<li><b>Id:</b> The identifier, which can be referenced in API endpoints.</li>
                \t\t<li><b>Object:</b> The object type, which is always <tt>thread.message</tt>.</li>
                \t\t<li><b>Created At:</b> The Unix timestamp (in seconds) for when the message was created.</li>
                \t\t<li><b>Thread Id:</b> The <a href="https://platform.openai.com/docs/api-reference/threads">thread</a> ID that this message belongs to.</li>
                \t\t<li><b>Status:</b> The status of the message, which can be either <tt>in_progress</tt>, <tt>incomplete</tt>, or <tt>completed</tt>.</li>
                \t\t<li><b>Incomplete Details:</b> On an incomplete message, details about why the message is incomplete.</li>
                \t\t<li><b>Completed At:</b> The Unix timestamp (in seconds) for when the message was completed.</li>
                \t\t<li><b>Incomplete At:</b> The Unix timestamp (in seconds) for when the message was marked as incomplete.</li>
                \t\t<li><b>Role:</b> The entity that produced the message. One of <tt>user</tt> or <tt>assistant</tt>.</li>
                \t\t<li><b>Content:</b> The content of the message in array of text and/or images.</li>
                \t\t<li><b>Assistant Id:</b> If applicable, the ID of the <a href="https://platform.openai.com/docs/api-reference/assistants">assistant</a> that authored this message.</li>
                \t\t<li><b>Run Id:</b> The ID of the <a href="https://platform.openai.com/docs/api-reference/runs">run</a> associated with the creation of this message. Value is <tt>null</tt> when messages are created manually using the create message or create thread endpoints.</li>
                \t\t<li><b>Attachments:</b> A list of files attached to the message, and the tools they were added to.</li>
                \t\t<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be
                useful for storing additional information about the object in a structured
                format, and querying for objects via API or the dashboard.</p>
                <p>Keys are strings with a maximum length of 64 characters. Values are strings
                with a maximum length of 512 characters.</p></li>
                \t</ul>
                \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                \t<ul>
                \t\t<li><b>body:</b> Response body</li>
                \t\t<li><b>status:</b> HTTP status code</li>
                \t</ul>
                """ //
    )
    @ChoicesProvider(CreateMessageNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Hands MAPPERS to the shared provider, so the Result Format choices come from the same array
     * that getResponseMapper searches.
     */
    private static final class CreateMessageNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Index 0 is the structured table and also the default Result Format. Its Jolt shift moves
     * each top-level response field to rows[0][n], which gives one row, and n matches the position
     * of a column added below. For example, created_at goes to rows[0][2] and lands in the third
     * column, Created At, as a long. Adding or reordering a field means changing the spec and the
     * column list together. Index 1 is the simple mapper.
     */
    private static final ResponseMapper[] MAPPERS = { //
        new TransformToTableMapper.Builder() //
            .useJoltMapping(
                """
                        [{"operation":"shift","spec":{"id":"rows[0][0]","object":"rows[0][1]","created_at":"rows[0][2]","thread_id":"rows[0][3]","status":"rows[0][4]","incomplete_details":"rows[0][5]","completed_at":"rows[0][6]","incomplete_at":"rows[0][7]","role":"rows[0][8]","content":"rows[0][9]","assistant_id":"rows[0][10]","run_id":"rows[0][11]","attachments":"rows[0][12]","metadata":"rows[0][13]"}}]""") //
            .addBodyColumn(
                new DataColumnSpecCreator("Id", StringCellFactory.TYPE) //
                    .createSpec() //
            ).addBodyColumn( //
                new DataColumnSpecCreator("Object", StringCellFactory.TYPE) //
                    .createSpec() //
            ).addBodyColumn( //
                new DataColumnSpecCreator("Created At", LongCellFactory.TYPE) //
                    .createSpec() //
            ).addBodyColumn( //
                new DataColumnSpecCreator("Thread Id", StringCellFactory.TYPE) //
                    .createSpec() //
            ).addBodyColumn( //
                new DataColumnSpecCreator("Status", StringCellFactory.TYPE) //
                    .createSpec() //
            ).addBodyColumn( //
                new DataColumnSpecCreator("Incomplete Details", JSONCellFactory.TYPE) //
                    .createSpec() //
            ).addBodyColumn( //
                new DataColumnSpecCreator("Completed At", LongCellFactory.TYPE) //
                    .createSpec() //
            ).addBodyColumn( //
                new DataColumnSpecCreator("Incomplete At", LongCellFactory.TYPE) //
                    .createSpec() //
            ).addBodyColumn( //
                new DataColumnSpecCreator("Role", StringCellFactory.TYPE) //
                    .createSpec() //
            ).addBodyColumn( //
                new DataColumnSpecCreator("Content", JSONCellFactory.TYPE) //
                    .createSpec() //
            ).addBodyColumn( //
                new DataColumnSpecCreator("Assistant Id", StringCellFactory.TYPE) //
                    .createSpec() //
            ).addBodyColumn( //
                new DataColumnSpecCreator("Run Id", StringCellFactory.TYPE) //
                    .createSpec() //
            ).addBodyColumn( //
                new DataColumnSpecCreator("Attachments", JSONCellFactory.TYPE) //
                    .createSpec() //
            ).addBodyColumn( //
                new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE) //
                    .createSpec() //
            ).build(), //
        new SimpleResponseMapper.Builder()
            .withBody().build()//
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the mapper whose identifier equals the stored result format. If none matches,
        // including when resultFormat is null, orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat)).findFirst()
            .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run in this order and the first failure throws, so the message names only one
        // setting at a time.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “OpenAI Beta” is required.");
        }

        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Thread Id” is required.");
        }

        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Body” is required.");
        }

        // Reached only with a non-empty body, so the schema check never receives null or an empty
        // string.
        if (!Utils.validateJsonBySchema(body,
            BODY_JSON_SCHEMA_FILE, this.getClass())) {
            throw new InvalidSettingsException(
                "“Body” does not conform to the JSON schema.");
        }

        // Checked last, so a body that breaks the schema is reported before a missing result
        // format.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        // Declares JSON as the expected response, which is what the Jolt shift in MAPPERS
        // reshapes.
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        List<Param> params = new ArrayList<>();
        // The name matches the {thread_id} placeholder in the path set in
        // CreateMessageNodeFactory; a new list is built on every call.
        params.add(new Param("thread_id", threadId));
        return params;
    }

    @Override
    public List<Param> getHeaderParams() {
        List<Param> params = new ArrayList<>();
        // Sends the selected beta value under the OpenAI-Beta header, which the widget description
        // says Assistants API calls need.
        params.add(new Param("OpenAI-Beta", openAIBeta));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        // Returned exactly as typed, with no parsing here; only validate checks it, against the
        // schema.
        return body;
    }

}
