/*
 * Holds the settings for listing the segments attached to a tag and converts them into an HTTP
 * request description. validate enforces that the tag id, revision and result format are present.
 * getRequestParams then describes a GET on the tag's segment relationships and chooses a response
 * mapper by the stored format. The static MAPPERS list is built and sorted once per class load. It
 * is shared by the dialog's choices provider, the default format and the request builder, so all
 * three see one ordering.
 */
package com.bratavan.nodes.klaviyo.operation.getsegmentidsfortag;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * Node parameters for Get Segment Ids for Tag.
 */
final class GetSegmentIdsForTagNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Null by default, so validate fails on a fresh node until a tag id is given;
	 * loadDefaultIfAbsent loads that null when older settings lack the key.
	 */
	@Widget(title = "Id", description = """
			The Tag ID
			""")
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String id = null;

	/**
	 * Goes out as the revision header; its non-empty default satisfies validate as long as it is
	 * left in place.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String revision = "2026-07-15";

	/**
	 * Initially the identifier of whichever mapper sorts first by priority. An extension mapper
	 * with a lower priority would become the default instead of the table.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The IDs of all segments that are associated with the Tag</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetSegmentIdsForTagNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Returns the shared MAPPERS list, so the dialog offers exactly the mappers that
	 * getRequestParams later searches.
	 */
	private final static class GetSegmentIdsForTagNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift maps each entry of the response's data array to one row, using the
		// entry's index (#2) as the row number, with type in column 0 and id in column 1. For
		// example, data [{type:segment,id:X}] yields rows [[segment,X]], filling the Type and Id
		// columns declared next in that order.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.build());
		// Raw-response option that keeps the response body.
		MAPPERS.add(new SimpleResponseMapper.Builder()
				.withBody()
				.build());
		// select result formats from extension api
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_segment_ids_for_tag"));
		// Ascending by priority with a stable sort, so ties keep the order they were added in;
		// index 0 after this sort supplies the default format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Runs the checks in field order and stops at the first null or empty value, so only that
	 * field's message is shown.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		// Only describes the request; sending and mapping happen wherever the returned parameters
		// are used.
		final HttpRequestParams.Builder httpRequestBuilder = new HttpRequestParams.Builder();
		httpRequestBuilder.setMethod("GET");
		httpRequestBuilder.setPath("/api/tags/{id}/relationships/segments");
		// The parameter name id pairs with the {id} placeholder in the path.
		httpRequestBuilder.addParam(new Param(ParamType.PATH, "id", id));
		httpRequestBuilder.addParam(new Param(ParamType.HEADER, "revision", revision));
		// A GET sends no payload, hence BodyType.NONE.
		httpRequestBuilder.setBodyType(BodyType.NONE);
		httpRequestBuilder.setResponseType("application/vnd.api+json");
		// Picks from the same sorted list the dialog offered, keyed by the stored result format.
		httpRequestBuilder.pickResponseMapper(MAPPERS, resultFormat);
		return httpRequestBuilder.build();
	}
}
