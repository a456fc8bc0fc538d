/*
 * Holds the node's three string options and moves them to and from the framework's settings store:
 * the OpenAI-Beta header value, the thread id and the result format identifier. The dialog and the
 * model each own an instance. The format is kept as a mapper identifier and resolved back into a
 * ResponseMapper from MAPPERS on demand.
 */
package com.bratavan.nodes.openai.v1.operation.getthread;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetThreadNodeSettings {

    /**
     * The dialog offers exactly these header values, and the first one is the default.
     */
    static final String[] OPEN_AI_BETA_VALUES = {
            "assistants=v2"
    };
    private static final String OPEN_AI_BETA_KEY = "openAIBeta";
    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

    private static final String THREAD_ID_KEY = "threadId";
    /**
     * There is no default id, so a fresh node fails validateSettings until an id is entered.
     */
    private static final String THREAD_ID_DEFAULT_VALUE = null;
    private String threadId = THREAD_ID_DEFAULT_VALUE;

    /**
     * One mapper is offered, built to keep the response body; its identifier is the default result
     * format.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
        settings.addString(THREAD_ID_KEY, threadId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
        threadId = settings.getString(THREAD_ID_KEY, THREAD_ID_DEFAULT_VALUE);
        // Missing keys fall back to the defaults, except result format, which falls back to the
        // literal "raw_response". getResponseMapper then finds a mapper only if one has that
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Checks run in field order and the first null or empty value throws, so only one problem
        // is reported at a time.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }

        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    String openAIBeta() {
        return openAIBeta;
    }

    void openAIBeta(final String value) {
        this.openAIBeta = value;
    }

    String threadId() {
        return threadId;
    }

    void threadId(final String value) {
        this.threadId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Searches MAPPERS by identifier; orElseThrow raises NoSuchElementException when no mapper
     * matches, for example after loading an identifier that is not in the array.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

}
