/*
 * Supplies the request settings for fetching a container file's content: two required ids sent as
 * path parameters, no request body, and one response mapper. Unlike the metadata node, MAPPERS
 * holds a single SimpleResponseMapper built without withBody. As a result, the Result Format
 * choice has exactly one option and the table carries only the status described in the widget
 * text.
 */
package com.bratavan.nodes.openai.v1.operation.retrievecontainerfilecontent;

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

class RetrieveContainerFileContentNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Container Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String containerId = null;

    @Widget(title = "File Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String fileId = null;

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = RetrieveContainerFileContentNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final class RetrieveContainerFileContentNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Built without withBody, which matches the description listing only the status column.
     * Because there is a single entry, the choices provider offers one format.
     */
    private static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
            .build()
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Uses the same lookup as the metadata node and throws NoSuchElementException when
        // resultFormat matches no mapper identifier.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }


    /**
     * Rejects null and empty values alike, and the first missing field in declaration order
     * decides the message.
     */
    public void validate() throws InvalidSettingsException {
        if (containerId == null || containerId.isEmpty()) throw new InvalidSettingsException("Value for “Container Id” is required.");
        if (fileId == null || fileId.isEmpty()) throw new InvalidSettingsException("Value for “File Id” is required.");
        if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    @Override
    public String getResponseType() {
        return "";
    }

    @Override
    public List<Param> getPathParams() {
        // The Param names must match the placeholders in the factory's path template.
        final var params = new ArrayList<Param>();
        params.add(new Param("container_id", containerId));
        params.add(new Param("file_id", fileId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // There is no body for this GET, so getJsonBody returns null accordingly.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
