/*
 * Holds the four values the node needs (beta header value, thread id, message id and result-format
 * identifier) and persists each as a string under a fixed key. The dialog and the model each own
 * an instance. Save writes every field, load reads each one with a fallback, and validateSettings
 * requires all four to be non-null and non-empty. The result format is kept as an identifier and
 * is resolved to a ResponseMapper from MAPPERS only when getResponseMapper is called.
 */
package com.bratavan.nodes.openai.v1.operation.getmessage;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetMessageNodeSettings {

    // Global Configuration Settings
    static final String[] OPEN_AI_BETA_VALUES = new String[]{
        "assistants=v2"
    };
    private static final String OPEN_AI_BETA_KEY = "openAIBeta";
    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

    // Node Configuration Settings
    private static final String THREAD_ID_KEY = "threadId";
    /**
     * The ids start null, so fresh settings fail validation until the user enters them.
     */
    private static final String THREAD_ID_DEFAULT_VALUE = null;
    private String threadId = THREAD_ID_DEFAULT_VALUE;
    private static final String MESSAGE_ID_KEY = "messageId";
    private static final String MESSAGE_ID_DEFAULT_VALUE = null;
    private String messageId = MESSAGE_ID_DEFAULT_VALUE;
    /**
     * Only one mapper is defined; its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {

        settings.addString(OPEN_AI_BETA_KEY, this.openAIBeta);
        settings.addString(THREAD_ID_KEY, this.threadId);
        settings.addString(MESSAGE_ID_KEY, this.messageId);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {

        // getString with a default returns that default when the key is absent.
        this.openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
        this.threadId = settings.getString(THREAD_ID_KEY, THREAD_ID_DEFAULT_VALUE);
        this.messageId = settings.getString(MESSAGE_ID_KEY, MESSAGE_ID_DEFAULT_VALUE);
        // If the key is absent, resultFormat becomes raw_response, and getResponseMapper then
        // succeeds only if a mapper in MAPPERS has that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

        // Null and empty are treated alike; the checks run in field order, so the first missing
        // field is the one reported.
        if (this.openAIBeta == null || this.openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (this.threadId == null || this.threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
        }
        if (this.messageId == null || this.messageId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Message Id” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String openAIBeta() {
        return this.openAIBeta;
    }

    void openAIBeta(String value) {
        this.openAIBeta = value;
    }

    String threadId() {
        return this.threadId;
    }

    void threadId(String value) {
        this.threadId = value;
    }

    String messageId() {
        return this.messageId;
    }

    void messageId(String value) {
        this.messageId = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        // A linear search for an exact, case-sensitive identifier match; orElseThrow throws
        // NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
