/*
 * Stores the single result-format setting of the status node and resolves it to one of the offered
 * response mappers, defaulting to the first.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getstatus;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetStatusNodeSettings {

    /**
     * The single entry supplies the default identifier below and is the only value
     * getResponseMapper can return.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing key yields the literal "raw_response" instead of the default above; resolving
        // it then needs a mapper with that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String resultFormat() { return resultFormat; }
    void resultFormat(String value) { this.resultFormat = value; }

    ResponseMapper getResponseMapper() {
        final String identifier = resultFormat();
        // Takes the first exact identifier match; if none matches, it throws
        // NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(identifier)).findFirst().orElseThrow();
    }

}
