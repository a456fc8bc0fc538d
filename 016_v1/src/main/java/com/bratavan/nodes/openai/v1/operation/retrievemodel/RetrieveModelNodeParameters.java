/*
 * Settings for the model retrieval node: a model ID placed in the request path, and a result
 * format that chooses how the JSON reply becomes a table. The request has no body and expects
 * JSON. MAPPERS supplies both the dialog's format choices and the mapper returned for execution,
 * and its first entry is the default.
 */
package com.bratavan.nodes.openai.v1.operation.retrievemodel;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class RetrieveModelNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null by default, and also when the stored settings omit it, since loadDefaultIfAbsent loads
     * this value. validate turns that null into a settings error.
     */
    @Widget(title = "Model",
            description = """
                The ID of the model to use for this request
                """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String model = null;

    /**
     * Defaults to MAPPERS[0], the structured table. Its shift spec puts id, created, object and
     * owned_by into rows[0][0] through rows[0][3]. So owned_by lands in slot 3 under the Owned By
     * column, and created goes into a long column.
     */
    @Widget(title = "Result Format",
            description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                	<li><b>Id:</b> The model identifier, which can be referenced in the API endpoints.</li>
                	<li><b>Created:</b> The Unix timestamp (in seconds) when the model was created.</li>
                	<li><b>Object:</b> The object type, which is always &quot;model&quot;.</li>
                	<li><b>Owned By:</b> The organization that owns the model.</li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                	<li><b>body:</b> Response body</li>
                	<li><b>status:</b> HTTP status code</li>
                </ul>
                """)
    @ChoicesProvider(RetrieveModelNodeParameters.ResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Returns the same MAPPERS array that getResponseMapper searches, so the choices and the
     * lookup share one list.
     */
    private static final class ResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /** Available mappings. The first one is the default. */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"created\":\"rows[0][1]\",\"object\":\"rows[0][2]\",\"owned_by\":\"rows[0][3]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created", LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Owned By", StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Searches the mappers in order by identifier. A resultFormat that matches no entry makes
     * orElseThrow raise NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * Rejects only null or empty strings, so a whitespace model ID still reaches the request.
     */
    public void validate() throws InvalidSettingsException {
        if (model == null || model.isEmpty())
            throw new InvalidSettingsException("Value for “Model” is required.");
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Each call returns a new list holding one Param named model, which matches the {model} path
     * placeholder in the factory.
     */
    @Override
    public List<Param> getPathParams() {
        var params = new ArrayList<Param>();
        params.add(new Param("model", model));
        return params;
    }

    /**
     * A GET carries no payload, so the body type is NONE and getJsonBody returns null.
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
