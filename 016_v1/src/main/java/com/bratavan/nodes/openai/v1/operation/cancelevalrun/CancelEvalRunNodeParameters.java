/*
 * Holds the settings for cancelling an eval run: the two identifiers that fill the URL path and
 * the format for turning the response into a table. The node model reads them through the
 * HttpRequestNodeParameters methods. getPathParams supplies the path values, the body methods
 * declare that no request body is sent, and getResponseMapper picks an entry of MAPPERS by the
 * identifier stored in resultFormat. The dialog's format choices and that lookup share the one
 * MAPPERS array, so a stored format resolves only while a mapper with its identifier remains
 * there.
 */
package com.bratavan.nodes.openai.v1.operation.cancelevalrun;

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

class CancelEvalRunNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Null until the user sets it. validate rejects both null and the empty string.
	 */
	@Widget(title = "Eval Id", description = "The ID of the evaluation whose run you want to cancel.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String evalId = null;

	/**
	 * Second path value, substituted for run_id. Like evalId, it must be non-empty to pass
	 * validate.
	 */
	@Widget(title = "Run Id", description = "The ID of the run to cancel.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String runId = null;

	/**
	 * Defaults to the identifier of MAPPERS[0], the structured table. This instance initializer
	 * may read MAPPERS even though it is declared below, because static fields are initialized
	 * before any instance exists.
	 */
	@Widget(title = "Result Format", description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>Object:</b> The type of the object. Always &quot;eval.run&quot;.</li>
					<li><b>Id:</b> Unique identifier for the evaluation run.</li>
					<li><b>Eval Id:</b> The identifier of the associated evaluation.</li>
					<li><b>Status:</b> The status of the evaluation run.</li>
					<li><b>Model:</b> The model that is evaluated, if applicable.</li>
					<li><b>Name:</b> The name of the evaluation run.</li>
					<li><b>Created At:</b> Unix timestamp (in seconds) when the evaluation run was created.</li>
					<li><b>Report Url:</b> The URL to the rendered evaluation run report on the UI dashboard.</li>
					<li><b>Result Counts:</b> Counters summarizing the outcomes of the evaluation run.</li>
					<li><b>Per Model Usage:</b> Usage statistics for each model during the evaluation run.</li>
					<li><b>Per Testing Criteria Results:</b> Results per testing criteria applied during the evaluation run.</li>
					<li><b>Data Source:</b> Information about the run's data source.</li>
					<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be
			useful for storing additional information about the object in a structured
			format, and querying for objects via API or the dashboard.</p>
			<p>Keys are strings with a maximum length of 64 characters. Values are strings
			with a maximum length of 512 characters.</p></li>
					<li><b>Error:</b> An object representing an error response from the Eval API.</li>
				</ul>
				<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
				<ul>
					<li><b>body:</b> Response body</li>
					<li><b>status:</b> HTTP status code</li>
				</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CancelEvalRunNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Index 0 parses the JSON body into a single row, and index 1 returns the raw response. The
	 * Jolt shift sends each top-level key to rows[0][n], where n must equal the position of the
	 * matching addBodyColumn call. For example, created_at goes to rows[0][6], the seventh column,
	 * Created At, typed as long. Reordering one list without the other puts values under the wrong
	 * headers.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping("""
							[{"operation":"shift","spec":{"object":"rows[0][0]","id":"rows[0][1]","eval_id":"rows[0][2]","status":"rows[0][3]","model":"rows[0][4]","name":"rows[0][5]","created_at":"rows[0][6]","report_url":"rows[0][7]","result_counts":"rows[0][8]","per_model_usage":"rows[0][9]","per_testing_criteria_results":"rows[0][10]","data_source":"rows[0][11]","metadata":"rows[0][12]","error":"rows[0][13]"}}]""")
					.addBodyColumn(new DataColumnSpecCreator(
							"Object", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Id", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Eval Id", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Status", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Model", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Name", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Created At", LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Report Url", StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Result Counts", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Per Model Usage", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Per Testing Criteria Results", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Data Source", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Metadata", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator(
							"Error", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build(), };

	/**
	 * Supplies the dialog's Result Format options from the same array that getResponseMapper
	 * searches.
	 */
	private static final class CancelEvalRunNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat. If none matches, including
	 * when resultFormat is null, orElseThrow throws NoSuchElementException.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks the fields in declaration order and throws on the first null or empty one, so only
	 * one missing value is reported at a time.
	 */
	public void validate() throws InvalidSettingsException {
		if (evalId == null || evalId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Eval Id” is required.");
		}
		if (runId == null || runId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Run Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * This POST carries no request body, which is why getJsonBody returns null.
	 */
	@Override
	public BodyType getBodyType() {
		return BodyType.NONE;
	}

	/**
	 * Declares the response as JSON, the form the Jolt mapping above parses.
	 */
	@Override
	public String getResponseType() {
		return "application/json";
	}

	@Override
	public String getJsonBody() {
		return null;
	}

	/**
	 * The names eval_id and run_id must match the placeholders in the factory's path template. A
	 * fresh list is built from the current field values on each call.
	 */
	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<Param>();
		params.add(new Param("eval_id", evalId));
		params.add(new Param("run_id", runId));
		return params;
	}

}
