/*
 * Holds the settings for the cancel-file-batch node and exposes them as request parts: two path
 * parameters, one OpenAI-Beta header, no body and a JSON response type. The beta value comes from
 * a fixed one-entry list and the IDs come from free-text fields. The result format is an
 * identifier that is resolved to one of two mappers. validate requires every field to be non-empty
 * before the request is assembled.
 */
package com.bratavan.nodes.openai.v1.operation.cancelvectorstorefilebatch;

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

@SuppressWarnings("restriction")
class CancelVectorStoreFileBatchNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Feeds the OpenAI Beta dropdown from OPEN_AI_BETA_VALUES. Arrays.asList gives a fixed-size
	 * view of that array, so the dialog offers a single choice.
	 */
	private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
	    public List<String> choices(final NodeParametersInput context) {
	        return Arrays.asList(OPEN_AI_BETA_VALUES);
	    	}
	}

    /**
     * Defaults to the only allowed value. Like resultFormat, it can read the static array declared
     * below, because static fields are initialized before any instance is created.
     */
    @Widget(title = "OpenAI Beta", description = """
    Calls to the Assistants API require that you pass a beta HTTP header.
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    /**
     * The single source for both the default and the dropdown choices. The chosen entry is sent
     * unchanged as the OpenAI-Beta header value.
     */
    private static final String[] OPEN_AI_BETA_VALUES = {"assistants=v2"};

    /**
     * Null by default. loadDefaultIfAbsent loads that null for settings that lack the key, and
     * validate then refuses to run.
     */
    @Widget(title = "Vector Store Id", description = """
    The ID of the vector store that the file batch belongs to.
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String vectorStoreId = null;

    /**
     * Follows the same null-default and validation pattern as vectorStoreId, and fills the
     * batch_id path placeholder.
     */
    @Widget(title = "Batch Id", description = """
    The ID of the file batch to cancel.
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String batchId = null;

    /**
     * Stores the identifier of the selected mapper, defaulting to the structured table at
     * MAPPERS[0].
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
	@ChoicesProvider(CancelVectorStoreFileBatchNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The shift spec writes each top-level response field into row 0 at the index of its matching
     * addBodyColumn call; for example, status goes to rows[0][4] under Status. file_counts is an
     * object, so its column is typed JSON and keeps the nested value whole instead of splitting
     * it. Fields missing from the response produce no shift output. Index 1 is the raw body
     * mapper.
     */
    private static final ResponseMapper[] MAPPERS = {
	    new TransformToTableMapper.Builder()
	    	.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"vector_store_id\":\"rows[0][3]\",\"status\":\"rows[0][4]\",\"file_counts\":\"rows[0][5]\"}}]")
	    	.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
	    	.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
	    	.addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
	    	.addBodyColumn(new DataColumnSpecCreator("Vector Store Id", StringCell.StringCellFactory.TYPE).createSpec())
	    	.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
	    	.addBodyColumn(new DataColumnSpecCreator("File Counts", JSONCellFactory.TYPE).createSpec())
	    	.build(),
	    new SimpleResponseMapper.Builder().withBody().build()
        };

    /**
     * Supplies this node's MAPPERS to the shared base provider behind the Result Format choices.
     */
    private static final class CancelVectorStoreFileBatchNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    	@Override
    	public ResponseMapper[] getResponseMappers() {
    		return MAPPERS;
    	}
    }

	/**
	 * Returns the first mapper whose identifier equals resultFormat. A null or unknown value
	 * throws NoSuchElementException from orElseThrow.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Reports only the first null or empty field, checked in dialog order from OpenAI Beta to
	 * Result Format. It does not confirm that resultFormat names a known mapper.
	 */
	public void validate() throws InvalidSettingsException {
		if (openAIBeta == null || openAIBeta.isEmpty()) {
    		throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		}
    	if (vectorStoreId == null || vectorStoreId.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
    	}
    	if (batchId == null || batchId.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Batch Id” is required.");
    	}
    	if (resultFormat == null || resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
	}

	@Override
	public String getResponseType() {
		return "application/json";
	}

	/**
	 * The names must equal the placeholders {vector_store_id} and {batch_id} in the factory path.
	 * A fresh list is returned on each call.
	 */
	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<Param>();
		params.add(new Param("vector_store_id", vectorStoreId));
		params.add(new Param("batch_id", batchId));
		return params;
	}

	/**
	 * Sends openAIBeta unchanged under the OpenAI-Beta header name on every request.
	 */
	@Override
	public List<Param> getHeaderParams() {
		var params = new ArrayList<Param>();
		params.add(new Param("OpenAI-Beta", openAIBeta));
		return params;
	}

	/**
	 * No body is sent, which matches the null returned by getJsonBody.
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
