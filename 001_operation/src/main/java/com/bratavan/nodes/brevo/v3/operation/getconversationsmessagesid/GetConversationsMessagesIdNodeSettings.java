/*
 * Holds the message Id and the result format for the conversation-message request and persists
 * them under fixed keys. validateSettings requires both values to be non-empty. getResponseMapper
 * resolves the format to one entry of MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getconversationsmessagesid;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetConversationsMessagesIdNodeSettings {

    private static final String ID_KEY = "id";
    /**
     * Null until set, which validateSettings rejects.
     */
    private static final String ID_DEFAULT_VALUE = null;
    private String id = ID_DEFAULT_VALUE;

    /**
     * One mapper only; its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ID_KEY, this.id);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        // A missing key falls back to the literal raw_response rather than
        // MAPPERS[0].identifier().
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // The Id is checked first, so when both values are missing only the Id message is raised.
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String id() {
        return this.id;
    }

    void id(String id) {
        this.id = id;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * A null or unmatched format throws NoSuchElementException from orElseThrow.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
