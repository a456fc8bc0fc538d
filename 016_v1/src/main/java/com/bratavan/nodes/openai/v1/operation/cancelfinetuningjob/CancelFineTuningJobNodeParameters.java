/*
 * Holds the settings for cancelling a fine-tuning job: one job identifier for the URL path and the
 * format used to turn the response into a table. The node model reads them through the
 * HttpRequestNodeParameters methods. getPathParams fills the path, getBodyType and getJsonBody
 * declare an empty request body, and getResponseMapper resolves resultFormat against MAPPERS. The
 * dialog's format list and that lookup share the one MAPPERS array, so any identifier the dialog
 * offers can be found again when the node runs.
 */
package com.bratavan.nodes.openai.v1.operation.cancelfinetuningjob;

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
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class CancelFineTuningJobNodeParameters implements HttpRequestNodeParameters {

	/**
	 * The only path value, and null by default. With loadDefaultIfAbsent, settings that lack this
	 * key also load null, which validate rejects along with the empty string.
	 */
	@Widget(title = "Fine Tuning Job Id", description = "The ID of the fine-tuning job to cancel.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String fineTuningJobId = null;

	/**
	 * Defaults to the identifier of MAPPERS[0], the structured table. The static array is
	 * initialized with the class, before this instance field initializer runs, so the forward
	 * reference is valid.
	 */
	@Widget(title = "Result Format", description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>Id:</b> The object identifier, which can be referenced in the API endpoints.</li>
					<li><b>Created At:</b> The Unix timestamp (in seconds) for when the fine-tuning job was created.</li>
					<li><b>Error:</b> For fine-tuning jobs that have <tt>failed</tt>, this will contain more information on the cause of the failure.</li>
					<li><b>Fine Tuned Model:</b> The name of the fine-tuned model that is being created. The value will be null if the fine-tuning job is still running.</li>
					<li><b>Finished At:</b> The Unix timestamp (in seconds) for when the fine-tuning job was finished. The value will be null if the fine-tuning job is still running.</li>
					<li><b>Hyperparameters:</b> The hyperparameters used for the fine-tuning job. This value will only be returned when running <tt>supervised</tt> jobs.</li>
					<li><b>Model:</b> The base model that is being fine-tuned.</li>
					<li><b>Object:</b> The object type, which is always &quot;fine_tuning.job&quot;.</li>
					<li><b>Organization Id:</b> The organization that owns the fine-tuning job.</li>
					<li><b>Result Files:</b> The compiled results file ID(s) for the fine-tuning job. You can retrieve the results with the <a href="https://platform.openai.com/docs/api-reference/files/retrieve-contents">Files API</a>.</li>
					<li><b>Status:</b> The current status of the fine-tuning job, which can be either <tt>validating_files</tt>, <tt>queued</tt>, <tt>running</tt>, <tt>succeeded</tt>, <tt>failed</tt>, or <tt>cancelled</tt>.</li>
					<li><b>Trained Tokens:</b> The total number of billable tokens processed by this fine-tuning job. The value will be null if the fine-tuning job is still running.</li>
					<li><b>Training File:</b> The file ID used for training. You can retrieve the training data with the <a href="https://platform.openai.com/docs/api-reference/files/retrieve-contents">Files API</a>.</li>
					<li><b>Validation File:</b> The file ID used for validation. You can retrieve the validation results with the <a href="https://platform.openai.com/docs/api-reference/files/retrieve-contents">Files API</a>.</li>
					<li><b>Integrations:</b> A list of integrations to enable for this fine-tuning job.</li>
					<li><b>Seed:</b> The seed used for the fine-tuning job.</li>
					<li><b>Estimated Finish:</b> The Unix timestamp (in seconds) for when the fine-tuning job is estimated to finish. The value will be null if the fine-tuning job is not running.</li>
					<li><b>Method:</b> The method used for fine-tuning.</li>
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
	@ChoicesProvider(CancelFineTuningJobNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Offers two choices: a structured single-row table at index 0 and the raw response at index
	 * 1. The Jolt shift moves each top-level key of the job object to rows[0][n], where n is the
	 * position of the column added for it. For example, id lands in rows[0][0] as the Id string,
	 * trained_tokens in rows[0][11] as the Trained Tokens long, and metadata in rows[0][18], the
	 * nineteenth and last column, as JSON. Nested values such as hyperparameters, method and
	 * result_files stay whole in JSON columns. Change both lists together, or values land under
	 * the wrong header.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping("""
							[{"operation":"shift","spec":{"id":"rows[0][0]","created_at":"rows[0][1]","error":"rows[0][2]","fine_tuned_model":"rows[0][3]","finished_at":"rows[0][4]","hyperparameters":"rows[0][5]","model":"rows[0][6]","object":"rows[0][7]","organization_id":"rows[0][8]","result_files":"rows[0][9]","status":"rows[0][10]","trained_tokens":"rows[0][11]","training_file":"rows[0][12]","validation_file":"rows[0][13]","integrations":"rows[0][14]","seed":"rows[0][15]","estimated_finish":"rows[0][16]","method":"rows[0][17]","metadata":"rows[0][18]"}}]""")
					.addBodyColumn(new DataColumnSpecCreator(
							"Id", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Created At", LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Error", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Fine Tuned Model", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Finished At", LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Hyperparameters", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Model", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Object", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Organization Id", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Result Files", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Status", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Trained Tokens", LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Training File", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Validation File", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Integrations", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Seed", LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Estimated Finish", LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Method", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Metadata", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build(), };

	/**
	 * Exposes MAPPERS to the dialog as the Result Format options. Returning the same array keeps
	 * the offered choices in step with the lookup in getResponseMapper.
	 */
	private static final class CancelFineTuningJobNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	/**
	 * Scans MAPPERS in order and returns the first entry whose identifier equals resultFormat. A
	 * stored identifier that matches no entry makes orElseThrow throw NoSuchElementException
	 * instead of falling back to a default.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Rejects a null or empty job id first, then a null or empty format. The first failing check
	 * throws, so settings missing both report only the job id.
	 */
	public void validate() throws InvalidSettingsException {
		if (fineTuningJobId == null || fineTuningJobId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Fine Tuning Job Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * No body is attached to this POST, because the job to cancel is identified entirely by the
	 * path.
	 */
	@Override
	public BodyType getBodyType() {
		return BodyType.NONE;
	}

	@Override
	public String getResponseType() {
		// Declares the response as JSON, which is what the Jolt mapping above parses.
		return "application/json";
	}

	/**
	 * Null goes with BodyType.NONE, since there is no JSON payload to send.
	 */
	@Override
	public String getJsonBody() {
		return null;
	}

	/**
	 * Returns a new list holding one pair on each call. Its name, fine_tuning_job_id, must match
	 * the placeholder in the factory's path template for the id to be substituted.
	 */
	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<Param>();
		params.add(new Param("fine_tuning_job_id", fineTuningJobId));
		return params;
	}

}
