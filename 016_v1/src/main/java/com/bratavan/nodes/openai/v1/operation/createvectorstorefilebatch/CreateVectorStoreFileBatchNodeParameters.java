/*
 * Holds the user settings of the vector store file batch request and turns them into the parts of
 * an HTTP call: the vector store id as a path parameter, the OpenAI-Beta value as a header, and
 * the body text as a JSON payload with response type application/json. The result format string
 * selects one of two response mappers in MAPPERS, either a one-row structured table or a raw
 * response row. validate checks that all four settings are present and that the body matches a
 * bundled JSON schema. The dropdown choice providers read the same static arrays that supply the
 * field defaults.
 */
package com.bratavan.nodes.openai.v1.operation.createvectorstorefilebatch;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for the "Create Vector Store File Batch" node.
 */
class CreateVectorStoreFileBatchNodeParameters implements HttpRequestNodeParameters {

    /**
     * Supplies the OpenAI Beta dropdown; because OPEN_AI_BETA_VALUES holds one entry, the only
     * choice offered is assistants=v2.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Arrays.asList returns a fixed-size view backed by the static array.
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }
    }

    @Widget(title = "OpenAI Beta", //
            description = "Calls to the Assistants API require that you pass a beta HTTP header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    private static final String[] OPEN_AI_BETA_VALUES = { "assistants=v2", };

    @Widget(title = "Vector Store Id", description = "The ID of the vector store for which to create a File Batch.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String vectorStoreId = null;

    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Read once at class initialization from the body_example.json resource, located relative to
     * this class, and used as the starting text of the Body field.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString(
            "body_example.json",
            CreateVectorStoreFileBatchNodeParameters.class);
    /**
     * Names the schema resource that validate passes, together with the runtime class, to
     * Utils.validateJsonBySchema.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Id:</b> The identifier, which can be referenced in API endpoints.</li>
            	<li><b>Object:</b> The object type, which is always <tt>vector_store.file_batch</tt>.</li>
            	<li><b>Created At:</b> The Unix timestamp (in seconds) for when the vector store files batch was created.</li>
            	<li><b>Vector Store Id:</b> The ID of the <a href="https://platform.openai.com/docs/api-reference/vector-stores/object">vector store</a> that the <a href="https://platform.openai.com/docs/api-reference/files">File</a> is attached to.</li>
            	<li><b>Status:</b> The status of the vector store files batch, which can be either <tt>in_progress</tt>, <tt>completed</tt>, <tt>cancelled</tt> or <tt>failed</tt>.</li>
            	<li><b>File Counts:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateVectorStoreFileBatchNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * The Jolt shift spec copies each top-level response field to rows[0][n], and the n-th
     * addBodyColumn call defines that column, so the indices and the column order must stay
     * aligned. For example, status goes to rows[0][4], the fifth column, Status. Created At is
     * typed long, File Counts is kept as a JSON cell and the rest are strings.
     */
    private static final ResponseMapper[] MAPPERS = {
         new TransformToTableMapper.Builder() //
                 .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"vector_store_id\":\"rows[0][3]\",\"status\":\"rows[0][4]\",\"file_counts\":\"rows[0][5]\"}}]") //
                 .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                 .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
                 .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec()) //
                 .addBodyColumn(new DataColumnSpecCreator("Vector Store Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                 .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec()) //
                 .addBodyColumn(new DataColumnSpecCreator("File Counts", JSONCellFactory.TYPE).createSpec()) //
                 .build(), //
        new SimpleResponseMapper.Builder() //
                 .withBody() //
                 .build(), //
    };
    /**
     * Feeds the Result Format dropdown from the same MAPPERS array that getResponseMapper
     * searches, so the offered choices and the lookup share one source.
     */
    private static final class CreateVectorStoreFileBatchNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. When none matches,
        // including when resultFormat is null, orElseThrow raises NoSuchElementException.
        return Arrays
                .stream(MAPPERS)
                .filter(m -> m
                        .identifier()
                        .equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }


    /**
     * Validate parameters and throw exception if there's an error.
     */
    public void validate() throws InvalidSettingsException {

        // Checks run in field order and stop at the first failure, so each call reports at most
        // one message.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201COpenAI Beta\u201D is required.");
        }

        if (vectorStoreId == null || vectorStoreId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CVector Store Id\u201D is required.");
        }

        // The empty check runs first, so the schema validation below is never given a null or
        // empty body.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CBody\u201D is required.");
        }
        // Conformance is decided by Utils.validateJsonBySchema using the body_schema.json resource
        // of the runtime class, and a false result becomes a settings error.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("\u201CBody\u201D does not conform to the JSON schema.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }

    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        // The name equals the {vector_store_id} placeholder in the path template the factory gives
        // to buildExecute, and the id is passed on as entered.
        params.add(new Param("vector_store_id", vectorStoreId));
        return params;
    }

    @Override 
    public List<Param> getHeaderParams() { 
        final var params = new ArrayList<Param>(); 
        // Sends the chosen beta value under the OpenAI-Beta header, which the field description
        // says Assistants API calls require.
        params.add(new Param("OpenAI-Beta", openAIBeta)); 
        return params; 
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        // Returns the body text unchanged; its match against the schema is checked only in
        // validate.
        return body;
    }

}
