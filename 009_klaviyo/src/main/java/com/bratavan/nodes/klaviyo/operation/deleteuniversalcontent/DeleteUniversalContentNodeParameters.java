/*
 * Holds the dialog settings for the delete-universal-content request and turns them into request
 * parameters. The user supplies a content ID, a revision header value and a result format.
 * validate() rejects any of these that is null or empty. getRequestParams() then builds a bodiless
 * DELETE on the path template, with the ID as a path parameter and the revision as a header. One
 * class-wide list of response mappers feeds the field default, the dialog choices and the mapper
 * picked at request time.
 */
package com.bratavan.nodes.klaviyo.operation.deleteuniversalcontent;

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

final class DeleteUniversalContentNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, so a newly added node fails validate() until an ID is entered; the dialog
	 * widget separately rejects empty text.
	 */
	@Widget(title = "Id", description = "The ID of the template universal content\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

    /**
     * MAPPERS is declared further down, but it is static and filled when the class initialises,
     * before any instance field initialiser runs. The default is therefore the identifier of
     * whichever mapper sorts first by priority. The list always contains the simple mapper, so
     * get(0) never meets an empty list.
     */
    @Widget(title = "Result Format", description = """
	    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	    <ul>
	    	<li><b>status:</b> HTTP status code</li>
	    </ul>
	    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteUniversalContentNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * The simple mapper is always added first and extension mappers registered for this operation
     * identifier are appended. The whole list is then sorted by priority, and because List.sort is
     * stable, mappers with equal priority keep their insertion order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
    	MAPPERS.add(new SimpleResponseMapper.Builder().build());
    	MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_universal_content"));
    	MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    
    /**
     * Hands the same MAPPERS list to the dialog, so the identifiers offered there match those
     * getRequestParams() later selects from.
     */
    private final static class DeleteUniversalContentNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

    	@Override
    	public List<ResponseMapper> getResponseMappers() {
    		return MAPPERS;
    	}
    	
    }

	/**
	 * Checks Id, then Revision, then Result Format, and throws on the first one missing. For
	 * example, with both Id and Revision empty, only the Id message is reported.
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
	 * The PATH parameter is named id to match the {id} placeholder in the template. The response
	 * mapper is chosen from MAPPERS using the stored resultFormat identifier.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("DELETE");
		builder.setPath("/api/template-universal-content/{id}");
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));        
		builder.setBodyType(BodyType.NONE);
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
