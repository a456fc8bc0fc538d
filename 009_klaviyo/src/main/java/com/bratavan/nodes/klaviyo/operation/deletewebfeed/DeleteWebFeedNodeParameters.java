/*
 * Holds the dialog settings for the delete-web-feed request and converts them into request
 * parameters. A web feed ID, a revision header value and a result format are entered by the user,
 * and validate() rejects any of them that is null or empty. getRequestParams() builds a bodiless
 * DELETE on the path template, with the ID as a path parameter and the revision as a header. A
 * class-wide list of response mappers supplies the default format, the dialog choices and the
 * mapper used for the request.
 */
package com.bratavan.nodes.klaviyo.operation.deletewebfeed;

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

final class DeleteWebFeedNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, so a fresh node fails validate() until an ID is entered; the dialog widget
	 * also rejects empty text.
	 */
	@Widget(title = "Id", description = "The ID of the web feed\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

    /**
     * MAPPERS is static and filled during class initialisation, before this instance initialiser
     * runs, even though it is declared below. The default becomes the identifier of the
     * highest-priority mapper. The list always holds the simple mapper, so get(0) is never called
     * on an empty list.
     */
    @Widget(title = "Result Format", description = """
	    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	    <ul>
	    	<li><b>status:</b> HTTP status code</li>
	    </ul>
	    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteWebFeedNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * The simple mapper is always present, extension mappers registered for this operation
     * identifier are appended, and the list is sorted by priority. Because the sort is stable,
     * mappers with equal priority keep their insertion order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
    	MAPPERS.add(new SimpleResponseMapper.Builder().build());
    	MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_web_feed"));
    	MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    
    /**
     * Gives the dialog the same MAPPERS list that getRequestParams() selects from, so the offered
     * identifiers and the selectable ones match.
     */
    private final static class DeleteWebFeedNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

    	@Override
    	public List<ResponseMapper> getResponseMappers() {
    		return MAPPERS;
    	}
    	
    }

	/**
	 * Checks Id, Revision and Result Format in that order and throws on the first one missing; if
	 * Id and Revision are both empty, only the Id message appears.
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

	/**
	 * The PATH parameter is named id to match the {id} placeholder. The mapper is picked from
	 * MAPPERS by the stored resultFormat identifier.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("DELETE");
		builder.setPath("/api/web-feeds/{id}");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));        
		builder.setBodyType(BodyType.NONE);
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
