/*
 * Holds the settings for the file batch GET node and turns them into request parts:
 * vector_store_id and batch_id path parameters, an OpenAI-Beta header, no body and a JSON response
 * type. validate refuses null or empty values for the beta header, both IDs and the result format.
 * getResponseMapper selects between a structured one-row table and the raw response by comparing
 * resultFormat with each mapper's identifier. The field defaults depend on the static arrays
 * further down, which class initialization fills before any instance is built.
 */
package com.bratavan.nodes.openai.v1.operation.getvectorstorefilebatch;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class GetVectorStoreFileBatchNodeParameters implements HttpRequestNodeParameters {

    /**
     * Lists the allowed beta header values for the dropdown, taken unchanged from
     * OPEN_AI_BETA_VALUES whatever the context.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList((OPEN_AI_BETA_VALUES));
        }
    }

    /**
     * Defaults to "assistants=v2", the sole entry. Older settings lacking this key load that
     * default through loadDefaultIfAbsent.
     */
    @Widget(title = "OpenAI Beta", description =
            "Calls to the Assistants API require that you pass a beta HTTP header.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    private static final String[] OPEN_AI_BETA_VALUES = {
            "assistants=v2"
    };

    /**
     * Left null by default, so validate fails until an ID is entered.
     */
    @Widget(title = "Vector Store Id", description =
            "The ID of the vector store that the file batch belongs to.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String vectorStoreId = null;

    /**
     * Also null by default. This value replaces the {batch_id} placeholder in the request path.
     */
    @Widget(title = "Batch Id", description =
            "The ID of the file batch being retrieved.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String batchId = null;

    /**
     * Hands this class's MAPPERS to the shared provider, which builds the Result Format choices
     * from them.
     */
    private static final class GetVectorStoreFileBatchNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Holds a mapper identifier, defaulting to that of MAPPERS[0], the structured table. The
     * referenced migration governs how values stored by older settings are converted.
     */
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
    @ChoicesProvider(GetVectorStoreFileBatchNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt shift copies six top-level keys into row 0, and each target index must line up with
     * the column order below. For example, created_at goes to rows[0][2] and lands in the third
     * column, "Created At", as a Long, and file_counts goes to rows[0][5] as JSON. Adding a field
     * means extending both the spec and the column list at the same index. The second mapper
     * returns the response body as is.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"vector_store_id\":\"rows[0][3]\",\"status\":\"rows[0][4]\",\"file_counts\":\"rows[0][5]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Vector Store Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("File Counts", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build() };

    /**
     * Matches resultFormat against each mapper identifier and takes the first hit. An unknown or
     * null value makes orElseThrow raise NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst()
                .orElseThrow();
    }

    /**
     * Checks the settings in order and stops at the first null or empty one, so only that setting
     * is named in the error.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (this.openAIBeta == null || this.openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (this.vectorStoreId == null || this.vectorStoreId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
        }
        if (this.batchId == null || this.batchId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Batch Id” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds a new list per call. The parameter names must equal the placeholder names in the
     * factory's path template for the IDs to be substituted.
     */
    @Override
    public List<Param> getPathParams() {
        var params = new ArrayList<Param>();
        params.add(new Param("vector_store_id", this.vectorStoreId));
        params.add(new Param("batch_id", this.batchId));
        return params;
    }

    /**
     * Only one header is produced; it carries the selected beta value.
     */
    @Override
    public List<Param> getHeaderParams() {
        var params = new ArrayList<Param>();
        params.add(new Param("OpenAI-Beta", this.openAIBeta));
        return params;
    }

    /**
     * A GET with no payload, so there is no body type, and getJsonBody below returns null
     * accordingly.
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
