/*
 * Holds the identifier and result-format settings, reads and writes them under fixed keys, and
 * checks that both are non-empty. It also resolves the result-format string to a ResponseMapper
 * from MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.deletescheduledemailbyid;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteScheduledEmailByIdNodeSettings {

    private static final String IDENTIFIER_KEY = "identifier";
    /**
     * A null default means a fresh node fails validation until an identifier is entered.
     */
    private static final String IDENTIFIER_DEFAULT_VALUE = null;
    private String identifier = IDENTIFIER_DEFAULT_VALUE;


    /**
     * The only result-format choice; the dialog's combo box lists this array.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .build()
    };


    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(IDENTIFIER_KEY, identifier);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        identifier = settings.getString(IDENTIFIER_KEY, IDENTIFIER_DEFAULT_VALUE);
        // When the key is absent, the fallback is "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if (identifier == null || identifier.isEmpty()) {
            throw new InvalidSettingsException("Value for “Identifier” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String identifier() {
        return identifier;
    }

    void identifier(final String value) {
        identifier = value;
    }
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored string; orElseThrow raises
        // NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
