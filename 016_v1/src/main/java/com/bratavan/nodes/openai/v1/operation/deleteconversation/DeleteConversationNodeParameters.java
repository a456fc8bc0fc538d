/*
 * Holds the settings for the conversation delete node and maps them onto the shared HTTP request
 * interface: one path parameter, no body and a JSON response. The response is turned into a table
 * by whichever entry of MAPPERS has an identifier equal to resultFormat. The choice list in the
 * dialog comes from that same array. The default is the structured table, with a raw
 * body-and-status mapper as the alternative.
 */
package com.bratavan.nodes.openai.v1.operation.deleteconversation;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for the node "Delete Conversation" (deleteConversation).
 */
@SuppressWarnings("restriction")
class DeleteConversationNodeParameters
    implements HttpRequestNodeParameters {

    /**
     * Null until the user enters a value; the not-empty widget check and validate both reject it.
     * Missing keys in saved settings load as this default.
     */
    @Widget(title = "Conversation Id", description = """
            The ID of the conversation to delete.
            """)  
        @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
        @Migrate(loadDefaultIfAbsent = true)
    String conversationId = null;
    
    /**
     * Defaults to the identifier of MAPPERS[0], the structured table. This works although MAPPERS
     * is declared below, because static fields are set before any instance is created.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Object:</b> </li>
            	<li><b>Deleted:</b> </li>
            	<li><b>Id:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
        @ChoicesProvider(DeleteConversationNodeParametersResponseMapperChoicesProvider.class)
        @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();
    
    /**
     * The Jolt shift copies response fields into fixed cells of one row, and each index must line
     * up with the order of addBodyColumn. For example, a body
     * {"object":"a","deleted":true,"id":"b"} becomes rows[0] = ["a", true, "b"], filling Object,
     * Deleted and Id. A new field therefore needs both a shift entry and a column at the matching
     * index.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
	    new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"deleted\":\"rows[0][1]\",\"id\":\"rows[0][2]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };
    
    /**
     * Returns the same MAPPERS array, so the dialog lists exactly the formats that
     * getResponseMapper can resolve.
     */
    private static final class DeleteConversationNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    	@Override
    	public ResponseMapper[] getResponseMappers() {
    		return MAPPERS;
    	}
    }

    @Override
    public ResponseMapper getResponseMapper() {
    	// Looks up the mapper by identifier. An unmatched or null resultFormat makes orElseThrow
    	// raise NoSuchElementException.
    	return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
    
    public void validate() throws InvalidSettingsException {
    	// Null and empty are treated alike, and the ID is checked before the format, so that
    	// message wins when both are missing.
    	if(conversationId == null || conversationId.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Conversation Id” is required.");
    	}
    	if(resultFormat == null || resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
    }

    @Override
    public String getResponseType() {
        // Declares JSON, which the Jolt transform of the structured mapper works on.
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        final List<Param> params = new ArrayList<>();
        // The name must equal the placeholder in the factory's path template.
        params.add(new Param("conversation_id", conversationId));
        return params;
    }

	@Override
	public BodyType getBodyType() {
		// No request body is sent, so getJsonBody returns null.
		return BodyType.NONE;
	}

	@Override
	public String getJsonBody() {
		return null;
	}
}
