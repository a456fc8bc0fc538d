/*
 * Holds the email and result format and saves and loads them under fixed keys. It checks that both
 * are non-empty and resolves the result format to an entry of MAPPERS by identifier. The dialog
 * and the model each keep their own instance.
 */
package com.bratavan.nodes.brevo.v3.operation.getcorporateuserpermission;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetCorporateUserPermissionNodeSettings {

    private static final String EMAIL_KEY = "email";

    /**
     * A new node starts without an email and fails validation until one is entered.
     */
    private static final String EMAIL_DEFAULT_VALUE = null;

    private String email;

    /**
     * The only mapper, so its identifier also serves as the default result format.
     */
    static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat;

    GetCorporateUserPermissionNodeSettings() {
            email = EMAIL_DEFAULT_VALUE;
            resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(EMAIL_KEY, email);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        email = settings.getString(EMAIL_KEY, EMAIL_DEFAULT_VALUE);
        // When the key is absent the fallback is the literal "raw_response", not
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings()
        throws InvalidSettingsException {
        // An empty string counts as missing, just like null.
        if ((email == null) || email.isEmpty()) {
            throw new InvalidSettingsException("Value for “Email” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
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

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals resultFormat; orElseThrow raises
        // NoSuchElementException when none matches, including when resultFormat is null.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
