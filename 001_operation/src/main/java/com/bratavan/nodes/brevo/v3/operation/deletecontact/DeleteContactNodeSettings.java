/*
 * Holds the node's two string settings, the contact identifier and the result format, and reads
 * and writes them under fixed keys in KNIME settings. Only the result format is validated.
 * getResponseMapper resolves it by identifier to one of the MAPPERS entries. The dialog and the
 * model each hold their own instance.
 */
package com.bratavan.nodes.brevo.v3.operation.deletecontact;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteContactNodeSettings {

    private static final String IDENTIFIER_KEY = "identifier";
    /**
     * A missing identifier key loads as null.
     */
    private static final String IDENTIFIER_DEFAULT_VALUE = null;
    private String identifier = IDENTIFIER_DEFAULT_VALUE;

    /**
     * Only one mapper is offered, and its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static fields initialize in source order, so MAPPERS must be declared above this line for
     * MAPPERS[0] to exist.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(IDENTIFIER_KEY, identifier);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        identifier = settings.getString(IDENTIFIER_KEY, IDENTIFIER_DEFAULT_VALUE);

        // When the key is absent, the fallback is the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String identifier() {
        return identifier;
    }

    void identifier(String value) {
        this.identifier = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * The search is linear over MAPPERS and returns the first mapper whose identifier equals the
     * stored format. A null or unmatched format leaves the stream empty, so orElseThrow throws
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
