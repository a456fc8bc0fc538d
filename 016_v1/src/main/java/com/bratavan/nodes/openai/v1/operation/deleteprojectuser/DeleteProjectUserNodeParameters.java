/*
 * Holds the dialog settings for the project-user delete node and supplies them to the shared
 * request code. The project and user IDs fill the URL path. The result format identifier selects a
 * mapper from MAPPERS, either a parsed one-row table or the raw reply. The dropdown's choices
 * provider and getResponseMapper read the same array, so every offered choice can be looked up.
 */
package com.bratavan.nodes.openai.v1.operation.deleteprojectuser;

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

class DeleteProjectUserNodeParameters implements HttpRequestNodeParameters { // NOSONAR

    /**
     * Defaults to null, and settings saved without this key load that default, so an unset ID only
     * surfaces when validate runs.
     */
    @Widget(title = "Project Id", description = """
            The ID of the project.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String projectId = null;

    @Widget(title = "User Id", description = """
            The ID of the user.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String userId = null;

	/**
	 * The default is MAPPERS[0], the structured table. Static fields are initialized before
	 * instances, so reading MAPPERS here works even though it is declared below.
	 */
	@Widget(
	    title = "Result Format", 
	    description = """
	        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
	        and columns.</p>
	        <ul>
	        \t<li><b>Object:</b> </li>
	        \t<li><b>Id:</b> </li>
	        \t<li><b>Deleted:</b> </li>
	        </ul>
	        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	        <ul>
	        \t<li><b>body:</b> Response body</li>
	        \t<li><b>status:</b> HTTP status code</li>
	        </ul>
	        """
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(DeleteProjectUserNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();
    
    /**
     * Entry 0 doubles as the default format. The Jolt shift places object, id and deleted at row
     * 0, columns 0 to 2, in the order the columns are added. For example, a reply of object "x",
     * id "y" and deleted false yields the row x, y, false.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    	new TransformToTableMapper.Builder()
    		.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"deleted\":\"rows[0][2]\"}}]")
    		.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
    		.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
    		.addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
    		.build(),
    	new SimpleResponseMapper.Builder()
        	.withBody()
        	.build()
    };
    
    /**
     * Returns the same MAPPERS array to the Result Format dropdown.
     */
    private static final class DeleteProjectUserNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    	@Override
    	public ResponseMapper[] getResponseMappers() {
    		return MAPPERS;
    	}
    }
    
    @Override
	public ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat. An unknown stored value
		// makes orElseThrow raise NoSuchElementException rather than return null.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst().orElseThrow();
	}

    @Override
    public void validate() throws InvalidSettingsException {
        // Stops at the first missing value, so only one message shows at a time. The checks reject
        // null or empty strings but accept blanks.
        if (this.projectId == null || this.projectId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id” is required.");
        }
        if (this.userId == null || this.userId.isEmpty()) {
            throw new InvalidSettingsException("Value for “User Id” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        // Builds a new list on every call, ordered project then user.
        var params = new ArrayList<Param>();
        params.add(new Param("project_id", this.projectId));
        params.add(new Param("user_id", this.userId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        // Null pairs with the NONE body type above.
        return null;
    }
}
