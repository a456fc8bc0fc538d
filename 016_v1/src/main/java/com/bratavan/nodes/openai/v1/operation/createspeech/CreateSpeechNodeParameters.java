/*
 * Holds the settings for the speech request: an editable JSON body checked against a bundled
 * schema, and a result format. The body starts from a bundled example. validate() rejects an empty
 * body, a body that fails the schema, or a missing format, stopping at the first failure. The
 * HttpRequestNodeParameters overrides hand the body, the declared content type and the chosen
 * mapper to the request code. The response is declared as application/octet-stream, and the single
 * available mapper returns the body together with a Transfer-Encoding header column.
 */
package com.bratavan.nodes.openai.v1.operation.createspeech;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

@SuppressWarnings("restriction")
class CreateSpeechNodeParameters implements HttpRequestNodeParameters {

	// body_default_value.begin
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	String body = BODY_DEFAULT_VALUE;

	/**
	 * Read during class initialisation from a resource resolved against this class, so every new
	 * settings object starts from the same example text.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString(
			"body_example.json",
			CreateSpeechNodeParameters.class);

	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	// body_default_value.end

	// result_format.begin
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
				<li><b>Transfer-Encoding:</b> chunked</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CreateSpeechNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	private static final class CreateSpeechNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public ResponseMapper getResponseMapper() {
		// Matches resultFormat against each mapper identifier in turn; a stored value that names
		// no mapper, including null, ends in NoSuchElementException from orElseThrow rather than a
		// fallback.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	// result_format.end

	// MAPPERS.begin
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder()
					.withBody()
					.addHeaderColumn(new DataColumnSpecCreator("Transfer-Encoding", StringCell.TYPE).createSpec())
					.build()
	};
	// MAPPERS.end

	// body_validation.begin
	@SuppressWarnings("unchecked")
	public void validate() throws InvalidSettingsException {
	    // Emptiness is tested first so the schema check below never receives null or an empty
	    // string.
	    if (body == null || body.isEmpty()) {
	        throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
		}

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
		// Asks for an opaque byte response rather than JSON, which is why MAPPERS holds no
		// table-parsing mapper, only the raw body one.
		return "application/octet-stream";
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
