/*
 * Stores the single result-format option for the attributes node and maps it to a response mapper.
 * The format is saved and loaded under one key, validateSettings rejects null or empty values, and
 * getResponseMapper picks the matching entry from MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getattributes;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the Brevo API Get Attributes node.
 */
class GetAttributesNodeSettings {

    /**
     * A single mapper returning the response body; its identifier is both the default and the only
     * format that resolves.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // When the key is absent the literal "raw_response" is stored rather than the default
        // above, and getResponseMapper resolves it only if it equals MAPPERS[0].identifier().
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if ((this.resultFormat == null) || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * A format with no matching identifier, null included, makes orElseThrow raise
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormatValue = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormatValue)) //
                .findFirst() //
                .orElseThrow();
    }

}
