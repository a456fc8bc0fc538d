package com.bratavan.nodes.openai.v1.operation.listmodels;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Holds the only persisted option, the result format, stored as the identifier of an entry in
 * MAPPERS.
 */
class ListModelsNodeSettings {

    /**
     * Exactly one mapper, which exposes the response body. Its identifier is the default format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new SimpleResponseMapper.Builder().withBody().build()};


    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves the node's settings to the given NodeSettings object.
     *
     * @param settings The NodeSettings object where the node's settings will be saved.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads the node's settings from the given NodeSettings object.
     *
     * @param settings The NodeSettings object from which the node's settings will be loaded.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {

        // Settings saved without this key still load and take the fallback identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates the node's settings.
     *
     * @throws InvalidSettingsException when the result format is missing.
     */
    void validateSettings() throws InvalidSettingsException {

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // The first mapper whose identifier equals the stored value wins. If none matches, this
        // throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
