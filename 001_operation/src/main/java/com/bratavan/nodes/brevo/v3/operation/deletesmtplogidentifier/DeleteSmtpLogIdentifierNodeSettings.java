/*
 * Holds the identifier and result-format strings, persists them under fixed keys, requires both to
 * be non-empty, and resolves the format to one of MAPPERS. The dialog and the model each keep
 * their own instance and exchange values only through NodeSettings.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesmtplogidentifier;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteSmtpLogIdentifierNodeSettings {

    private static final String IDENTIFIER_KEY = "identifier";
    private static final String IDENTIFIER_DEFAULT_VALUE = null;
    private String identifier = IDENTIFIER_DEFAULT_VALUE;

    /**
     * This is the only mapper, and its identifier is the default result format; the dialog's combo
     * lists these same instances.
     */
    static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(IDENTIFIER_KEY, identifier);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        identifier = settings.getString(IDENTIFIER_KEY, IDENTIFIER_DEFAULT_VALUE);
        // When a key is missing, the identifier falls back to null, which validateSettings
        // rejects, and the format falls back to "raw_response".
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Null and empty strings are treated alike; whitespace-only text passes.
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
        this.identifier = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored format. orElseThrow raises
        // NoSuchElementException when no mapper matches, and a null format fails in equals only if
        // a mapper's identifier is null.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
