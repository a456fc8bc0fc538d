/*
 * Holds the settings for the Me Cases List node and turns them into a GET to /api/me/cases/ with a
 * JSON response type. Limit and offset each sit behind a checkbox that both shows the number field
 * and decides whether the value is sent as a query parameter. The response can be reshaped into
 * typed columns by a Jolt-based table mapper, returned as a plain body, or handled by extension
 * mappers for the operation id. All three kinds go into one priority-sorted list that backs both
 * the dialog choices and the request-time lookup.
 */
package com.bratavan.nodes.openlegaldata.de.operation.mecaseslist;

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
import org.knime.core.data.time.localdate.LocalDateCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

final class MeCasesListNodeParameters implements HttpRequestNodeParameters {
	
	/**
	 * Drives the visibility of the limit field through LimitEnabledRef and gates whether limit is
	 * sent at all. With loadDefaultIfAbsent, settings saved without this key load as false.
	 */
	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	private static final class LimitEnabledRef implements BooleanReference {
	}
	
	/**
	 * Shown only while limitEnabled is true. The default 0 is sent only when the box is ticked,
	 * and then it goes out as limit=0.
	 */
	@Widget(title = "Limit", description = """
			Anzahl der pro Seite zurückzugebenden Ergebnisse.
			""")
	@NumberInputWidget
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	int limit = 0;
	
	@Widget(title = "Set Offset", description = "Enable to set the optional field <b>Offset</b>")
	@ValueReference(OffsetEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean offsetEnabled = false;

	private static final class OffsetEnabledRef implements BooleanReference {
	}
	
	/**
	 * Follows the same pattern as limit: the field is visible, and the value is sent, only while
	 * offsetEnabled is true.
	 */
	@Widget(title = "Offset", description = """
			Der initiale Index, von dem die Ergebnisse zurückgegeben werden sollen.
			""")
	@NumberInputWidget
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
	int offset = 0;
	
	/**
	 * Defaults to the identifier of the mapper that sorts first by priority. On equal priorities
	 * that is the structured table mapper, because it is added first and the sort is stable.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Id:</b> </li>
				<li><b>Slug:</b> </li>
				<li><b>Court:</b> </li>
				<li><b>File Number:</b> File number as defined by court</li>
				<li><b>Date:</b> Publication date as in source</li>
				<li><b>Created Date:</b> Entry is created at this date time</li>
				<li><b>Updated Date:</b> Date time of last change</li>
				<li><b>Type:</b> Type of decision (Urteil, Beschluss, ...)</li>
				<li><b>Ecli:</b> European Case Law Identifier</li>
				<li><b>Content:</b> Case full-text formatted in Legal HTML</li>
				<li><b>Source Url:</b> Identifier of source object (URL for web pages, file names or IDs for corpora)</li>
				<li><b>Review Status:</b> Review status for case visibility</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(MeCasesListNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
			// The Jolt shift walks each element of results. The #2 index numbers the matched
			// elements, so the second result's file_number lands in rows[1][3]. Positions 0 to 11
			// line up with the order of the addBodyColumn calls below, so adding, dropping or
			// reordering a field means editing both places. Court is typed as a JSON cell, so
			// whatever value sits under court is kept in one cell.
			MAPPERS.add(new TransformToTableMapper.Builder()
					.useJoltMapping("""
							[{"operation":"shift","spec":{"results":{"*":{"id":"rows[#2][0]","slug":"rows[#2][1]","court":"rows[#2][2]","file_number":"rows[#2][3]","date":"rows[#2][4]","created_date":"rows[#2][5]","updated_date":"rows[#2][6]","type":"rows[#2][7]","ecli":"rows[#2][8]","content":"rows[#2][9]","source_url":"rows[#2][10]","review_status":"rows[#2][11]"}}}}]""")
					.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Court", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("File Number", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Date", LocalDateCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Ecli", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Content", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Source Url", StringCell.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.TYPE).createSpec())
					.build());
			
			// Offered as a second choice that returns the response body without reshaping.
			MAPPERS.add(new SimpleResponseMapper.Builder()
					.withBody()
					.build());
			
			MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_me_cases_list"));
			
			// Sorts ascending by priority; the stable sort keeps insertion order on ties, and
			// index 0 afterwards becomes the default format.
			MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}
	
	private static final class MeCasesListNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Returns the shared list itself, so the choices always match the mappers used in
			// getRequestParams.
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Checks only that a value is present; an identifier that no mapper carries is not
		// rejected here.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/me/cases/");
		// Each paging value is added only when its box is ticked. An unticked field therefore
		// sends no query parameter, even though its int still holds 0.
		if (limitEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "limit", limit));
		}
		if (offsetEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "offset", offset));
		}
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		// The selected identifier is resolved against the same sorted list that the dialog
		// offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
