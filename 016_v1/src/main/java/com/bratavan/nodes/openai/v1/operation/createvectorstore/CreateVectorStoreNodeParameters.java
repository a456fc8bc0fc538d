/*
 * Holds the user settings for the create-vector-store request and turns them into the parts of an
 * HTTP call: a beta header, a JSON body and a way of mapping the response to a table. The settings
 * dialog is driven by the annotated fields. validate() rejects empty or schema-violating values,
 * and the getters supply the header, body type, body and response type to the request model. The
 * result format field stores only a mapper identifier. getResponseMapper() looks that identifier
 * up again in MAPPERS, and the same array feeds the dialog's choice list, so both work from one
 * set of mappers.
 */
package com.bratavan.nodes.openai.v1.operation.createvectorstore;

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

class CreateVectorStoreNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Offers the fixed beta values as the only dropdown choices; the context argument is not used.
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

	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	String body = BODY_DEFAULT_VALUE;
	@SuppressWarnings("hiding")
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateVectorStoreNodeParameters.class);
	@SuppressWarnings("hiding")
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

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
	@ChoicesProvider(CreateVectorStoreNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	/**
	 * Index 0 turns the response object into a single row with a Jolt shift, moving each top-level
	 * key to rows[0][n]. n must equal the position of the matching addBodyColumn call. For
	 * example, created_at goes to rows[0][2], the third column, Created At, which is typed as a
	 * long. Nested values such as file_counts, expires_after and metadata land in JSON cells.
	 * Index 1 returns the raw body and status. Reordering the spec or the columns without the
	 * other shifts values into the wrong columns.
	 */
	@SuppressWarnings("hiding")
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()//
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"created_at\":\"rows[0][2]\",\"name\":\"rows[0][3]\",\"usage_bytes\":\"rows[0][4]\",\"file_counts\":\"rows[0][5]\",\"status\":\"rows[0][6]\",\"expires_after\":\"rows[0][7]\",\"expires_at\":\"rows[0][8]\",\"last_active_at\":\"rows[0][9]\",\"metadata\":\"rows[0][10]\"}}]")//
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Created At", LongCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Usage Bytes", LongCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("File Counts", JSONCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Expires After", JSONCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Expires At", LongCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Last Active At", LongCellFactory.TYPE).createSpec())//
					.addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())//
					.build(),
			new SimpleResponseMapper.Builder()//
					.withBody()//
					.build(),//
	};

	private static final class CreateVectorStoreNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	@Override
	public ResponseMapper getResponseMapper() {
		// Matches on the stored identifier. orElseThrow raises NoSuchElementException when no
		// mapper carries that identifier, for example a setting saved under an identifier that is
		// not in MAPPERS.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	
	@Override
	public void validate() throws InvalidSettingsException {

		if (openAIBeta == null || openAIBeta.isEmpty()) {
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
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
	public List<Param> getHeaderParams() {
		// Sends the selected value as the OpenAI-Beta header on each request from this node.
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
