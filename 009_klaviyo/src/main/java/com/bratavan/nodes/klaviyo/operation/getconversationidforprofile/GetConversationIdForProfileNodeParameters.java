/*
 * Holds the settings of the "get conversation id for profile" request: a required profile id, a
 * required revision header and a choice of result format. validate() rejects missing values.
 * getRequestParams() builds a GET request with a path and a header parameter and no body, then
 * picks the response mapper named by resultFormat. MAPPERS, built and sorted in a static block,
 * feeds both the dialog choices and that lookup.
 */
package com.bratavan.nodes.klaviyo.operation.getconversationidforprofile;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("restriction")
final class GetConversationIdForProfileNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Null until the user enters a value, so validate() fails on a new node. Whitespace-only input
	 * passes both checks.
	 */
	@Widget(title = "Id", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Stores a mapper identifier. The default is the identifier of the first mapper after the
	 * priority sort.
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
	@ChoicesProvider(GetConversationIdForProfileNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final class GetConversationIdForProfileNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Must be populated before any instance is created, because the resultFormat initializer reads
	 * element 0.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// Shifts data.type and data.id into cells 0 and 1 of a single row, matching the Type and
		// Id columns added in that order. For example, a body whose data holds type "conversation"
		// and id "x1" gives one row with Type "conversation" and Id "x1".
		MAPPERS.add(new TransformToTableMapper.Builder() //
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}}]")//
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
				.build());
		MAPPERS.add(new SimpleResponseMapper.Builder() //
			.withBody() //
				.build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_conversation_id_for_profile"));
		// After extension mappers for this operation id are appended, ordering by priority fixes
		// both the dialog order and the default format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Stops at the first missing value, checking id, then revision, then resultFormat.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * Fills the {id} path placeholder with the raw id value. It relies on validate() having
	 * passed.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		builder.setMethod("GET");
		builder.setPath("/api/profiles/{id}/relationships/conversation");
		builder.addParam(new Param(ParamType.PATH, "id", id));

		// This operation takes no query options, so the revision header is the only parameter
		// besides the path id.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));

		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Looks up, in the same sorted list the dialog showed, the mapper whose identifier equals
		// resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
