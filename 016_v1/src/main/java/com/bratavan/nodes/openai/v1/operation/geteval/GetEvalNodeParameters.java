/*
 * Holds the settings for the Get Eval node and hands the shared HTTP model the request parts it
 * asks for: one path parameter, no body, a JSON response type and the chosen response mapper.
 * MAPPERS is the single list read by both the Result Format dropdown and getResponseMapper, so a
 * stored format string resolves only if it equals the identifier of one of its entries.
 */
package com.bratavan.nodes.openai.v1.operation.geteval;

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

class GetEvalNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, and because absent keys load the default it stays null for settings saved
	 * without it; the dialog's non-empty check and validate both stop an empty id from being
	 * accepted.
	 */
	@Widget(
		title = "Eval Id",
		description = "The ID of the evaluation to retrieve.\n"
	)
	@TextInputWidget(
		minLengthValidation = IsNotEmptyValidation.class
	)
	@Migrate(
		loadDefaultIfAbsent = true
	)
	String evalId = null;

	/**
	 * Defaults to the identifier of MAPPERS[0], the structured table mapping; this instance
	 * initializer can read MAPPERS although it is declared below, because static fields are set
	 * when the class initializes, before any instance exists.
	 */
	@Widget(
		title = "Result Format",
		description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>Object:</b> The object type.</li>
					<li><b>Id:</b> Unique identifier for the evaluation.</li>
					<li><b>Name:</b> The name of the evaluation.</li>
					<li><b>Data Source Config:</b> Configuration of data sources used in runs of the evaluation.</li>
					<li><b>Testing Criteria:</b> A list of testing criteria.</li>
					<li><b>Created At:</b> The Unix timestamp (in seconds) for when the eval was created.</li>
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
			"""
	)
	@ChoicesProvider(
		GetEvalNodeParametersResponseMapperChoicesProvider.class
	)
	@Migration(
		NodeParametersUtils.ResponseMapperMigration.class
	)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Order matters, since entry 0 is the default format. In the Jolt shift spec each response
	 * key's target index must equal the position of its addBodyColumn call: created_at goes to
	 * rows[0][5], the sixth column Created At, typed as a long, so adding a field means extending
	 * both in step.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("""
				[{"operation":"shift","spec":{"object":"rows[0][0]","id":"rows[0][1]","name":"rows[0][2]","data_source_config":"rows[0][3]","testing_criteria":"rows[0][4]","created_at":"rows[0][5]","metadata":"rows[0][6]"}}]"""
				)
			.addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Data Source Config", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Testing Criteria", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created At", LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	/**
	 * Passes MAPPERS to the shared choices provider so the dropdown offers exactly the formats
	 * getResponseMapper can resolve.
	 */
	private static final class GetEvalNodeParametersResponseMapperChoicesProvider
	extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat; if none matches, including
	 * when resultFormat is null, orElseThrow throws NoSuchElementException.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst().orElseThrow();
	}

	/**
	 * Checks run in field order, so when both values are empty only the Eval Id message is raised.
	 */
	public void validate() throws InvalidSettingsException {
		if (evalId == null || evalId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Eval Id” is required.");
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
	 * The name eval_id pairs with the {eval_id} placeholder in the factory's path template; the
	 * value is passed as stored, with no checks here.
	 */
	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<Param>();
		params.add(new Param("eval_id", this.evalId));
		return params;
	}

	/**
	 * A GET carries no body, so this returns NONE and getJsonBody returns null to match.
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
