/*
 * Holds the settings of the Create Batch node: a JSON request body and the choice of how the JSON
 * response becomes a table. resultFormat stores a mapper identifier, and getResponseMapper
 * resolves it against MAPPERS, the same array that the nested choices provider offers in the
 * Result Format widget. validate rejects an empty body, a body that fails the bundled schema, and
 * an empty format. getBodyType, getJsonBody and getResponseType declare a JSON request carrying
 * the entered text and ask for a JSON response.
 */
package com.bratavan.nodes.openai.v1.operation.createbatch;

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
class CreateBatchNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as the bundled example body, and loadDefaultIfAbsent lets saved settings that lack
	 * this entry load that default.
	 */
	@Widget(
			title = "Body",
			description = """
					
					""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	String body = BODY_DEFAULT_VALUE;
	/**
	 * Read from a resource beside this class when the class loads. Static initialization runs
	 * before any instance exists, so the body field initializer above can use this constant even
	 * though it appears earlier.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateBatchNodeParameters.class);
	/**
	 * Resource name handed, together with this class, to Utils.validateJsonBySchema in validate.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	/**
	 * Defaults to the identifier of MAPPERS[0], the structured table, and getResponseMapper turns
	 * the stored identifier back into a mapper. NodeParametersUtils.ResponseMapperMigration
	 * governs how this value is loaded from saved settings.
	 */
	@Widget(
			title = "Result Format",
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Id:</b> </li>
						<li><b>Object:</b> The object type, which is always <tt>batch</tt>.</li>
						<li><b>Endpoint:</b> The OpenAI API endpoint used by the batch.</li>
						<li><b>Errors:</b> </li>
						<li><b>Input File Id:</b> The ID of the input file for the batch.</li>
						<li><b>Completion Window:</b> The time frame within which the batch should be processed.</li>
						<li><b>Status:</b> The current status of the batch.</li>
						<li><b>Output File Id:</b> The ID of the file containing the outputs of successfully executed requests.</li>
						<li><b>Error File Id:</b> The ID of the file containing the outputs of requests with errors.</li>
						<li><b>Created At:</b> The Unix timestamp (in seconds) for when the batch was created.</li>
						<li><b>In Progress At:</b> The Unix timestamp (in seconds) for when the batch started processing.</li>
						<li><b>Expires At:</b> The Unix timestamp (in seconds) for when the batch will expire.</li>
						<li><b>Finalizing At:</b> The Unix timestamp (in seconds) for when the batch started finalizing.</li>
						<li><b>Completed At:</b> The Unix timestamp (in seconds) for when the batch was completed.</li>
						<li><b>Failed At:</b> The Unix timestamp (in seconds) for when the batch failed.</li>
						<li><b>Expired At:</b> The Unix timestamp (in seconds) for when the batch expired.</li>
						<li><b>Cancelling At:</b> The Unix timestamp (in seconds) for when the batch started cancelling.</li>
						<li><b>Cancelled At:</b> The Unix timestamp (in seconds) for when the batch was cancelled.</li>
						<li><b>Request Counts:</b> The request counts for different statuses within the batch.</li>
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
	@ChoicesProvider(CreateBatchNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
	/**
	 * The Jolt output index has to match the addBodyColumn order. For example, the response field
	 * "status" goes to rows[0][6], the seventh column, Status. "created_at" goes to rows[0][9],
	 * the LongCell column Created At. Nested values such as errors, request_counts and metadata
	 * land in JSON columns. The second mapper, built with withBody, gives the raw response.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

			// the Jolt spec moves each response field into the column of the same position below
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"endpoint\":\"rows[0][2]\",\"errors\":\"rows[0][3]\",\"input_file_id\":\"rows[0][4]\",\"completion_window\":\"rows[0][5]\",\"status\":\"rows[0][6]\",\"output_file_id\":\"rows[0][7]\",\"error_file_id\":\"rows[0][8]\",\"created_at\":\"rows[0][9]\",\"in_progress_at\":\"rows[0][10]\",\"expires_at\":\"rows[0][11]\",\"finalizing_at\":\"rows[0][12]\",\"completed_at\":\"rows[0][13]\",\"failed_at\":\"rows[0][14]\",\"expired_at\":\"rows[0][15]\",\"cancelling_at\":\"rows[0][16]\",\"cancelled_at\":\"rows[0][17]\",\"request_counts\":\"rows[0][18]\",\"metadata\":\"rows[0][19]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Endpoint", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Errors", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Input File Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Completion Window", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Output File Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Error File Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("In Progress At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Expires At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Finalizing At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Completed At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Failed At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Expired At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Cancelling At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Cancelled At", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Request Counts", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
					.build(),

			new SimpleResponseMapper.Builder()
					.withBody()
					.build()

	};

	/**
	 * Feeds the widget from the same array that getResponseMapper searches, so every offered
	 * choice resolves to a mapper.
	 */
	private static final class CreateBatchNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	/**
	 * Searches MAPPERS in order for the stored identifier. If identifiers repeat, the first match
	 * wins. A value that matches none makes orElseThrow raise NoSuchElementException.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	/**
	 * Throws InvalidSettingsException with a user-facing message at the first check that fails, so
	 * later checks are skipped.
	 */
	public void validate() throws InvalidSettingsException {

		// Runs before the schema check, so validateJsonBySchema is never given a null or empty
		// body.
		if (body == null || body.isEmpty()) throw new InvalidSettingsException("Value for “Body” is required.");
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");

		// Only emptiness is checked here. A non-empty identifier that names no mapper passes, and
		// then fails in getResponseMapper.
		if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");

	}

	/**
	 * Fixed to JSON, matching the Jolt mapping that the structured table applies to the response.
	 */
	@Override
	public String getResponseType() {
		return "application/json";
	}

	/**
	 * Together with getJsonBody, this makes the request payload the body text as a JSON body.
	 */
	@Override
	public BodyType getBodyType() {
		return BodyType.JSON;
	}

	/**
	 * Returns the text as entered, without parsing it. Checking it is left to validate.
	 */
	@Override
	public String getJsonBody() {
		return body;
	}

}
