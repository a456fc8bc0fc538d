/*
 * Holds the Create Chat Completion settings: a JSON request body and the result format that
 * decides how the JSON response becomes a table. resultFormat stores a mapper identifier, and
 * getResponseMapper resolves it against MAPPERS, the same array the nested choices provider offers
 * in the widget. validate rejects an empty body, a body failing the bundled schema, and an empty
 * format. The body getters declare a JSON request carrying the entered text and ask for a JSON
 * response.
 */
package com.bratavan.nodes.openai.v1.operation.createchatcompletion;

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

@SuppressWarnings("restriction")
class CreateChatCompletionNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Defaults to the bundled example request, and with loadDefaultIfAbsent, saved settings that
	 * lack this entry take that default.
	 */
	@Widget(
			title = "Body",
			description = """
					
					""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	String body = BODY_DEFAULT_VALUE;
	/**
	 * Static, so it is loaded when the class initializes, before any instance. That lets the body
	 * initializer above refer to it.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateChatCompletionNodeParameters.class);
	/**
	 * Resource name passed with this class to Utils.validateJsonBySchema during validate.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	/**
	 * Defaults to the identifier of MAPPERS[0], the structured table. The migration class controls
	 * how the stored value is loaded.
	 */
	@Widget(
			title = "Result Format",
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Id:</b> A unique identifier for the chat completion.</li>
						<li><b>Choices:</b> A list of chat completion choices. Can be more than one if <tt>n</tt> is greater than 1.</li>
						<li><b>Created:</b> The Unix timestamp (in seconds) of when the chat completion was created.</li>
						<li><b>Model:</b> The model used for the chat completion.</li>
						<li><b>Service Tier:</b> <p>Specifies the processing type used for serving the request.</p>
				<ul>
				<li>If set to 'auto', then the request will be processed with the service tier configured in the Project settings. Unless otherwise configured, the Project will use 'default'.</li>
				<li>If set to 'default', then the request will be processed with the standard pricing and performance for the selected model.</li>
				<li>If set to '<a href="https://platform.openai.com/docs/guides/flex-processing">flex</a>' or '<a href="https://openai.com/api-priority-processing/">priority</a>', then the request will be processed with the corresponding service tier.</li>
				<li>When not set, the default behavior is 'auto'.</li>
				</ul>
				<p>When the <tt>service_tier</tt> parameter is set, the response body will include the <tt>service_tier</tt> value based on the processing mode actually used to serve the request. This response value may be different from the value set in the parameter.</p></li>
						<li><b>System Fingerprint:</b> <p>This fingerprint represents the backend configuration that the model runs with.</p>
				<p>Can be used in conjunction with the <tt>seed</tt> request parameter to understand when backend changes have been made that might impact determinism.</p></li>
						<li><b>Object:</b> The object type, which is always <tt>chat.completion</tt>.</li>
						<li><b>Usage:</b> Usage statistics for the completion request.</li>
					</ul>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
					</ul>
				""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CreateChatCompletionNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	/**
	 * Eight response fields map to eight columns by position. For instance, "model" goes to
	 * rows[0][3], the fourth column, Model. "created" goes to rows[0][2], a LongCell column.
	 * choices and usage are nested values, so they use JSON columns. The second mapper, built with
	 * withBody, yields the raw response.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

			// the Jolt spec moves each response field into the column of the same position below
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"choices\":\"rows[0][1]\",\"created\":\"rows[0][2]\",\"model\":\"rows[0][3]\",\"service_tier\":\"rows[0][4]\",\"system_fingerprint\":\"rows[0][5]\",\"object\":\"rows[0][6]\",\"usage\":\"rows[0][7]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Choices", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Created", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Model", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Service Tier", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("System Fingerprint", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Usage", JSONCellFactory.TYPE).createSpec())
					.build(),

			new SimpleResponseMapper.Builder()
					.withBody()
					.build()

	};

	/**
	 * Returns the same array that getResponseMapper searches, so the widget's options and the
	 * lookup stay in step.
	 */
	private static final class CreateChatCompletionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	/**
	 * The first mapper whose identifier equals resultFormat wins. An unknown identifier makes
	 * orElseThrow raise NoSuchElementException instead of returning null.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	/**
	 * Stops at the first failing check. The null and empty test comes before the schema test, so
	 * the schema validator never sees a missing body. The format check only rejects null or empty
	 * values.
	 */
	public void validate() throws InvalidSettingsException {

		if (body == null || body.isEmpty()) throw new InvalidSettingsException("Value for “Body” is required.");
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");

		if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");

	}

	/**
	 * JSON, because the structured mapping parses the response body as JSON.
	 */
	@Override
	public String getResponseType() {
		return "application/json";
	}

	@Override
	public BodyType getBodyType() {
		return BodyType.JSON;
	}

	/**
	 * Returns the body text unparsed, and getBodyType marks it as the JSON payload.
	 */
	@Override
	public String getJsonBody() {
		return body;
	}

}
