/*
 * Settings for the Retrieve Project Api Key node: two required IDs and a result format. The dialog
 * shows projectId, keyId and resultFormat. validate rejects missing values, getPathParams turns
 * the two IDs into named path parameters, and getResponseMapper finds the MAPPERS entry whose
 * identifier equals resultFormat. The request has no body and expects JSON.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveprojectapikey;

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
class RetrieveProjectApiKeyNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null by default, and also null when older settings lack the key because of
     * loadDefaultIfAbsent. That is why validate tests for null and not only for empty.
     */
    @Widget(title = "Project Id", description = """
            The ID of the project.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String projectId = null;

    /**
     * Handles null the same way as projectId. Both IDs must be set before the path can be filled.
     */
    @Widget(title = "Key Id", description = """
            The ID of the API key.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String keyId = null;

    /**
     * Defaults to MAPPERS[0], the structured table. MAPPERS is static, so it is already set when
     * this instance initialiser runs, even though it is declared later.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Object:</b> The object type, which is always <tt>organization.project.api_key</tt></li>
            	<li><b>Redacted Value:</b> The redacted value of the API key</li>
            	<li><b>Name:</b> The name of the API key</li>
            	<li><b>Created At:</b> The Unix timestamp (in seconds) of when the API key was created</li>
            	<li><b>Last Used At:</b> The Unix timestamp (in seconds) of when the API key was last used.</li>
            	<li><b>Id:</b> The identifier, which can be referenced in API endpoints</li>
            	<li><b>Owner:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RetrieveProjectApiKeyNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Gives the dialog the same array that getResponseMapper searches, so every identifier the
     * user can pick resolves to a mapper.
     */
    private static final class RetrieveProjectApiKeyNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The Jolt shift moves each JSON field to rows[0][i], and i must equal the position of the
     * matching addBodyColumn call. For example, "object" goes to rows[0][0], the first column, and
     * "owner" goes to rows[0][6], the seventh. Owner is a JSON cell, unlike the string and long
     * columns, so a nested value is kept whole. Both timestamps are long cells holding Unix
     * seconds.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"redacted_value\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\",\"last_used_at\":\"rows[0][4]\",\"id\":\"rows[0][5]\",\"owner\":\"rows[0][6]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Redacted Value", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Last Used At", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Owner", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. If nothing matches,
        // including when resultFormat is null, orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks the project ID, then the key ID, then the result format, and throws on the first that
     * is null or empty, so a dialog with several gaps reports only the first.
     */
    public void validate() throws InvalidSettingsException {
        if (projectId == null || projectId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id” is required.");
        }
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

    /**
     * The names "project_id" and "key_id" must match the placeholders in the factory's path
     * template. A new list is built on each call.
     */
    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("project_id", projectId));
        params.add(new Param("key_id", keyId));
        return params;
    }

    /**
     * This GET sends no body, which is why getJsonBody returns null.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }

}
