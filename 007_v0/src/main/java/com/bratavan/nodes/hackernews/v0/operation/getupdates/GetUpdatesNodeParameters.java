/*
 * Holds the settings of the Get Updates node and offers two result formats: a structured table
 * with Items and Profiles columns, which is the default, and the raw response. The choices
 * provider and getResponseMapper read the same MAPPERS array, so the identifier in resultFormat is
 * resolved against exactly the list the dialog offers.
 */
package com.bratavan.nodes.hackernews.v0.operation.getupdates;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeParameters;
import com.bratavan.nodes.hackernews.v0.NodeParametersUtils;
import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;
import com.bratavan.nodes.hackernews.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

class GetUpdatesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to the identifier of MAPPERS[0], the structured table mapper. MAPPERS is static, so
     * it is initialised before this instance field even though it is declared later.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Items:</b> </li>
        \t<li><b>Profiles:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetUpdatesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Order matters: the first entry is the default format. The Jolt shift copies the JSON value
     * under "items" to row 0, column 0 and the value under "profiles" to row 0, column 1. These
     * indices pair with the order of the addBodyColumn calls, first Items and then Profiles. For
     * example, {"items":[8,9],"profiles":["x"]} gives one row with [8,9] under Items and ["x"]
     * under Profiles, both stored as JSON cells.
     */
    private final static ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"items\":\"rows[0][0]\",\"profiles\":\"rows[0][1]\"}}]")
        .addBodyColumn(
            new DataColumnSpecCreator("Items", JSONCellFactory.TYPE).createSpec()
        )
        .addBodyColumn(
            new DataColumnSpecCreator("Profiles", JSONCellFactory.TYPE).createSpec()
        )
        .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final class GetUpdatesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Picks the first mapper whose identifier equals resultFormat. If nothing matches, for
        // example a null or unknown identifier, orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
                     .filter(m -> m.identifier().equals(resultFormat))
                     .findFirst()
                     .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Reports a null or empty format as a settings error with a readable message, instead of
        // leaving it to the lookup failure in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        // The endpoint is asked for a JSON response, which the Jolt mapping above then reshapes.
        return "application/json";
    }

    @Override
    public BodyType getBodyType() {
        // The request has no body, so the body type is NONE and getJsonBody returns null.
        return HttpRequestNodeParameters.BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
