/*
 * Holds the dialog settings for the single-output-item request and turns them into what the HTTP
 * request model consumes: three required path values, a fixed JSON response type, no request body,
 * and a response mapper picked by the Result Format choice. The three IDs start as null, so
 * validate rejects a dialog the user never filled in. The format defaults to the first MAPPERS
 * entry, the structured table. MAPPERS both feeds the dropdown and serves as the lookup table for
 * getResponseMapper, so the offered choices and the resolvable ones stay the same.
 */
package com.bratavan.nodes.openai.v1.operation.getevalrunoutputitem;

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

@SuppressWarnings("unused")
class GetEvalRunOutputItemNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Sent as the eval_id path value. loadDefaultIfAbsent lets saved settings that lack this key
	 * load with the null default, which validate then reports as missing.
	 */
	@Widget(title = "Eval Id", description = """
			The ID of the evaluation to retrieve runs for.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String evalId = null;

	/**
	 * Sent as the run_id path value; like evalId, null or empty fails validation.
	 */
	@Widget(title = "Run Id", description = """
			The ID of the run to retrieve.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String runId = null;

	/**
	 * Sent as the output_item_id path value, the last segment of the request path.
	 */
	@Widget(title = "Output Item Id", description = """
			The ID of the output item to retrieve.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String outputItemId = null;

	/**
	 * Stores the identifier of one MAPPERS entry. Reading MAPPERS[0] here works even though
	 * MAPPERS is declared further down, because static fields are initialized before any instance
	 * field.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Object:</b> The type of the object. Always &quot;eval.run.output_item&quot;.</li>
				<li><b>Id:</b> Unique identifier for the evaluation run output item.</li>
				<li><b>Run Id:</b> The identifier of the evaluation run associated with this output item.</li>
				<li><b>Eval Id:</b> The identifier of the evaluation group.</li>
				<li><b>Created At:</b> Unix timestamp (in seconds) when the evaluation run was created.</li>
				<li><b>Status:</b> The status of the evaluation run.</li>
				<li><b>Datasource Item Id:</b> The identifier for the data source item.</li>
				<li><b>Datasource Item:</b> Details of the input data source item.</li>
				<li><b>Results:</b> A list of results from the evaluation run.</li>
				<li><b>Sample:</b> A sample containing the input and output of the evaluation run.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Supplies the Result Format choices from the same MAPPERS array that getResponseMapper
	 * searches.
	 */
	private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}

	}

	/**
	 * Index 0 is the structured table. The Jolt shift spec copies each top-level response field to
	 * a fixed column of row 0; for example, status goes to rows[0][5], the sixth addBodyColumn
	 * entry, Status. Column order must stay aligned with those indices. Index 1 is the
	 * raw-response mapper built with the body.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

			new TransformToTableMapper.Builder() //
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"run_id\":\"rows[0][2]\",\"eval_id\":\"rows[0][3]\",\"created_at\":\"rows[0][4]\",\"status\":\"rows[0][5]\",\"datasource_item_id\":\"rows[0][6]\",\"datasource_item\":\"rows[0][7]\",\"results\":\"rows[0][8]\",\"sample\":\"rows[0][9]\"}}]") //
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Run Id", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Eval Id", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Created At", LongCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Datasource Item Id", LongCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Datasource Item", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Results", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Sample", JSONCellFactory.TYPE).createSpec()) //
					.build(), //
			new SimpleResponseMapper.Builder() //
					.withBody() //
					.build() //
	};

	/**
	 * Returns the first mapper whose identifier equals the stored format. If the stored value
	 * matches no entry, orElseThrow raises NoSuchElementException.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks run in field order and stop at the first failure, so only one missing value is
	 * reported per attempt. An empty string counts as missing, just like null.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (evalId == null || evalId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Eval Id” is required.");
		}
		if (runId == null || runId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Run Id” is required.");
		}
		if (outputItemId == null || outputItemId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Output Item Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Fixed for this endpoint, regardless of which result format is chosen.
	 */
	@Override
	public String getResponseType() {
		return "application/json";
	}

	/**
	 * A new list is built on each call, in the order eval_id, run_id, output_item_id. The names
	 * must match the placeholders in the factory's path template.
	 */
	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<Param>();

		params.add(new Param("eval_id", evalId));
		params.add(new Param("run_id", runId));
		params.add(new Param("output_item_id", outputItemId));

		return params;
	}

	@Override
	public BodyType getBodyType() {
		return BodyType.NONE; // Constant
	}

	/**
	 * A GET request carries no body, so null goes with BodyType.NONE.
	 */
	@Override
	public String getJsonBody() {
		return null;
	}

}
