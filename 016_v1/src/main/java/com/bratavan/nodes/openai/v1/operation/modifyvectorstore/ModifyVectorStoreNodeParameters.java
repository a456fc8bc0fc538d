/*
 * Holds the settings of the Modify Vector Store node and turns them into the parts of its HTTP
 * request: a vector_store_id path parameter, an OpenAI-Beta header and a JSON body. Each setting
 * is a field shown as a dialog widget. validate checks the fields in a fixed order.
 * getResponseMapper picks one of two response mappers by matching the stored Result Format
 * identifier: a structured table built by a Jolt shift, or the raw body. The static MAPPERS array
 * feeds the choices provider, the default format and that lookup, so its order and identifiers tie
 * all three together.
 */
package com.bratavan.nodes.openai.v1.operation.modifyvectorstore;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

class ModifyVectorStoreNodeParameters implements HttpRequestNodeParameters {

    /**
     * Only one beta value is offered. openAIBeta defaults to element zero, so emptying this array
     * would make every new instance fail with an ArrayIndexOutOfBoundsException.
     */
    private static final String[] OPEN_AI_BETA_VALUES = new String[] {
            "assistants=v2"
    };

    @Widget(title = "OpenAI Beta", description = """
            Calls to the Assistants API require that you pass a beta HTTP header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ModifyVectorStoreNodeParameters.Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    /**
     * Builds the dialog's choice list straight from OPEN_AI_BETA_VALUES, so the offered option and
     * the default stay in step. The context argument is not consulted.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    /**
     * Starts as null, so a fresh node has no ID. validate rejects both null and the empty string,
     * and the widget's non-empty check flags an empty entry in the dialog.
     */
    @Widget(title = "Vector Store Id", description = """
            The ID of the vector store to modify.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String vectorStoreId = null;

    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;

    /**
     * This field is static, so it is set when the class loads, before any instance exists. That is
     * why the body field above can use it even though it is declared later. The text comes from
     * body_example.json through Utils.readToString.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", ModifyVectorStoreNodeParameters.class);

    /**
     * This is the schema resource name that validate passes to Utils.validateJsonBySchema together
     * with this class.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Element zero, the structured table, is the default Result Format. The Jolt shift spec sends
     * each response key to a slot in one row, and slot n lines up with the n-th addBodyColumn
     * call. For example, usage_bytes goes to rows[0][4], the fifth column, Usage Bytes, which
     * holds a long. Object values such as file_counts, expires_after and metadata go to JSON
     * columns. To add or reorder a field, change the spec and the column list together.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"name\":\"rows[0][3]\",\"usage_bytes\":\"rows[0][4]\",\"file_counts\":\"rows[0][5]\",\"status\":\"rows[0][6]\",\"expires_after\":\"rows[0][7]\",\"expires_at\":\"rows[0][8]\",\"last_active_at\":\"rows[0][9]\",\"metadata\":\"rows[0][10]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Usage Bytes", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("File Counts", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Expires After", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Expires At", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Last Active At", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Gives the shared response-mapper choices logic this node's MAPPERS, the same array that
     * getResponseMapper searches.
     */
    private static final class ModifyVectorStoreNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Stores a mapper identifier, not the mapper itself. The default is the identifier of
     * MAPPERS[0], and saved values are read through NodeParametersUtils.ResponseMapperMigration.
     */
    @Widget(title = "Result Format", description = """
    	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
    	and columns.</p>
    	<ul>
    		<li><b>Id:</b> The identifier, which can be referenced in API endpoints.</li>
    		<li><b>Object:</b> The object type, which is always <tt>vector_store</tt>.</li>
    		<li><b>Created At:</b> The Unix timestamp (in seconds) for when the vector store was created.</li>
    		<li><b>Name:</b> The name of the vector store.</li>
    		<li><b>Usage Bytes:</b> The total number of bytes used by the files in the vector store.</li>
    		<li><b>File Counts:</b> </li>
    		<li><b>Status:</b> The status of the vector store, which can be either <tt>expired</tt>, <tt>in_progress</tt>, or <tt>completed</tt>. A status of <tt>completed</tt> indicates that the vector store is ready for use.</li>
    		<li><b>Expires After:</b> The expiration policy for a vector store.</li>
    		<li><b>Expires At:</b> The Unix timestamp (in seconds) for when the vector store will expire.</li>
    		<li><b>Last Active At:</b> The Unix timestamp (in seconds) for when the vector store was last active.</li>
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
    @ChoicesProvider(ModifyVectorStoreNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Searches MAPPERS in order for the identifier held in resultFormat, and the first match wins.
     * A stored identifier that is not in the array finds no match, and orElseThrow then raises
     * NoSuchElementException. A null resultFormat fails the same way, because equals against null
     * yields false.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * The checks run in order and stop at the first failure, so only one problem is reported at a
     * time. The schema check runs only after body is known to be non-empty. A non-empty body that
     * Utils.validateJsonBySchema rejects gets its own message.
     */
    public void validate() throws InvalidSettingsException {
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (vectorStoreId == null || vectorStoreId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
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

    /**
     * Fixed to application/json whatever Result Format is chosen.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds a new single-entry list on each call. The name vector_store_id matches the
     * placeholder in the factory's path template. The value is the raw field and is not checked
     * again here; validate is what rejects a null or empty ID.
     */
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("vector_store_id", vectorStoreId));
        return params;
    }

    /**
     * Sends the selected beta value under the header name OpenAI-Beta. Like the path list, a fresh
     * list is built on each call.
     */
    public List<Param> getHeaderParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("OpenAI-Beta", openAIBeta));
        return params;
    }

    /**
     * Declares a JSON body, which pairs with getJsonBody below.
     */
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    /**
     * Returns the text exactly as entered. Nothing here parses or reformats it; the only content
     * check is the schema test in validate.
     */
    public String getJsonBody() {
        return body;
    }
}
