/*
 * Holds the sender id and the result-format identifier, writes them to and reads them from the
 * node settings, and resolves the identifier to one of the MAPPERS. The dialog and the model each
 * keep their own instance.
 */
package com.bratavan.nodes.brevo.v3.operation.getipsfromsender;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * props for the GetIpsFromSender node.
 *
 */
class GetIpsFromSenderNodeSettings {
    private static final String SENDER_ID_KEY = "senderId";
    static final Integer SENDER_ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the dialog spinner unbounded.
     */
    static final Integer SENDER_ID_MINIMUM_VALUE = null;
    static final Integer SENDER_ID_MAXIMUM_VALUE = null;

    private int senderId = SENDER_ID_DEFAULT_VALUE.intValue();

    /**
     * The single mapper offered, built with withBody; its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {//
            new SimpleResponseMapper.Builder().withBody().build()//
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(SENDER_ID_KEY, this.senderId);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.senderId = settings.getInt(SENDER_ID_KEY, SENDER_ID_DEFAULT_VALUE.intValue());
        // Missing keys fall back to a sender id of 0 and to the identifier "raw_response" rather
        // than RESULT_FORMAT_DEFAULT_VALUE.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; any int passes for the sender id, including 0 and
     * negatives.
     */
    void validateSettings() throws InvalidSettingsException {
        if ((this.resultFormat == null) || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int senderId() {
        return this.senderId;
    }

    void senderId(final int value) {
        this.senderId = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored format; orElseThrow raises
     * NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
