/*
 * Holds the settings for the conversation-item delete node and supplies them to the shared HTTP
 * request interface: two path parameters, no body and a JSON response. resultFormat picks an entry
 * of MAPPERS by identifier. The same array fills the dialog's choices through the nested provider.
 * The default mapper reads the id, object, metadata and created_at fields of the response into a
 * one-row table. The alternative returns the raw body and status.
 */
package com.bratavan.nodes.openai.v1.operation.deleteconversationitem;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for the node "Delete Conversation Item" (deleteConversationItem).
 */
@SuppressWarnings("restriction")
class DeleteConversationItemNodeParameters
    implements HttpRequestNodeParameters {

    /**
     * Null until filled in; both the not-empty widget check and validate reject null or empty.
     * Saved settings without this key load as null.
     */
    @Widget(title = "Conversation Id", description = """
            The ID of the conversation that contains the item.
            """)  
        @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
        @Migrate(loadDefaultIfAbsent = true)
    String conversationId = null;

    /**
     * Same rules as conversationId; it supplies the item_id path value.
     */
    @Widget(title = "Item Id", description = """
            The ID of the item to delete.
            """)  
        @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
        @Migrate(loadDefaultIfAbsent = true)
    String itemId = null;
    
    /**
     * Defaults to the structured table mapper, MAPPERS[0]. This instance initializer may read the
     * static array declared below, because statics are initialized when the class loads.
     */
    @Widget(title = "Result Format", description = """
            	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            	and columns.</p>
            	<ul>
            		<li><b>Id:</b> The unique ID of the conversation.</li>
            		<li><b>Object:</b> The object type, which is always <tt>conversation</tt>.</li>
            		<li><b>Metadata:</b> Set of 16 key-value pairs that can be attached to an object. This can be         useful for storing additional information about the object in a structured         format, and querying for objects via API or the dashboard.
            Keys are strings with a maximum length of 64 characters. Values are strings         with a maximum length of 512 characters.</li>
            		<li><b>Created At:</b> The time at which the conversation was created, measured in seconds since the Unix epoch.</li>
            	</ul>
            	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            	<ul>
            		<li><b>body:</b> Response body</li>
            		<li><b>status:</b> HTTP status code</li>
            	</ul>
            """)
        @ChoicesProvider(DeleteConversationItemNodeParametersResponseMapperChoicesProvider.class)
        @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();
    
    /**
     * Each shift target cell must sit at the index of its column in the addBodyColumn order. For
     * example, a body {"id":"a","object":"b","metadata":{},"created_at":1700} yields rows[0] =
     * ["a","b",{},1700], which fills Id, Object, Metadata and Created At. Created At is declared
     * as a long column, and Metadata is declared as a string column although the field may be an
     * object.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
	    new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"metadata\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Metadata", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };
    
    /**
     * Returns MAPPERS itself, so the dialog choices and the identifiers that getResponseMapper
     * accepts are the same set.
     */
    private static final class DeleteConversationItemNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    	@Override
    	public ResponseMapper[] getResponseMappers() {
    		return MAPPERS;
    	}
    }

    @Override
    public ResponseMapper getResponseMapper() {
    	// Finds the first mapper whose identifier equals resultFormat. A null or unknown value
    	// matches none, and orElseThrow then raises NoSuchElementException.
    	return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
    
    public void validate() throws InvalidSettingsException {
    	// Checks run in field order, and only the first failure is reported. An empty string fails
    	// the same as null.
    	if(conversationId == null || conversationId.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Conversation Id” is required.");
    	}
    	if(itemId == null || itemId.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Item Id” is required.");
    	}
    	if(resultFormat == null || resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
    }

    @Override
    public String getResponseType() {
        // Declares JSON, which the Jolt mapping of the default mapper reads.
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        final List<Param> params = new ArrayList<>();
        // Both names must equal the placeholders in the factory's path template.
        params.add(new Param("conversation_id", conversationId));
        params.add(new Param("item_id", itemId));
        return params;
    }

	@Override
	public BodyType getBodyType() {
		// The DELETE carries no payload, so getJsonBody returns null.
		return BodyType.NONE;
	}

	@Override
	public String getJsonBody() {
		return null;
	}
}
