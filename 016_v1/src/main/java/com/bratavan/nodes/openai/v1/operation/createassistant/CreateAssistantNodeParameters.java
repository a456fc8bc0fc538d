/*
 * Holds the Create Assistant settings and turns them into request parts. These are a beta header
 * value picked from a fixed list, a JSON body checked against a bundled schema, and a result
 * format that selects one of two response mappers. The node declares no path parameters;
 * getHeaderParams sends the beta choice instead. The static arrays OPEN_AI_BETA_VALUES and MAPPERS
 * each supply both the dialog choices and the default for their field, so a fresh node always
 * starts on a listed option. validate() rejects an empty header value or body, a body that fails
 * the schema, and an empty result format.
 */
package com.bratavan.nodes.openai.v1.operation.createassistant;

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

class CreateAssistantNodeParameters implements HttpRequestNodeParameters {

    /**
     * Supplies the dialog choices for the beta header. Arrays.asList wraps the static array as a
     * fixed-size list, and because the array has one entry, assistants=v2 is the only option
     * shown.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {

        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    /**
     * getHeaderParams sends this value as the OpenAI-Beta header. Its default is taken from index
     * 0 of the static array, so it starts as a listed choice.
     */
    @Widget(title = "OpenAI Beta", description = """
        Calls to the Assistants API require that you pass a beta HTTP header.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(CreateAssistantNodeParameters.Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];
    /**
     * Holds the only allowed value, which also becomes the openAIBeta default through index 0.
     * Appending values here adds dialog choices without changing the default.
     */
    private static final String[] OPEN_AI_BETA_VALUES = { "assistants=v2" };

    @Widget(title = "Body", description = """
        
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Read from a resource beside this class when the class is initialised. Because it is static,
     * it is set before any instance copies it into body, even though it appears after that field
     * in the source.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateAssistantNodeParameters.class);
    /**
     * Holds only a resource name; validate() passes it with this class to
     * Utils.validateJsonBySchema, the same name-plus-class pairing used to read the example body.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(title = "Result Format", description = """
            	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            	and columns.</p>
            	<ul>
            		<li><b>Id:</b> The identifier, which can be referenced in API endpoints.</li>
            		<li><b>Object:</b> The object type, which is always <tt>assistant</tt>.</li>
            		<li><b>Created At:</b> The Unix timestamp (in seconds) for when the assistant was created.</li>
            		<li><b>Name:</b> The name of the assistant. The maximum length is 256 characters.</li>
            		<li><b>Description:</b> The description of the assistant. The maximum length is 512 characters.</li>
            		<li><b>Model:</b> ID of the model to use. You can use the <a href="https://platform.openai.com/docs/api-reference/models/list">List models</a> API to see all of your available models, or see our <a href="https://platform.openai.com/docs/models">Model overview</a> for descriptions of them.</li>
            		<li><b>Instructions:</b> The system instructions that the assistant uses. The maximum length is 256,000 characters.</li>
            		<li><b>Tools:</b> A list of tool enabled on the assistant. There can be a maximum of 128 tools per assistant. Tools can be of types <tt>code_interpreter</tt>, <tt>file_search</tt>, or <tt>function</tt>.</li>
            		<li><b>Tool Resources:</b> A set of resources that are used by the assistant's tools. The resources are specific to the type of tool. For example, the <tt>code_interpreter</tt> tool requires a list of file IDs, while the <tt>file_search</tt> tool requires a list of vector store IDs.</li>
            		<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be
            useful for storing additional information about the object in a structured
            format, and querying for objects via API or the dashboard.</p>
            <p>Keys are strings with a maximum length of 64 characters. Values are strings
            with a maximum length of 512 characters.</p></li>
            		<li><b>Temperature:</b> What sampling temperature to use, between 0 and 2. Higher values like 0.8 will make the output more random, while lower values like 0.2 will make it more focused and deterministic.</li>
            		<li><b>Top P:</b> <p>An alternative to sampling with temperature, called nucleus sampling, where the model considers the results of the tokens with top_p probability mass. So 0.1 means only the tokens comprising the top 10% probability mass are considered.</p>
            <p>We generally recommend altering this or temperature but not both.</p></li>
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
    @ChoicesProvider(CreateAssistantNodeParameters.CreateAssistantNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * The Jolt spec has thirteen shift targets, rows[0][0] to rows[0][12], which match the
     * thirteen addBodyColumn calls by position. For example, top_p goes to rows[0][11], which is
     * the twelfth column, Top P, typed as a double. The fields tools, tool_resources and metadata
     * become JSON cells, while response_format goes into a string column. Any new field needs a
     * matching index and column. Index 0 is the default result format; index 1 returns the raw
     * body.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"name\":\"rows[0][3]\",\"description\":\"rows[0][4]\",\"model\":\"rows[0][5]\",\"instructions\":\"rows[0][6]\",\"tools\":\"rows[0][7]\",\"tool_resources\":\"rows[0][8]\",\"metadata\":\"rows[0][9]\",\"temperature\":\"rows[0][10]\",\"top_p\":\"rows[0][11]\",\"response_format\":\"rows[0][12]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Model", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Instructions", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Tools", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Tool Resources", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Temperature", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Top P", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Response Format", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder().withBody().build()
          };
    /**
     * Gives the dialog the same MAPPERS array, so every identifier offered there can be found by
     * getResponseMapper.
     */
    private static final class CreateAssistantNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Searches MAPPERS in order for the first mapper whose identifier equals resultFormat; the
        // default value selects MAPPERS[0]. If resultFormat is null or unknown, orElseThrow raises
        // NoSuchElementException instead of returning null.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks run in the same order as in the upload node and stop at the first failure. The header
     * value is checked first, then the body's presence before the schema test, so an empty body is
     * reported as missing rather than as a schema failure. The result format is checked last, for
     * presence only.
     */
    public void validate() throws InvalidSettingsException {
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        // Declares a JSON response, which is the form the Jolt shift spec in MAPPERS reads its
        // fields from.
        return "application/json";
    }

    @Override
    public List<Param> getHeaderParams() {
        ArrayList<Param> params = new ArrayList<>();
        // The header name is fixed, and the value is whatever openAIBeta holds, assistants=v2 by
        // default. A fresh list is built on each call.
        params.add(new Param("OpenAI-Beta", openAIBeta));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // Together with getJsonBody, marks the body field as a JSON payload for the shared request
        // code.
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        // Returns the stored text unchanged; all checking of the JSON happens in validate(), not
        // here.
        return body;
    }
}
