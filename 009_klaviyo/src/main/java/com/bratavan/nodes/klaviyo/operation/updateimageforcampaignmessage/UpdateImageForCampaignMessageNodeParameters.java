/*
 * Holds the settings for setting a campaign message's image and builds the matching PATCH request.
 * After validate confirms that id, revision and result format are present, getRequestParams fills
 * the {id} path slot and adds the revision header and JSON body. It then picks a response mapper
 * from the static MAPPERS list, whose first sorted entry also gives the default Result Format.
 */
package com.bratavan.nodes.klaviyo.operation.updateimageforcampaignmessage;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class UpdateImageForCampaignMessageNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Required and inserted into the campaign message path. validate rejects null or empty values.
	 */
	@Widget( //
			title = "Id", //
			description = """

""" //
	)
	@Migrate( //
			loadDefaultIfAbsent = true //
	)
	@TextInputWidget( //
			minLengthValidation = IsNotEmptyValidation.class //
	)
	String id = null;

	@Widget( //
			title = "Revision", //
			description = """
API endpoint revision (format: YYYY-MM-DD[.suffix])
""" //
	)
	@Migrate( //
			loadDefaultIfAbsent = true //
	)
	@TextInputWidget( //
			minLengthValidation = IsNotEmptyValidation.class //
	)
	String revision = "2026-07-15"; // Default: 2026-07-15

	@Widget( //
			title = "Body", //
			description = """

""" //
	)
	@Migrate( //
			loadDefaultIfAbsent = true //
	)
	@TextInputWidget( //
			minLengthValidation = IsNotEmptyValidation.class //
	)
	String body = null;

	/**
	 * Defaults to the identifier of the first MAPPERS entry after sorting by priority.
	 */
	@Widget( //
			title = "Result Format", //
			description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>status:</b> HTTP status code</li>
</ul>
""" //
	)
	@Migration( // 
			NodeParametersUtils.ResponseMapperMigration.class //
	)
	@ChoicesProvider(UpdateImageForCampaignMessageNodeParametersResponseMapperChoicesProvider.class) //
	String resultFormat = MAPPERS.get(0).identifier();

	private static final class UpdateImageForCampaignMessageNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
		
	}
	
	/**
	 * Filled once in the static block before any instance exists, then shared by the choices
	 * provider, the default and getRequestParams.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	
	static {
		// The only built-in mapper. Its builder has no withBody call, which matches the
		// description listing only the status column.
		MAPPERS.add( //
			new SimpleResponseMapper.Builder() //
				.build() //
		);
		
		// Appends mappers contributed for this operation id; with none, the raw mapper stays the
		// single choice.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_image_for_campaign_message"));
		
		// Sorting by ascending priority makes index 0, and so the default, independent of the
		// order in which mappers were added.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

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

	/**
	 * Unlike the image update request, this sets no query parameters or response type; only the
	 * path, header and body are passed.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("PATCH");
		builder.setPath("/api/campaign-messages/{id}/relationships/image");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);
		builder.pickResponseMapper(MAPPERS, resultFormat);
		
		return builder.build();
	}

}
