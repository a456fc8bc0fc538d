/*
 * Holds the dialog settings for the campaign message-ID request and turns them into request
 * parameters. validate() rejects an ID, revision or result format that is null or empty.
 * getRequestParams() then builds a GET with the ID as the path value and the revision as a header.
 * The static MAPPERS list supplies both the Result Format choices and the mapper chosen by that
 * format's identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getmessageidsforcampaign;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class GetMessageIdsForCampaignNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, so a new node has no ID; both the non-empty widget check and validate()
	 * require a value.
	 */
	@Widget(title = "Id", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The message ID</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@ChoicesProvider(GetMessageIdsForCampaignNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final class GetMessageIdsForCampaignNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * The dialog offers the formats in this list's order, and index 0 becomes the default format.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// TABLE column results
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
				.build());

		// raw response
		MAPPERS.add(new SimpleResponseMapper.Builder()
				.withBody()
					.build());

		// extensions
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_message_ids_for_campaign"));

		// List.sort is stable, so mappers with equal priority keep the order they were added in:
		// table, raw, then extensions.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));

	}

	@Override
	public void validate() throws InvalidSettingsException {
		// The checks run in field order, so only the first missing value is reported.
		if (this.id == null || this.id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/campaigns/{id}/relationships/campaign-messages");
		// The parameter name matches the {id} placeholder in the path set above.
		builder.addParam(new Param(ParamType.PATH, "id", this.id));

		builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Passes the saved Result Format identifier so that the matching entry in MAPPERS handles
		// the response.
		builder.pickResponseMapper(MAPPERS, this.resultFormat);

		return builder.build();
	}

}
