/*
 * Holds the dialog settings of the Laws Citing Laws node and turns them into a GET request for the
 * laws that cite a given law. A static list of response mappers is built and sorted once. The
 * Result Format choice lists these mappers, its default is the first one after sorting, and
 * getRequestParams passes the list with the chosen identifier to the request builder. validate
 * only checks that a format is chosen; the id is sent as set, including the default 0.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawscitinglaws;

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
 * Node dialog parameters of the <em>Laws Citing Laws</em> node.
 */
final class LawsCitingLawsNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Fills the {id} part of the path. When saved settings lack this key, the default is loaded,
	 * which for an int field is 0.
	 */
	@Widget(title = "Id", description = """
			Ein eindeutiger Ganzzahl-Wert, der law identifiziert.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget()
	int id;

	/**
	 * Stores the identifier of a mapper from MAPPERS, not the mapper itself. Its start value reads
	 * MAPPERS only after the static block has sorted it, because static initialisation finishes
	 * before any instance exists.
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
	@ChoicesProvider(LawsCitingLawsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Feeds the dialog's format choices from the same list object that getRequestParams hands to
	 * the builder, so the offered choices and the list picked from are the same.
	 */
	private static final class LawsCitingLawsNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Filled only by the static block below. It always holds at least the table mapper and the
	 * raw-body mapper, so get(0) for the default has an entry.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The shift spec walks each entry ("*") of the "results" list and uses that entry's index (#2)
		// as the row number. So the second entry's "title" lands in rows[1][4], the "Title" column. The
		// second index in each target must match the order of the addBodyColumn calls.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"book\":\"rows[#2][1]\",\"book_code\":\"rows[#2][2]\",\"book_slug\":\"rows[#2][3]\",\"title\":\"rows[#2][4]\",\"slug\":\"rows[#2][5]\",\"created_date\":\"rows[#2][6]\",\"updated_date\":\"rows[#2][7]\",\"section\":\"rows[#2][8]\",\"amtabk\":\"rows[#2][9]\",\"kurzue\":\"rows[#2][10]\",\"doknr\":\"rows[#2][11]\",\"order\":\"rows[#2][12]\",\"review_status\":\"rows[#2][13]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Book", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Book Code", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Book Slug", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Section", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Amtabk", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Kurzue", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Doknr", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Order", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec())
				.build());
		// Raw Response mapper, built with the body option.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extension mappers registered under this node's operation id, the same id listed
		// in the factory keywords.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_laws_citing_laws"));
		// Sorts by ascending priority, so the mapper with the lowest priority value becomes the
		// default format. List.sort is stable, so the insertion order above only decides ties.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}
	
	@Override
	public void validate() throws InvalidSettingsException {
		// Whitespace-only text passes, because only null and the empty string are rejected.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		
		builder.setMethod("GET");
		builder.setPath("/api/laws/{id}/citing_laws/");

		// The parameter name must match the {id} placeholder in the path set above; its value is
		// the raw int field.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		
		
		// A GET carries no body, so no JSON is attached.
		builder.setBodyType(BodyType.NONE);
		
		builder.setResponseType("application/json");
		// Hands over the whole sorted list and the stored identifier; choosing the mapper by that
		// identifier is left to the builder.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
	
}
