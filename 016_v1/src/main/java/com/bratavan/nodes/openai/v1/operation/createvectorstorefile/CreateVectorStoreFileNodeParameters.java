/*
 * Holds the settings for attaching a file to a vector store: a beta header value, the target
 * store's ID, a JSON body and a response format. validate() checks them in order before a request
 * is made. The getters hand the request model a path parameter for the store ID, a header, a JSON
 * body and the response mapper picked by its identifier. MAPPERS is the single source for both the
 * dialog's format choices and the lookup in getResponseMapper(), so the two cannot diverge.
 */
package com.bratavan.nodes.openai.v1.operation.createvectorstorefile;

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

class CreateVectorStoreFileNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Restricts the dropdown to the fixed beta values; the context argument is not used.
	 */
	private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(OPEN_AI_BETA_VALUES);
		}
	}

	@Widget(title = "OpenAI Beta", description = """
			Calls to the Assistants API require that you pass a beta HTTP header.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(Open_AI_BetaChoicesProvider.class)
	String openAIBeta = OPEN_AI_BETA_VALUES[0];
	private static final String[] OPEN_AI_BETA_VALUES = { "assistants=v2" };

	@Widget(title = "Vector Store Id", description = """
			The ID of the vector store for which to create a File.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String vectorStoreId;

	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	String body = BODY_DEFAULT_VALUE;
	@SuppressWarnings("hiding")
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			CreateVectorStoreFileNodeParameters.class);
	@SuppressWarnings("hiding")
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	@Widget(title = "Result Format", description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>Id:</b> The identifier, which can be referenced in API endpoints.</li>
					<li><b>Object:</b> The object type, which is always <tt>vector_store.file</tt>.</li>
					<li><b>Usage Bytes:</b> The total vector store usage in bytes. Note that this may be different from the original file size.</li>
					<li><b>Created At:</b> The Unix timestamp (in seconds) for when the vector store file was created.</li>
					<li><b>Vector Store Id:</b> The ID of the <a href="https://platform.openai.com/docs/api-reference/vector-stores/object">vector store</a> that the <a href="https://platform.openai.com/docs/api-reference/files">File</a> is attached to.</li>
					<li><b>Status:</b> The status of the vector store file, which can be either <tt>in_progress</tt>, <tt>completed</tt>, <tt>cancelled</tt>, or <tt>failed</tt>. The status <tt>completed</tt> indicates that the vector store file is ready for use.</li>
					<li><b>Last Error:</b> The last error associated with this vector store file. Will be <tt>null</tt> if there are no errors.</li>
					<li><b>Chunking Strategy:</b> The strategy used to chunk the file.</li>
					<li><b>Attributes:</b> Set of 16 key-value pairs that can be attached to an object. This can be
			useful for storing additional information about the object in a structured
			format, and querying for objects via API or the dashboard. Keys are strings
			with a maximum length of 64 characters. Values are strings with a maximum
			length of 512 characters, booleans, or numbers.</li>
				</ul>
				<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
				<ul>
					<li><b>body:</b> Response body</li>
					<li><b>status:</b> HTTP status code</li>
				</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CreateVectorStoreFileNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	/**
	 * Index 0 shifts each top-level response key into one row at rows[0][n], where n is the
	 * position of the matching addBodyColumn call. For example, usage_bytes goes to rows[0][2] and
	 * lands in Usage Bytes as a long. Here usage_bytes comes before created_at, unlike in the
	 * vector store mapping, so indices cannot be copied between the two. last_error,
	 * chunking_strategy and attributes stay as JSON cells. Index 1 returns the raw body and
	 * status.
	 */
	@SuppressWarnings("hiding")
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()//
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"usage_bytes\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\",\"vector_store_id\":\"rows[0][4]\",\"status\":\"rows[0][5]\",\"last_error\":\"rows[0][6]\",\"chunking_strategy\":\"rows[0][7]\",\"attributes\":\"rows[0][8]\"}}]")//
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Usage Bytes", LongCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Created At", LongCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Vector Store Id", StringCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Last Error", JSONCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Chunking Strategy", JSONCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())//
					.build(),
			new SimpleResponseMapper.Builder()//
					.withBody()//
					.build(),//
	};

	private static final class CreateVectorStoreFileNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	@Override
	public ResponseMapper getResponseMapper() {
		// Finds the mapper whose identifier equals the stored format. If none matches, orElseThrow
		// raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	
	@Override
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

		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}

	}

	@Override
	public String getResponseType() {
		return "application/json";
	}

	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<Param>();
		params.add(new Param("vector_store_id", vectorStoreId));
		return params;
	}

	@Override
	public List<Param> getHeaderParams() {
		// Sends the selected beta value as the OpenAI-Beta header.
		var params = new ArrayList<Param>();
		params.add(new Param("OpenAI-Beta", openAIBeta));
		return params;
	}

	@Override
	public BodyType getBodyType() {
		return BodyType.JSON;
	}

	@Override
	public String getJsonBody() {
		return body;
	}
}
