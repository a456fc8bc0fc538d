/*
 * Holds the dialog settings for the single-admin-key GET node and turns them into request pieces:
 * one path parameter, no body, and a JSON response type. The result format string selects one of
 * two response mappers in MAPPERS, either a Jolt-shaped structured table or the raw body.
 * getResponseMapper resolves the chosen format by its identifier, and validate rejects a missing
 * key id or format.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeysget;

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
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class AdminApiKeysGetNodeParameters implements HttpRequestNodeParameters {
	
	/**
	 * Starts as null, so a fresh node fails validate until the user enters an ID. The text widget
	 * also flags an empty entry in the dialog.
	 */
	@Widget(title = "Key Id",
	        description = """
	        	The ID of the API key.
	        	""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String keyId = null;

	/**
	 * Stores a mapper identifier, not an index. The default is the first mapper's identifier,
	 * which is the structured table.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Object:</b> The object type, which is always <tt>organization.admin_api_key</tt></li>
				<li><b>Id:</b> The identifier, which can be referenced in API endpoints</li>
				<li><b>Name:</b> The name of the API key</li>
				<li><b>Redacted Value:</b> The redacted value of the API key</li>
				<li><b>Value:</b> The value of the API key. Only shown on create.</li>
				<li><b>Created At:</b> The Unix timestamp (in seconds) of when the API key was created</li>
				<li><b>Last Used At:</b> The Unix timestamp (in seconds) of when the API key was last used</li>
				<li><b>Owner:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(AdminApiKeysGetNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

    /**
     * Feeds the Result Format choices from the same MAPPERS array that getResponseMapper searches,
     * so every offered choice can be resolved.
     */
    private static final class AdminApiKeysGetNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return AdminApiKeysGetNodeParameters.MAPPERS;
        }
    }

    /**
     * Order matters, because index 0 is the default format. The Jolt shift writes each top-level
     * response key to a fixed cell of row 0, and that cell index is the position of the matching
     * addBodyColumn call. For example, created_at goes to rows[0][5], the sixth column, Created
     * At, typed as a long. owner goes to index 7, the last column, stored as JSON.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { 
        new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"redacted_value\":\"rows[0][3]\",\"value\":\"rows[0][4]\",\"created_at\":\"rows[0][5]\",\"last_used_at\":\"rows[0][6]\",\"owner\":\"rows[0][7]\"}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Redacted Value", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Value", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Last Used At", LongCell.LongCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Owner", JSONCellFactory.TYPE).createSpec()) //
                .build(), //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. If none matches, such as
        // for null or an unknown stored value, orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and the empty string are rejected. Key Id is checked first, so when both
        // values are missing the message names Key Id.
        if (keyId == null || keyId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Key Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
	public String getResponseType() {
		return "application/json";
	}

	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<Param>();
        // The name must be key_id to match the {key_id} placeholder in the path that the factory
        // passes to buildExecute.
        params.add(new Param("key_id", keyId));
		return params;
	}

	@Override
	public BodyType getBodyType() {
		// The GET request carries no body, so getJsonBody returns null to match.
		return BodyType.NONE;
	}

	@Override
	public String getJsonBody() {
		return null;
	}

}
