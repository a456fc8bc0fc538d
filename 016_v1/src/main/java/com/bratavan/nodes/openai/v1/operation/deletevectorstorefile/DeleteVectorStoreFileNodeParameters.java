/*
 * Holds the user settings for the delete-vector-store-file call and turns them into the parts of
 * an HTTP request: two path params, one OpenAI-Beta header, no body and a JSON response type.
 * validate rejects a null or empty value in any of the four settings. getResponseMapper picks one
 * of two mappers by matching resultFormat against each mapper's identifier. The same MAPPERS array
 * feeds both the Result Format choices and that lookup, so every offered choice can be found
 * again.
 */
package com.bratavan.nodes.openai.v1.operation.deletevectorstorefile;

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
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class DeleteVectorStoreFileNodeParameters
        implements
            HttpRequestNodeParameters {
    /**
     * The first entry is also the default for openAIBeta, so this array must stay non-empty.
     */
    private static final String[] OPEN_AI_BETA_VALUES = {"assistants=v2"};

    /**
     * Order matters: index 0, the structured table, is the default result format. The Jolt shift
     * writes the response's id, deleted and object fields to row 0, columns 0, 1 and 2. Those
     * positions line up with the three body columns added below in the same order. For example, a
     * body {"id":"f1","deleted":true,"object":"x"} maps to one row with Id f1, Deleted true and
     * Object x.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
                    [{"operation":"shift","spec":{"id":"rows[0][0]","deleted":"rows[0][1]","object":"rows[0][2]"}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    /**
     * Offers the fixed beta values as dialog choices and ignores the context argument.
     */
    private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(OPEN_AI_BETA_VALUES);
        }

    }

    /**
     * Hands MAPPERS to the shared choices provider, so the dropdown lists exactly the mappers that
     * getResponseMapper searches.
     */
    private static final class DeleteVectorStoreFileNodeParametersResponseMapperChoicesProvider
            extends
                NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    @Widget(title = "OpenAI Beta", description = """
            Calls to the Assistants API require that you pass a beta HTTP header.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
    String openAIBeta = OPEN_AI_BETA_VALUES[0];

    @Widget(title = "Vector Store Id", description = """
            The ID of the vector store that the file belongs to.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String vectorStoreId = null;

    @Widget(title = "File Id", description = """
            The ID of the file to delete.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String fileId = null;

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Id:</b> </li>
            	<li><b>Deleted:</b> </li>
            	<li><b>Object:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteVectorStoreFileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    @Override
    public ResponseMapper getResponseMapper() {
        // Linear search by identifier. If the stored value matches no mapper in MAPPERS,
        // orElseThrow raises NoSuchElementException instead of falling back to a default.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run in field order and stop at the first failure, so only one missing value
        // is reported at a time.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (vectorStoreId == null || vectorStoreId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
        }
        if (fileId == null || fileId.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Id” is required.");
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
        // Each name must match a brace placeholder in the factory's path template.
        params.add(new Param("vector_store_id", vectorStoreId));
        params.add(new Param("file_id", fileId));
        return params;
    }

    @Override
    public List<Param> getHeaderParams() {
        var params = new ArrayList<Param>();
        // The header name is fixed here; its value comes from the beta choice above.
        params.add(new Param("OpenAI-Beta", openAIBeta));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // This request sends no body, which is why getJsonBody returns null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
