/*
 * Holds the settings for the Get Eval Run node and supplies the shared HTTP model with two path
 * parameters, no body, a JSON response type and the selected response mapper. MAPPERS feeds both
 * the Result Format dropdown and getResponseMapper, so only identifiers of its entries resolve.
 * Eval Id and Run Id are separate required strings, and validate reports the first missing one in
 * field order.
 */
package com.bratavan.nodes.openai.v1.operation.getevalrun;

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

class GetEvalRunNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Null by default and kept null when older settings lack the key; the dialog requires a
	 * non-empty entry and validate repeats the check on the stored value.
	 */
	@Widget(
		title = "Eval Id",
		description = "The ID of the evaluation to retrieve runs for.\n"
	)
	@TextInputWidget(
		minLengthValidation = IsNotEmptyValidation.class
	)
	@Migrate(
		loadDefaultIfAbsent = true
	)
	String evalId = null;

	/**
	 * Follows the same rules as evalId; the two together fill both path placeholders, so a run is
	 * always addressed inside its eval.
	 */
	@Widget(
		title = "Run Id",
		description = "The ID of the run to retrieve.\n"
	)
	@TextInputWidget(
		minLengthValidation = IsNotEmptyValidation.class
	)
	@Migrate(
		loadDefaultIfAbsent = true
	)
	String runId = null;

	/**
	 * Initialized from MAPPERS[0], the structured table, which works although MAPPERS is declared
	 * later because static fields are set at class initialization, before any instance is created.
	 */
	@Widget(
		title = "Result Format",
		description = """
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
			"""
	)
	@ChoicesProvider(
		GetEvalRunNodeParametersResponseMapperChoicesProvider.class
	)
	@Migration(
		NodeParametersUtils.ResponseMapperMigration.class
	)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Entry 0 is the default. The Jolt shift spec sends each top-level response key to row 0 at
	 * the index of its column in addBodyColumn order, giving fourteen columns, 0 to 13: eval_id
	 * goes to rows[0][2], the third column Eval Id, and error goes to rows[0][13], the last column
	 * Error, held as JSON. A new field needs a spec index and a column at the same position.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("""
				[{"operation":"shift","spec":{"object":"rows[0][0]","id":"rows[0][1]","eval_id":"rows[0][2]","status":"rows[0][3]","model":"rows[0][4]","name":"rows[0][5]","created_at":"rows[0][6]","report_url":"rows[0][7]","result_counts":"rows[0][8]","per_model_usage":"rows[0][9]","per_testing_criteria_results":"rows[0][10]","data_source":"rows[0][11]","metadata":"rows[0][12]","error":"rows[0][13]"}}]"""
				)
			.addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Eval Id", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Model", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created At", LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Report Url", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Result Counts", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Per Model Usage", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Per Testing Criteria Results", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Data Source", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Error", JSONCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	/**
	 * Hands MAPPERS to the shared choices provider so the dropdown lists exactly what
	 * getResponseMapper can find.
	 */
	private static final class GetEvalRunNodeParametersResponseMapperChoicesProvider
	extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Searches in array order for the first identifier equal to resultFormat; a null or unknown
	 * value matches nothing, and orElseThrow then throws NoSuchElementException.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst().orElseThrow();
	}

	/**
	 * When several values are empty only the first is reported, checked in this order: Eval Id,
	 * then Run Id, then Result Format.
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

	@Override
	public String getResponseType() {
		return "application/json";
	}

	/**
	 * The names eval_id and run_id pair with the placeholders in the factory's path template; the
	 * list follows field order, and the values are passed as stored.
	 */
	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<Param>();
		params.add(new Param("eval_id", this.evalId));
		params.add(new Param("run_id", this.runId));
		return params;
	}

	/**
	 * This GET sends no request body, which matches getJsonBody returning null.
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
