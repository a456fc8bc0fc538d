/*
 * Holds the settings of the Get Vector Store node and turns them into a GET request: a
 * vector_store_id path parameter, an OpenAI-Beta header, no body and a JSON response type. The
 * stored Result Format identifier picks one of two mappers from MAPPERS: a Jolt-driven table with
 * eleven typed columns, or the plain body mapper. The dropdown provider and getResponseMapper read
 * that same array, so each identifier offered can be resolved. validate must pass before the
 * settings are used.
 */
package com.bratavan.nodes.openai.v1.operation.getvectorstore;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
class GetVectorStoreNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Offers the values of OPEN_AI_BETA_VALUES as the dropdown choices. With one entry, the user
	 * can only keep the default.
	 */
	private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {

				@Override
				public List<String> choices(NodeParametersInput context) {
					return Arrays.asList(OPEN_AI_BETA_VALUES);
				}

			}

	/**
	 * Reads OPEN_AI_BETA_VALUES[0] during instance setup. The static array is already initialized
	 * at that point, even though it is declared below.
	 */
	@Widget(title = "OpenAI Beta", description = """
			Calls to the Assistants API require that you pass a beta HTTP header.
					""")
			@Migrate(loadDefaultIfAbsent = true)
			@ChoicesProvider(Open_AI_BetaChoicesProvider.class)
			String openAIBeta = OPEN_AI_BETA_VALUES[0];

	private static final String[] OPEN_AI_BETA_VALUES =
			new String[] {
				"assistants=v2",
			};

	/**
	 * Null by default, so an unconfigured node fails validate. Saved settings without this key
	 * also load as null.
	 */
	@Widget(title = "Vector Store Id", description = """
			The ID of the vector store to retrieve.
					""")
			@Migrate(loadDefaultIfAbsent = true)
			@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
			String vectorStoreId = null;

	/**
	 * Holds the identifier of a mapper in MAPPERS. It defaults to the structured table,
	 * MAPPERS[0].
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
			@ChoicesProvider(GetVectorStoreNodeParametersResponseMapperChoicesProvider.class)
			String resultFormat = MAPPERS[0].identifier();

	/**
	 * Each key of the Jolt shift spec lands in row 0 at the index given. The addBodyColumn calls
	 * define columns in that same index order, so the two must change together. For example,
	 * usage_bytes goes to rows[0][4], the fifth column, Usage Bytes, read as long. metadata goes
	 * to rows[0][10], the eleventh column, Metadata, kept as JSON. Nested objects such as
	 * file_counts and expires_after use JSON columns, not flattened ones.
	 */
	private static final ResponseMapper[] MAPPERS =
			new ResponseMapper[] {
				new TransformToTableMapper.Builder() //
					.useJoltMapping("""
						[{"operation":"shift","spec":{"id":"rows[0][0]","object":"rows[0][1]","created_at":"rows[0][2]","name":"rows[0][3]","usage_bytes":"rows[0][4]","file_counts":"rows[0][5]","status":"rows[0][6]","expires_after":"rows[0][7]","expires_at":"rows[0][8]","last_active_at":"rows[0][9]","metadata":"rows[0][10]"}}]""") //
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Usage Bytes", LongCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("File Counts", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Expires After", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Expires At", LongCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Last Active At", LongCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec()) //
					.build(),
				new SimpleResponseMapper.Builder() //
					.withBody() //
					.build()
			};

	/**
	 * Lets the shared response mapper choices provider list this class's MAPPERS in the Result
	 * Format dropdown.
	 */
	private static final class GetVectorStoreNodeParametersResponseMapperChoicesProvider
			extends
				NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	/**
	 * Scans MAPPERS for the identifier stored in resultFormat and returns the first match. If none
	 * matches, including when resultFormat is null, orElseThrow raises NoSuchElementException.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}

	/**
	 * Validates OpenAI Beta, then Vector Store Id, then Result Format, and stops at the first null
	 * or empty value. Only one error is reported per call.
	 */
	public void validate() throws InvalidSettingsException {
		if (openAIBeta == null || openAIBeta.isEmpty()) {
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		}
		if (vectorStoreId == null || vectorStoreId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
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
	 * The parameter name vector_store_id must match the {vector_store_id} placeholder in the
	 * factory's path template.
	 */
	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<Param>();
		params.add(new Param("vector_store_id", vectorStoreId));
		return params;
	}

	/**
	 * Puts the selected beta value into the OpenAI-Beta header that the Assistants API calls need.
	 */
	@Override
	public List<Param> getHeaderParams() {
		var params = new ArrayList<Param>();
		params.add(new Param("OpenAI-Beta", openAIBeta));
		return params;
	}

	/**
	 * The GET request carries no body, so this returns NONE and getJsonBody returns null.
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
