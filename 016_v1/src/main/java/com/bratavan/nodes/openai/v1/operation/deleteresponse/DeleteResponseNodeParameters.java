/*
 * Holds the settings for the delete-response node: a required response id and a result format that
 * picks one of the mappers in MAPPERS. getPathParams supplies the id for the {response_id}
 * placeholder in the factory's path template. The request has no body. validate rejects empty
 * settings before execution, and getResponseMapper resolves the chosen format by identifier from
 * the same array that feeds the dropdown.
 */
package com.bratavan.nodes.openai.v1.operation.deleteresponse;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("unused")
class DeleteResponseNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to null. With loadDefaultIfAbsent, saved settings that lack this key leave it null,
     * so validate reports it as missing.
     */
    @Widget(
            title = "Response Id",
            description = """
                    The ID of the response to delete.
                    """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String responseId = null;

    /**
     * MAPPERS is declared further down but is static, so it is initialised at class load before
     * any instance field reads MAPPERS[0].
     */
    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteResponseNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Exposes the same MAPPERS array to the dropdown, so every offered identifier is one that
     * getResponseMapper can find.
     */
    private static final class DeleteResponseNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Only one mapper exists here, built without withBody(). The format description accordingly
     * lists only the status column.
     */
    private static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
        .build()
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Linear search by identifier. If resultFormat matches none, for example a stale saved
        // value, orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Fields are checked in dialog order, so only the first missing value is reported.
        if (responseId == null || responseId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Response Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "";
    }

    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        // The name must equal the placeholder in "/responses/{response_id}" given to buildExecute,
        // or the id is not put into the path.
        params.add(new Param("response_id", responseId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // NONE together with the null JSON body below means the DELETE request carries no payload.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
