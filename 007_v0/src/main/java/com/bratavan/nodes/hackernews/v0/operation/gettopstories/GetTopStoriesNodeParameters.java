/*
 * Holds the settings of the top stories node: which result format is chosen, which response mapper
 * that selects, and fixed request details. Only the raw response mapper is offered. The dialog's
 * choices provider and getResponseMapper share the MAPPERS array, so a stored identifier is always
 * checked against the list the user could pick from.
 */
package com.bratavan.nodes.hackernews.v0.operation.gettopstories;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeParameters;
import com.bratavan.nodes.hackernews.v0.NodeParametersUtils;
import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

class GetTopStoriesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Keeps the identifier of the chosen mapper; by default it is the first MAPPERS entry's
     * identifier. This works even though MAPPERS is declared later, because static fields are
     * initialised before any instance initialiser runs.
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
    @ChoicesProvider(GetTopStoriesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The first entry is the default format, so reordering this array changes the default.
     */
    private final static ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final class GetTopStoriesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Looks up the first mapper whose identifier equals resultFormat. A null or unknown
        // identifier matches nothing, and orElseThrow then throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
                     .filter(m -> m.identifier().equals(resultFormat))
                     .findFirst()
                     .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Turns a missing format into a settings error with a clear message, rather than the
        // lookup failure getResponseMapper would raise.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        // JSON is the response type requested from the endpoint.
        return "application/json";
    }

    @Override
    public BodyType getBodyType() {
        // No request body is sent, so the type is NONE and getJsonBody returns null.
        return HttpRequestNodeParameters.BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
