/*
 * Holds the settings of the Show HN node: the chosen result format, the response mapper it
 * resolves to, and fixed request details. The only mapper offered returns the raw response. The
 * choices provider and getResponseMapper both read the same MAPPERS array, so the format shown in
 * the dialog and the mapper used at run time come from one list.
 */
package com.bratavan.nodes.hackernews.v0.operation.getshowstories;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeParameters;
import com.bratavan.nodes.hackernews.v0.NodeParametersUtils;
import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

class GetShowStoriesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores a mapper identifier rather than the mapper itself; its default is the identifier of
     * the first MAPPERS entry. MAPPERS is declared further down, but it is static and so is
     * initialised before any instance field initialiser runs.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetShowStoriesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Entry order matters, because the first entry supplies the default format.
     */
    private final static ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final class GetShowStoriesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. If none matches, for
        // example for a null or unrecognised identifier, orElseThrow raises
        // NoSuchElementException.
        return Arrays.stream(MAPPERS)
                     .filter(m -> m.identifier().equals(resultFormat))
                     .findFirst()
                     .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // A null or empty format is reported here as a settings error with a readable message,
        // instead of surfacing later as the exception from getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        // The endpoint is asked for JSON.
        return "application/json";
    }

    @Override
    public BodyType getBodyType() {
        // The request carries no body, so the body type is NONE and getJsonBody returns null.
        return HttpRequestNodeParameters.BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
