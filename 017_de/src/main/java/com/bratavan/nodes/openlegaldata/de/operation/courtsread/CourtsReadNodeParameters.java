/*
 * Defines the settings for the "Courts Read" node and turns them into a GET request for a single
 * court, chosen by its integer id. A shared, priority-sorted list of response mappers backs both
 * the "Result Format" choices and the mapper picked at request time. That list holds a Jolt-based
 * table mapper, a raw body mapper and any extension mappers registered for the same operation id.
 * validate runs a presence check on the chosen format, and getRequestParams puts method, path, id,
 * body type, response type and mapper together.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtsread;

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

@SuppressWarnings("restriction")
final class CourtsReadNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Path value for the court to fetch; it defaults to 0, and loadDefaultIfAbsent makes settings
	 * without this key load that default instead of failing.
	 */
	@Widget(title = "Id",
		// @formatter:off
	description = """
			Ein eindeutiger Ganzzahl-Wert, der court identifiziert.
			""")
	// @formatter:on
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int id = 0;

	/**
	 * Stores the identifier of a mapper in MAPPERS, not a display name. The default is the first
	 * mapper after sorting. It reads MAPPERS, which is declared below, but instance initializers
	 * run only after the static block has filled and sorted the list.
	 */
	@Widget(title = "Result Format", //
			// @formatter:off
			description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
			\t<li><b>Id:</b> </li>
			\t<li><b>Name:</b> Full name of the court with location</li>
			\t<li><b>Court Type:</b> Court type AG,VG,...</li>
			\t<li><b>City:</b> Court belongs to this city, if null court is state-level</li>
			\t<li><b>State:</b> Court belongs to this state (derive country of this field)</li>
			\t<li><b>Code:</b> Unique court identifier based on ECLI (e.g. BVerfG)</li>
			\t<li><b>Slug:</b> Type &amp; city name as lowercase</li>
			\t<li><b>Description:</b> </li>
			\t<li><b>Image:</b> </li>
			\t<li><b>Homepage:</b> Official court homepage</li>
			\t<li><b>Street Address:</b> Street address with house number</li>
			\t<li><b>Postal Code:</b> Postal code (ZIP code)</li>
			\t<li><b>Address Locality:</b> Locality (city name)</li>
			\t<li><b>Telephone:</b> Telephone number</li>
			\t<li><b>Fax Number:</b> Fax number</li>
			\t<li><b>Aliases:</b> List of aliases (one per line)</li>
			\t<li><b>Jurisdiction:</b> Jurisdiction of court (ordinary, civil, ...)</li>
			\t<li><b>Level of Appeal:</b> Subject-matter jurisdiction (local, federal, high court, ...)</li>
			\t<li><b>Created Date:</b> </li>
			\t<li><b>Updated Date:</b> Holds date time of last db update</li>
			\t<li><b>Review Status:</b> Review status for API-submitted courts</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
			\t<li><b>body:</b> Response body</li>
			\t<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	// @formatter:on
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CourtsReadNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Static and mutable, filled once in the static block below and then shared by the choices
	 * provider and every getRequestParams call.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {

		// The shift spec copies each top-level JSON key into one row, rows[0][n], and n must match
		// the position of the column added below. For example court_type goes to rows[0][2], the
		// third column, "Court Type". Reordering either side shifts values into the wrong columns.
		// There are 21 keys and 21 columns, indices 0 to 20; City and State are typed as long
		// values, and the two dates are zoned date-times.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"court_type\":\"rows[0][2]\",\"city\":\"rows[0][3]\",\"state\":\"rows[0][4]\",\"code\":\"rows[0][5]\",\"slug\":\"rows[0][6]\",\"description\":\"rows[0][7]\",\"image\":\"rows[0][8]\",\"homepage\":\"rows[0][9]\",\"street_address\":\"rows[0][10]\",\"postal_code\":\"rows[0][11]\",\"address_locality\":\"rows[0][12]\",\"telephone\":\"rows[0][13]\",\"fax_number\":\"rows[0][14]\",\"aliases\":\"rows[0][15]\",\"jurisdiction\":\"rows[0][16]\",\"level_of_appeal\":\"rows[0][17]\",\"created_date\":\"rows[0][18]\",\"updated_date\":\"rows[0][19]\",\"review_status\":\"rows[0][20]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Court Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("City", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("State", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Code", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Image", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Homepage", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Street Address", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Postal Code", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Address Locality", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Telephone", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Fax Number", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Aliases", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Jurisdiction", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Level of Appeal", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec())
				.build());

		// Raw mapper that keeps the response body, used for the "Raw Response" format.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

		// Adds zero or more extension mappers for this operation id. The sort that follows orders
		// all mappers by priority, and because List.sort is stable, mappers with equal priority
		// keep the order they were added in.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_courts_read"));

		// Ensure preferred mapper is first
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Gives the "Result Format" dialog its options from the shared MAPPERS list, so choices appear
	 * in priority order.
	 */
	private static final class CourtsReadNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Returns the live static list itself, so callers see the same sorted mappers that
			// getRequestParams picks from.
			return MAPPERS;
		}

	}

	/**
	 * Only checks that a format is set; a null or empty identifier fails with a settings error
	 * before any request is built.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Builds a fresh parameter set on each call from the current field values, so changes to id or
	 * resultFormat take effect on the next call.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();

		builder.setMethod("GET");
		builder.setPath("/api/courts/{id}/");
		// Carries the id value for the {id} placeholder in the path template set just above.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// GET sends no request body.
		builder.setBodyType(BodyType.NONE);
		// Expects JSON, which is the input the Jolt shift mapping above works on.
		builder.setResponseType("application/json");
		// Selects the mapper from the sorted list by the stored resultFormat identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}

}
