/*
 * Holds the file ID and result format for the download call and maps them onto a GET request with
 * one path param, no body and a JSON response type. Unlike the delete node, it defines no header
 * params. validate requires both values to be non-empty. getResponseMapper resolves resultFormat
 * against the single-entry MAPPERS array, which also feeds the dropdown choices.
 */
package com.bratavan.nodes.openai.v1.operation.downloadfile;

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

@SuppressWarnings("restriction")
class DownloadFileNodeParameters implements HttpRequestNodeParameters {
    /**
     * Only a raw-response mapper exists, so the Result Format dropdown has one entry and the
     * default below is that mapper's identifier.
     */
    private static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final class DownloadFileNodeParametersResponseMapperChoicesProvider
            extends
                NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    @Widget(title = "File Id", description = """
            The ID of the file to use for this request.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String fileId = null;

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DownloadFileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    @Override
    public ResponseMapper getResponseMapper() {
        // With a single mapper, this returns it whenever resultFormat equals its identifier. Any
        // other stored value makes orElseThrow raise NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The file ID is checked first, so a node missing both values reports only the file ID.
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
        // The name file_id must match the placeholder in the factory's path template.
        params.add(new Param("file_id", fileId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // A plain GET with no request body, so getJsonBody returns null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
