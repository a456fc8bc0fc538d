/*
 * Holds the four string settings of the cancel-run operation: beta header, thread id, run id and
 * result format. Each setting has a storage key and a default. saveSettingsTo and loadSettingsFrom
 * copy all four to and from KNIME NodeSettings. validateSettings requires all four to be
 * non-empty. getResponseMapper maps the stored result-format identifier back to an entry in
 * MAPPERS. The dialog and the node model each hold their own instance, which the dialog and model
 * fill through the same keys.
 */
package com.bratavan.nodes.openai.v1.operation.cancelrun;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the "Cancel a run that is `in_progress`." operation
 */
class CancelRunNodeSettings {

    /*
     * OPEN AI BETA ENUM PROPERTY
     */

    static final String[] OPEN_AI_BETA_VALUES = new String[] {
        "assistants=v2"
    };
    private static final String OPEN_AI_BETA_KEY = "openAIBeta";
    /**
     * The default is the first listed value, so a fresh node already has a valid beta header.
     */
    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

    /*
     * THREAD ID PROPERTY
     */

    private static final String THREAD_ID_KEY = "threadId";
    /**
     * Both ids start as null, so an unconfigured node fails validateSettings until a user enters
     * them.
     */
    private static final String THREAD_ID_DEFAULT_VALUE = null;
    private String threadId = THREAD_ID_DEFAULT_VALUE;

    /*
     * RUN ID PROPERTY
     */

    private static final String RUN_ID_KEY = "runId";
    private static final String RUN_ID_DEFAULT_VALUE = null;
    private String runId = RUN_ID_DEFAULT_VALUE;

    /*
     * RESULT FORMAT ENUM PROPERTY
     */

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The stored result format is a mapper identifier rather than the mapper itself, which keeps
     * the setting a plain string.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
        settings.addString(THREAD_ID_KEY, threadId);
        settings.addString(RUN_ID_KEY, runId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // getString with a default returns that default when the key is absent, so settings from
        // before a key existed still load.
        openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
        threadId = settings.getString(THREAD_ID_KEY, THREAD_ID_DEFAULT_VALUE);
        runId = settings.getString(RUN_ID_KEY, RUN_ID_DEFAULT_VALUE);
        // When the key is absent the fallback is the literal "raw_response", and getResponseMapper
        // then succeeds only if some mapper in MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in a fixed order and the first failure is reported; for example, an empty
     * thread id and a null run id report only “Thread Id”.
     */
    void validateSettings() throws InvalidSettingsException {
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
        }
        if (runId == null || runId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Run Id” is required.");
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

    String runId() {
        return runId;
    }

    void runId(final String value) {
        this.runId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored one; if none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
