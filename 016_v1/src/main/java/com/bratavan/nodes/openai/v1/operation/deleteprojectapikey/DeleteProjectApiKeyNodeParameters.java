/*
 * Holds the settings for deleting an API key from a project: two required identifiers and a result
 * format. HttpRequestNodeModel reads the path values, body type and response mapper from this
 * class. The chosen format is kept as an identifier string and resolved against the static
 * MAPPERS. validate rejects a missing identifier or format.
 */
package com.bratavan.nodes.openai.v1.operation.deleteprojectapikey;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("restriction")
class DeleteProjectApiKeyNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null by default so a new node fails validation until the project is named.
     */
    @Widget(title = "Project Id", description = """
            The ID of the project.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String projectId = null;

    /**
     * Also null by default; together with projectId it fills the second path placeholder.
     */
    @Widget(title = "Key Id", description = """
            The ID of the API key.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String keyId = null;

    /**
     * Defaults to the Structured Table mapper at MAPPERS[0]; the static array is initialized
     * before any instance field, so this reference is already set when an instance is created.
     */
    @ChoicesProvider(DeleteProjectApiKeyNodeParametersResponseMapperChoicesProvider.class)
    @Widget(title = "Result Format", description = """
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
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt spec puts "object", "id" and "deleted" into columns 0, 1 and 2, the same order in
     * which the columns are added. For example, {"object":"x","id":"k1","deleted":false} becomes
     * the row ["x", "k1", false]. The second mapper returns the raw body and status.
     */
    private static final ResponseMapper[] MAPPERS = { //
            new TransformToTableMapper.Builder() //
                    .useJoltMapping("""
                            [{"operation":"shift","spec":{"object":"rows[0][0]","id":"rows[0][1]","deleted":"rows[0][2]"}}]""")
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * Limits the Result Format choices to this class's MAPPERS, so any identifier chosen in the
     * dialog can be found again.
     */
    private static final class DeleteProjectApiKeyNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Returns the mapper whose identifier equals resultFormat; a null or unknown value finds
     * nothing, and orElseThrow then throws NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst()
                .orElseThrow();
    }

    /**
     * Checks projectId, then keyId, then resultFormat, and stops at the first failure;
     * whitespace-only values are not rejected.
     */
    public void validate() throws InvalidSettingsException {
        if (this.projectId == null || this.projectId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id” is required.");
        }
        if (this.keyId == null || this.keyId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Key Id” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * The order of the list follows the path, and the names "project_id" and "key_id" match the
     * placeholders in the factory's path template.
     */
    @Override
    public List<Param> getPathParams() {
        var params = new ArrayList<Param>();
        params.add(new Param("project_id", projectId));
        params.add(new Param("key_id", keyId));
        return params;
    }

    /**
     * There is no request body, which is why getJsonBody returns null.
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
