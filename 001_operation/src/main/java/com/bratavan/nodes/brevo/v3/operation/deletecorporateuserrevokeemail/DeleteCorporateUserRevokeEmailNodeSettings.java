/*
 * Holds the node's two settings, the email and a result-format identifier, and saves and loads
 * them under the keys "email" and "resultFormat". validateSettings requires both to be non-empty.
 * getResponseMapper resolves the stored identifier to an entry of MAPPERS, the same list the
 * dialog offers.
 */
package com.bratavan.nodes.brevo.v3.operation.deletecorporateuserrevokeemail;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the "DeleteCorporateUserRevokeEmail" node.
 */
class DeleteCorporateUserRevokeEmailNodeSettings {
    private static final String EMAIL_KEY = "email";
    private static final String EMAIL_DEFAULT_VALUE = null;
    private String email = EMAIL_DEFAULT_VALUE;

    /**
     * With one mapper listed, the default format is that mapper's identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(EMAIL_KEY, email);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing key yields null, which validateSettings then rejects.
        email = settings.getString(EMAIL_KEY, EMAIL_DEFAULT_VALUE);
        // When the key is absent, the format falls back to the literal "raw_response", which
        // getResponseMapper must then find among the MAPPERS identifiers.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if (email == null || email.isEmpty()) {
            throw new InvalidSettingsException("Value for “Email” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String email() {
        return email;
    }

    void email(String value) {
        email = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored format; orElseThrow raises
     * NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
