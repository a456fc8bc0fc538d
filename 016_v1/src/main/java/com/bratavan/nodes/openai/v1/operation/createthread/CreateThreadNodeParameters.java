/*
 * Holds the settings for the create-thread request: a beta header value, a JSON body checked
 * against a bundled schema, and a result format. validate() checks the header, then the body's
 * presence and schema conformance, then the format, and stops at the first failure. The request
 * code reads the body, the OpenAI-Beta header and the chosen mapper through the
 * HttpRequestNodeParameters overrides here. Two mappers are offered: a Jolt-driven table of thread
 * fields, which is the default, and the raw body.
 */
package com.bratavan.nodes.openai.v1.operation.createthread;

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

@SuppressWarnings("restriction")
class CreateThreadNodeParameters implements HttpRequestNodeParameters {

	// header_params.begin
	private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final NodeParametersInput context) {
			// Offers every entry of OPEN_AI_BETA_VALUES as a dropdown choice; the context argument
			// is ignored, so the list is the same for every node.
			return Arrays.asList(OPEN_AI_BETA_VALUES);
		}
	}

	@Widget(title = "OpenAI Beta", description = "Calls to the Assistants API require that you pass a beta HTTP header.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(Open_AI_BetaChoicesProvider.class)
	String openAIBeta = OPEN_AI_BETA_VALUES[0];

	/**
	 * A single allowed value, which also becomes the default of openAIBeta because that field
	 * takes the first entry.
	 */
	private static final String[] OPEN_AI_BETA_VALUES = {
			"assistants=v2"
		};
	// header_params.end

	// body_default_value.begin
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	String body = BODY_DEFAULT_VALUE;

	/**
	 * Loaded once per class from the bundled example resource and used as the initial body of
	 * every new settings object.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString(
			"body_example.json",
			CreateThreadNodeParameters.class);

	/**
	 * Name of the schema resource, looked up relative to this class during validate().
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	// body_default_value.end

	// result_format.begin
	@Widget(title = "Result Format", description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>Id:</b> The identifier, which can be referenced in API endpoints.</li>
					<li><b>Object:</b> The object type, which is always <tt>thread</tt>.</li>
					<li><b>Created At:</b> The Unix timestamp (in seconds) for when the thread was created.</li>
					<li><b>Tool Resources:</b> A set of resources that are made available to the assistant's tools in this thread. The resources are specific to the type of tool. For example, the <tt>code_interpreter</tt> tool requires a list of file IDs, while the <tt>file_search</tt> tool requires a list of vector store IDs.</li>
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
	@ChoicesProvider(CreateThreadNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	private static final class CreateThreadNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			// Order matters because resultFormat defaults to the first entry, the structured
			// table. Its Jolt shift moves id, object, created_at, tool_resources and metadata to
			// positions 0 to 4 of row 0, matching the five body columns in order. For example, a
			// response {"id":"thread_x","created_at":1700} puts thread_x in Id (column 0) and 1700
			// in the long column Created At (column 2).
			return MAPPERS;
		}
	}

	@Override
	public ResponseMapper getResponseMapper() {
		// Linear search by identifier; a stored format that matches neither mapper throws
		// NoSuchElementException instead of falling back to a default.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	// result_format.end

	// MAPPERS.begin
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping("""
							[{"operation":"shift","spec":{"id":"rows[0][0]","object":"rows[0][1]","created_at":"rows[0][2]","tool_resources":"rows[0][3]","metadata":"rows[0][4]"}}]""")
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Tool Resources", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()
	};
	// MAPPERS.end

	// body_validation.begin
	@SuppressWarnings("unchecked")
	public void validate() throws InvalidSettingsException {
	    // The header value is checked before the body, so a missing beta value is reported even
	    // when the body is also invalid.
	    if (openAIBeta == null || openAIBeta.isEmpty()) {
	        throw new InvalidSettingsException("Value for \u201cOpenAI Beta\u201d is required.");
		}

	    if (body == null || body.isEmpty()) {
	        throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
		}

		// Runs only once the body is known to be non-empty; any schema mismatch produces the same
		// single message.
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
			throw new InvalidSettingsException("\u201cBody\u201d does not conform to the JSON schema.");
		}

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}
	// body_validation.end

	@Override
	public String getResponseType() {
		// Declares a JSON response, matching the Jolt transform that the structured table mapper
		// applies to the body.
		return "application/json";
	}

	// header_params.begin
	@Override
	public List<Param> getHeaderParams() {
		// Builds a fresh list on each call, carrying one OpenAI-Beta header with the selected
		// value; validate() rejects an empty value before this is used.
		var params = new ArrayList<Param>();
		params.add(new Param("OpenAI-Beta", openAIBeta));
		return params;
	}
	// header_params.end

	@Override
	public BodyType getBodyType() {
		return BodyType.JSON;
	}

	@Override
	public String getJsonBody() {
		return body;
	}

}
