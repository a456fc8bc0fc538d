/*
 * Holds the dialog settings for the create-key request: a JSON body checked against a bundled
 * schema, and a result format that picks one of two response mappers. The HTTP node model reads
 * the body type, body and response type through the HttpRequestNodeParameters methods.
 * getResponseMapper turns the stored format identifier back into the mapper that builds the output
 * table. validate rejects an empty body, a body that fails the schema, and an empty format, in
 * that order.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeyscreate;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * Admin Api Keys Create node parameters.
 */
@SuppressWarnings("restriction")
class AdminApiKeysCreateNodeParameters implements HttpRequestNodeParameters {
	/**
	 * Starts as the example JSON held in BODY_DEFAULT_VALUE. That constant is declared below, but
	 * static fields are set when the class loads, before any instance initializer runs, so the
	 * default is already there. loadDefaultIfAbsent makes settings saved without this key load
	 * with that default.
	 */
	@Widget(
			title = "Body",
			description = "\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	String body = BODY_DEFAULT_VALUE;

	/**
	 * Read by Utils.readToString from body_example.json, resolved against this class, once when
	 * the class loads.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", AdminApiKeysCreateNodeParameters.class);

	/**
	 * Resource name only; validate resolves it against this object's runtime class when it calls
	 * Utils.validateJsonBySchema.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	/**
	 * Stores a mapper identifier, not the mapper itself, and defaults to the identifier of
	 * MAPPERS[0], the structured table. Loading goes through
	 * NodeParametersUtils.ResponseMapperMigration, and the choices come from the provider below.
	 */
	@Widget(
			title = "Result Format",
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Object:</b> The object type, which is always <tt>organization.admin_api_key</tt></li>
						<li><b>Id:</b> The identifier, which can be referenced in API endpoints</li>
						<li><b>Name:</b> The name of the API key</li>
						<li><b>Redacted Value:</b> The redacted value of the API key</li>
						<li><b>Value:</b> The value of the API key. Only shown on create.</li>
						<li><b>Created At:</b> The Unix timestamp (in seconds) of when the API key was created</li>
						<li><b>Last Used At:</b> The Unix timestamp (in seconds) of when the API key was last used</li>
						<li><b>Owner:</b> </li>
					</ul>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
					</ul>
					"""
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(AdminApiKeysCreateNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Index 0 is the structured table and index 1 is the raw response with the body. The Jolt
	 * shift moves each top-level response field into a fixed cell of row 0, and that cell index
	 * must match the order of the addBodyColumn calls. For example, last_used_at goes to
	 * rows[0][6], the seventh column, Last Used At, typed as long. owner goes to index 7 and is
	 * kept as JSON.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"redacted_value\":\"rows[0][3]\",\"value\":\"rows[0][4]\",\"created_at\":\"rows[0][5]\",\"last_used_at\":\"rows[0][6]\",\"owner\":\"rows[0][7]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Redacted Value", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Value", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Last Used At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Owner", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};

	/**
	 * Gives the dialog the same MAPPERS array, so the offered choices and the lookup in
	 * getResponseMapper use one list.
	 */
	private static final class AdminApiKeysCreateNodeParametersResponseMapperChoicesProvider extends
			NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}


	/**
	 * Searches MAPPERS in order by identifier, so the first match wins. If the stored format
	 * matches no mapper, including when it is null, orElseThrow raises NoSuchElementException.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}



	/**
	 * Stops at the first failed check. Because emptiness is tested before the schema, an empty
	 * body gets the "required" message rather than the schema error.
	 */
	public void validate() throws InvalidSettingsException {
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
		return "application/json";
	}

	/**
	 * A JSON body goes with this request; getJsonBody supplies the dialog text exactly as entered.
	 */
	@Override
	public BodyType getBodyType() {
		return BodyType.JSON;
	}

	@Override
	public String getJsonBody() {
		return body;
	}
}
