/*
 * Holds the node's four options as strings, along with their keys and defaults, and copies them to
 * and from NodeSettings. The dialog and the model each own a separate instance. validateSettings
 * checks only that each value is non-null and non-empty, not that it is in OPEN_AI_BETA_VALUES or
 * MAPPERS. getResponseMapper turns the stored result-format identifier back into a mapper object.
 */
package com.bratavan.nodes.openai.v1.operation.deletemessage;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteMessageNodeSettings {

    /**
     * These values also fill the dialog's combo, and the first entry is the default.
     */
    static final String[] OPEN_AI_BETA_VALUES = new String[]{"assistants=v2"};
    private static final String OPEN_AI_BETA_KEY = "openAIBeta";
    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;
    private static final String THREAD_ID_KEY = "threadId";
    /**
     * Both ids default to null, so a fresh node fails validation until they are entered.
     */
    private static final String THREAD_ID_DEFAULT_VALUE = null;
    private String threadId = THREAD_ID_DEFAULT_VALUE;
    private static final String MESSAGE_ID_KEY = "messageId";
    private static final String MESSAGE_ID_DEFAULT_VALUE = null;
    private String messageId = MESSAGE_ID_DEFAULT_VALUE;
    /**
     * One mapper that returns the response body; its identifier is both the default result format
     * and the stored value.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
        settings.addString(THREAD_ID_KEY, threadId);
        settings.addString(MESSAGE_ID_KEY, messageId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
        threadId = settings.getString(THREAD_ID_KEY, THREAD_ID_DEFAULT_VALUE);
        messageId = settings.getString(MESSAGE_ID_KEY, MESSAGE_ID_DEFAULT_VALUE);
        // When the key is absent, the literal "raw_response" is used, and getResponseMapper
        // resolves it only if some mapper in MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Each check tests presence only, and they run in field order, so the first missing field
        // is the one reported.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
        }
        if (messageId == null || messageId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Message Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String openAIBeta() {
        return openAIBeta;
    }

    void openAIBeta(String value) {
        openAIBeta = value;
    }

    String threadId() {
        return threadId;
    }

    void threadId(String value) {
        threadId = value;
    }

    String messageId() {
        return messageId;
    }

    void messageId(String value) {
        messageId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order and returns the first identifier match; orElseThrow raises
     * NoSuchElementException when nothing matches, which reaches configure, execute and the
     * dialog's load.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
