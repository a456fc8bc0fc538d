/*
 * Holds the Laws Read settings and turns them into a GET request on /api/laws/{id}/. The user
 * enters a law id and picks a result format. The format is an identifier that selects one entry of
 * the static MAPPERS list, and the choices provider shows that same list in the dialog.
 * getRequestParams puts the id into the path and passes the chosen mapper to the request builder,
 * while validate rejects a null or empty format.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsread;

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
* Node parameters of the Laws Read node.
* </p>
*/
@SuppressWarnings("restriction")
final class LawsReadNodeParameters implements HttpRequestNodeParameters {

	@Widget(title = "Id", description = """
			Ein eindeutiger Ganzzahl-Wert, der law identifiziert.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int id = 0;

	/**
	 * The initial value is the identifier of whichever mapper sorts first by priority. This
	 * initializer can read MAPPERS because static initialization finishes before any instance
	 * exists. The migration class maps stored format values onto current identifiers.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Id:</b> </li>
				<li><b>Book:</b> The book this law belongs to</li>
				<li><b>Book Code:</b> </li>
				<li><b>Book Slug:</b> </li>
				<li><b>Title:</b> Verbose title of law</li>
				<li><b>Content:</b> Law content with HTML tags and reference markers</li>
				<li><b>Slug:</b> Slug based on section</li>
				<li><b>Created Date:</b> Date of creation of this database entry</li>
				<li><b>Updated Date:</b> Last change of database entry</li>
				<li><b>Section:</b> Section identifier (with § or Art., formerly &quot;enbez&quot;)</li>
				<li><b>Amtabk:</b> </li>
				<li><b>Kurzue:</b> </li>
				<li><b>Doknr:</b> Document number as in XML source</li>
				<li><b>Order:</b> Order within law book</li>
				<li><b>Review Status:</b> Review status for API-submitted laws</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(LawsReadNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Filled once in the static block and never replaced. Its order matters: element 0 is the
	 * default format, and the dialog lists the choices in this order.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift spec copies each top-level field of the single law object into row 0 at a
		// fixed column index. Each index must equal the position of the matching addBodyColumn
		// call. For example, "title" goes to rows[0][4], which is the fifth column, "Title"
		// (String). A new field needs both a spec entry and a column at the same index.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":"
						+ "\"rows[0][0]\",\"book\":\"rows[0][1]\",\"book_code\":\"rows[0][2]\","
						+ "\"book_slug\":\"rows[0][3]\",\"title\":\"rows[0][4]\",\"content\":"
						+ "\"rows[0][5]\",\"slug\":\"rows[0][6]\",\"created_date\":\"rows[0][7]\","
						+ "\"updated_date\":\"rows[0][8]\",\"section\":\"rows[0][9]\",\"amtabk\":"
						+ "\"rows[0][10]\",\"kurzue\":\"rows[0][11]\",\"doknr\":\"rows[0][12]\","
						+ "\"order\":\"rows[0][13]\",\"review_status\":\"rows[0][14]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Book", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Book Code", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Book Slug", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Content", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Section", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Amtabk", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Kurzue", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Doknr", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Order", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec()).build());
		// Adds the raw-response option, which keeps the response body unparsed.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any mappers registered for operation id "api_laws_read"; this can add none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_laws_read"));
		// Sorting by priority decides the dialog order and the default. List.sort is stable, so
		// mappers with equal priority keep the order in which they were added.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Gives the dialog the same list that pickResponseMapper searches, so every choice shown can
	 * be found by its identifier.
	 */
	private static final class LawsReadNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	LawsReadNodeParameters() {
		// NodeParameters need to have a constructor.
	}

	/**
	 * Only the format is checked here; any int id, including the default 0, is accepted.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Builds a GET with no body that expects a JSON response. The id is a PATH parameter named
	 * "id", which replaces {id}, so id 17 gives /api/laws/17/. The mapper whose identifier equals
	 * resultFormat is then chosen from MAPPERS.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/laws/{id}/");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
