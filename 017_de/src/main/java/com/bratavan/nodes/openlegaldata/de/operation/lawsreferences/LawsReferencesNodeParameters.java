/*
 * Holds the Laws References settings and turns them into a GET request on
 * /api/laws/{id}/references/. A law id fills the path, and a format identifier picks one entry of
 * the static MAPPERS list. The dialog's choices provider and pickResponseMapper both read that
 * same list. validate requires a non-empty format before a request is built.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsreferences;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * 
* <p>
* Node parameters of the Laws References node.
* </p>
*/
@SuppressWarnings("restriction")
final class LawsReferencesNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Defaults to 0, and also loads as 0 when stored settings lack the key. It replaces {id}, so 8
	 * gives /api/laws/8/references/.
	 */
	@Widget(title = "Id", description = """
			Ein eindeutiger Ganzzahl-Wert, der law identifiziert.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int id = 0;

	/**
	 * Defaults to the identifier of the first mapper after the priority sort. The static block has
	 * already filled MAPPERS by the time this initializer runs.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Case Id:</b> </li>
				<li><b>Case File Number:</b> </li>
				<li><b>Law Id:</b> </li>
				<li><b>Law Section:</b> </li>
				<li><b>Total Law References:</b> </li>
				<li><b>Total Case References:</b> </li>
				<li><b>Law References:</b> </li>
				<li><b>Case References:</b> </li>
				<li><b>References Extracted At:</b> </li>
				<li><b>Note:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(LawsReferencesNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Static list, built once; element 0 is the default format and the list order is the dialog
	 * order.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// Each top-level response field goes to a fixed index in row 0, and that index must match
		// the position of its addBodyColumn call. For example, "total_law_references" goes to
		// rows[0][4], the fifth column, "Total Law References" (Long). The two reference fields
		// land in JSON-typed columns, so whatever structure they hold stays in one cell.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"case_id\":"
						+ "\"rows[0][0]\",\"case_file_number\":\"rows[0][1]\",\"law_id\":\"rows[0][2]\","
						+ "\"law_section\":\"rows[0][3]\",\"total_law_references\":\"rows[0][4]\","
						+ "\"total_case_references\":\"rows[0][5]\",\"law_references\":\"rows[0][6]\","
						+ "\"case_references\":\"rows[0][7]\",\"references_extracted_at\":"
						+ "\"rows[0][8]\",\"note\":\"rows[0][9]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("Case Id", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Case File Number", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Law Id", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Law Section", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Total Law References", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Total Case References", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(
						new DataColumnSpecCreator("Law References", JSONCellFactory.TYPE)
								.createSpec())
				.addBodyColumn(
						new DataColumnSpecCreator("Case References", JSONCellFactory.TYPE)
								.createSpec())
				.addBodyColumn(
						new DataColumnSpecCreator("References Extracted At", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Note", StringCell.StringCellFactory.TYPE).createSpec()).build());
		// Adds the raw-response option, which keeps the body unparsed.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds mappers registered for operation id "api_laws_references", possibly none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_laws_references"));
		// The stable sort orders the list by priority, and equal priorities keep the order in
		// which they were added.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Exposes MAPPERS so the dialog choices and the identifier lookup always agree.
	 */
	private static final class LawsReferencesNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	LawsReferencesNodeParameters() {
		// NodeParameters need to have a constructor.
	}

	/**
	 * Checks only the format; the id is not range-checked.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Builds a bodiless GET that expects JSON. The id is a PATH parameter replacing {id}, and the
	 * mapper is chosen by matching resultFormat against the MAPPERS identifiers.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/laws/{id}/references/");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
