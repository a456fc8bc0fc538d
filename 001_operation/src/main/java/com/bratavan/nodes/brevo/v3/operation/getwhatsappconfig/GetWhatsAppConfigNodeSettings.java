/*
 * Holds the node's one setting, the result format, stored as the identifier of a ResponseMapper.
 * It saves and loads the value under the key resultFormat and resolves it back to a mapper by
 * matching identifiers.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsappconfig;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetWhatsAppConfigNodeSettings {

    /**
     * This is the only mapper on offer and it maps the response body; its identifier is the
     * default format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat;

    GetWhatsAppConfigNodeSettings() {
        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }


    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing key falls back to "raw_response", not to RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings()
            throws InvalidSettingsException {
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the setting. A value that matches none
        // makes orElseThrow throw NoSuchElementException, which reaches both configure and
        // execute.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
