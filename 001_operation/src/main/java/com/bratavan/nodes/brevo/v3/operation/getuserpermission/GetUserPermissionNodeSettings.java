/*
 * Holds the two options of the user permission node, the email for the URL path and the result
 * format, and saves, loads and checks them under fixed keys. The dialog and the model each keep
 * their own instance, linked only through the saved settings.
 */
package com.bratavan.nodes.brevo.v3.operation.getuserpermission;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetUserPermissionNodeSettings {

    private static final String EMAIL_KEY = "email";

    private static final String EMAIL_DEFAULT_VALUE = null;

    private String email = EMAIL_DEFAULT_VALUE;

    /**
     * A single mapper option, so its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new SimpleResponseMapper.Builder().withBody().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(EMAIL_KEY, email);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        email = settings.getString(EMAIL_KEY, EMAIL_DEFAULT_VALUE);
        // A missing key yields "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Email is checked first, so when both values are missing only the email message is reported.
     */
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
     * A format that matches no mapper, including null, makes orElseThrow raise
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
