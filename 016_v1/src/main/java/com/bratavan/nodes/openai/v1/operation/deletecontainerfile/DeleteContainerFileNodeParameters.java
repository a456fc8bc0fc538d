/*
 * Holds the dialog settings for the container-file delete node and turns them into what the shared
 * HTTP request code asks for: two path parameters, no body and a response mapper. The Result
 * Format string is matched against the identifiers in MAPPERS. The same array feeds the dialog's
 * choice list through the nested provider. validate rejects a null or empty value in any of the
 * three settings.
 */
package com.bratavan.nodes.openai.v1.operation.deletecontainerfile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for the node "Delete Container File" (deleteContainerFile).
 */
@SuppressWarnings("restriction")
class DeleteContainerFileNodeParameters
    implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a new node has no ID until the user enters one; both the not-empty widget
     * check and validate reject it. loadDefaultIfAbsent lets saved settings without this key load
     * as null.
     */
    @Widget(title = "Container Id", description = "\n")
        @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
        @Migrate(loadDefaultIfAbsent = true)
    String containerId = null;

    /**
     * Same rules as containerId; it supplies the file_id path value.
     */
    @Widget(title = "File Id", description = "\n")
        @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
        @Migrate(loadDefaultIfAbsent = true)
    String fileId = null;
    
    /**
     * Defaults to the first mapper's identifier. This instance initializer may read MAPPERS even
     * though it is declared below, because static fields are set when the class loads, before any
     * instance exists.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
        @ChoicesProvider(DeleteContainerFileNodeParametersResponseMapperChoicesProvider.class)
        @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();
    
    /**
     * Holds a single mapper built without withBody, in line with the dialog text that lists only
     * the status column.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
	    new SimpleResponseMapper.Builder()
            .build(),
    };
    
    /**
     * Returns the same MAPPERS array, so the choices offered in the dialog and the formats
     * getResponseMapper can resolve are one set.
     */
    private static final class DeleteContainerFileNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    	@Override
    	public ResponseMapper[] getResponseMappers() {
    		return MAPPERS;
    	}
    }

    @Override
    public ResponseMapper getResponseMapper() {
    	// Returns the first mapper whose identifier equals resultFormat. If nothing matches, for
    	// example a null or unknown saved value, orElseThrow raises NoSuchElementException.
    	return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
    
    public void validate() throws InvalidSettingsException {
    	// Checks run in field order, so only the first missing value is reported, and an empty
    	// string counts as missing just like null.
    	if(containerId == null || containerId.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Container Id” is required.");
    	}
    	if(fileId == null || fileId.isEmpty()) {
    		throw new InvalidSettingsException("Value for “File Id” is required.");
    	}
    	if(resultFormat == null || resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
    }

    @Override
    public String getResponseType() {
        // No response type is declared for this operation, unlike the JSON type the conversation
        // delete nodes return.
        return "";
    }

    @Override
    public List<Param> getPathParams() {
        final List<Param> params = new ArrayList<>();
        // The names must equal the placeholders in the factory's path template.
        params.add(new Param("container_id", containerId));
        params.add(new Param("file_id", fileId));
        return params;
    }

	@Override
	public BodyType getBodyType() {
		// This request carries no payload, so getJsonBody returns null.
		return BodyType.NONE;
	}

	@Override
	public String getJsonBody() {
		return null;
	}
}
