/*
 * Holds the node's two settings: the numeric sender id and the identifier of the response mapper.
 * They are read and written under fixed keys in KNIME settings. The dialog and the model each keep
 * their own instance, and getResponseMapper resolves the stored identifier to an entry of MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesender;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteSenderNodeSettings {

    private static final String SENDER_ID_KEY = "senderId";
    static final Integer SENDER_ID_DEFAULT_VALUE = 0;
    /**
     * Both bounds go to the dialog's spinner model, where null means the id is unbounded.
     */
    static final Integer SENDER_ID_MINIMUM_VALUE = null;
    static final Integer SENDER_ID_MAXIMUM_VALUE = null;
    private int senderId = SENDER_ID_DEFAULT_VALUE;

    /**
     * Only one mapper is offered, and its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(SENDER_ID_KEY, senderId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back to defaults, so loading settings that lack these entries does not
        // throw.
        senderId = settings.getInt(SENDER_ID_KEY, SENDER_ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // The sender id is not checked here; only a null or empty result format is rejected.
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    int senderId() {
        return senderId;
    }

    void senderId(final int value) {
        senderId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * The lookup needs an exact identifier match; an identifier absent from MAPPERS makes
     * orElseThrow throw NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst().orElseThrow();
    }
}
