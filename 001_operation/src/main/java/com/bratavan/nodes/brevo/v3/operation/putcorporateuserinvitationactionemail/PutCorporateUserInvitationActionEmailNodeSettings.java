/*
 * Holds the node's three string options: invitation action, email and result format identifier. It
 * saves and loads them under fixed keys and checks that none is empty. The result format
 * identifier is turned back into a ResponseMapper by matching it against MAPPERS. The dialog and
 * the model each own a separate instance.
 */
package com.bratavan.nodes.brevo.v3.operation.putcorporateuserinvitationactionemail;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class PutCorporateUserInvitationActionEmailNodeSettings {

    /**
     * The first entry is both the default action and the first item in the dialog combo.
     */
    static final String[] ACTION_VALUES = new String[] { "resend", "cancel" };

    private static final String ACTION_KEY = "action";
    private static final String ACTION_DEFAULT_VALUE = ACTION_VALUES[0];
    private String action = ACTION_DEFAULT_VALUE;

    private static final String EMAIL_KEY = "email";
    /**
     * Email has no default, so validation fails until the user enters one.
     */
    private static final String EMAIL_DEFAULT_VALUE = null;
    private String email = EMAIL_DEFAULT_VALUE;

    /**
     * This is the only mapper offered; its identifier is the default result format and the value
     * getResponseMapper matches.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ACTION_KEY, action);
        settings.addString(EMAIL_KEY, email);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back to defaults instead of throwing.
        action = settings.getString(ACTION_KEY, ACTION_DEFAULT_VALUE);
        email = settings.getString(EMAIL_KEY, EMAIL_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in order and the first empty value is reported. For example, if both action
     * and email are empty, only the "Action" message appears.
     */
    void validateSettings() throws InvalidSettingsException {
        if (action == null || action.isEmpty()) {
            throw new InvalidSettingsException("Value for “Action” is required.");
        }
        if (email == null || email.isEmpty()) {
            throw new InvalidSettingsException("Value for “Email” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String action() {
        return action;
    }

    void action(final String value) {
        action = value;
    }

    String email() {
        return email;
    }

    void email(final String value) {
        email = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {

        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored string. If none matches,
        // including when the string is null, orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
