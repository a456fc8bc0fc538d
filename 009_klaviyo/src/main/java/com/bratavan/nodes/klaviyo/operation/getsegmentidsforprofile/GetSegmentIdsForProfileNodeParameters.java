/*
 * Holds the dialog settings for reading the segments a profile belongs to and turns them into an
 * HTTP request description. validate rejects missing values. getRequestParams then builds a GET
 * with the id in the path and the revision as a header, and selects a response mapper from the
 * static MAPPERS list by the chosen result format. MAPPERS is filled and sorted once at class
 * load. The dialog choices, the default format and the mapper lookup therefore all use the same
 * ordered list.
 */
package com.bratavan.nodes.klaviyo.operation.getsegmentidsforprofile;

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
 * Node parameters for Get Segment Ids for Profile.
 */
final class GetSegmentIdsForProfileNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, so a new node fails validate until an id is entered; loadDefaultIfAbsent
	 * lets settings saved without this key load with that null.
	 */
	@Widget(title = "Id", description = "\n")
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String id = null;

	/**
	 * Sent as the revision request header; it has a non-empty default, so it passes validate
	 * unless cleared.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String revision = "2026-07-15";

	/**
	 * Defaults to the identifier of the first mapper after sorting by priority. This is not
	 * necessarily the structured table, since extension mappers may have a lower priority.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetSegmentIdsForProfileNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Supplies the dialog choices from the same static list that getRequestParams passes to
	 * pickResponseMapper.
	 */
	private final static class GetSegmentIdsForProfileNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift takes each element of the top-level data array and writes its type to
		// column 0 and its id to column 1 of the row at that element's index (#2). For example,
		// data [{type:segment,id:A},{type:segment,id:B}] becomes rows [[segment,A],[segment,B]],
		// which lines up with the Type and Id columns added in that order.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.build());
		// Raw-response option, built to include the response body.
		MAPPERS.add(new SimpleResponseMapper.Builder()
				.withBody()
				.build());
		// select result formats from extension api
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_segment_ids_for_profile"));
		// Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
		// their insertion order, and the mapper left at index 0 becomes the default result format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Checks id, then revision, then result format, and throws on the first one that is null or
	 * empty, so only one message is reported per call.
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
		// Assembles the request description; nothing is sent here, the caller gets the built
		// parameters.
		final HttpRequestParams.Builder httpRequestBuilder = new HttpRequestParams.Builder();
		httpRequestBuilder.setMethod("GET");
		httpRequestBuilder.setPath("/api/profiles/{id}/relationships/segments");
		// Named id to match the {id} placeholder in the path template above.
		httpRequestBuilder.addParam(new Param(ParamType.PATH, "id", id));
		httpRequestBuilder.addParam(new Param(ParamType.HEADER, "revision", revision));
		// A GET carries no body, so no body type is set beyond NONE.
		httpRequestBuilder.setBodyType(BodyType.NONE);
		httpRequestBuilder.setResponseType("application/vnd.api+json");
		// Resolves the mapper against the same sorted list the dialog offered.
		httpRequestBuilder.pickResponseMapper(MAPPERS, resultFormat);
		return httpRequestBuilder.build();
	}
}
