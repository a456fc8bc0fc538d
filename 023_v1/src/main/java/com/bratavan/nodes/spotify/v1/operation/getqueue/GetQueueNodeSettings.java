/*
 * Holds the queue node's single setting, the result format, and resolves it to one of two response
 * mappers. The first mapper's identifier is the constructor default, while loadSettingsFrom falls
 * back to raw_response when the key is absent.
 */
package com.bratavan.nodes.spotify.v1.operation.getqueue;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetQueueNodeSettings {

    /**
     * Index 0 is the default. The Jolt shift puts currently_playing in column 0 of row 0, declared
     * as a string cell, and the queue array in column 1 as JSON, giving a one-row table. The
     * second entry is a simple mapper built withBody().
     */
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"currently_playing\":\"rows[0][0]\",\"queue\":\"rows[0][1]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Currently Playing", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Queue", JSONCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static initialisation runs top to bottom, so MAPPERS must stay declared above this line.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat;

    GetQueueNodeSettings() {
        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing key yields the literal raw_response rather than the constructor default.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Rejects only null or empty values. A non-empty unknown identifier passes here and fails
     * later in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Matches identifiers exactly over MAPPERS, and orElseThrow raises NoSuchElementException when
     * none matches.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
