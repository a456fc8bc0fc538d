/*
 * Holds the modify-run node's five string settings (beta header value, thread id, run id, JSON
 * body and result format identifier) together with their storage keys and defaults. The dialog and
 * the model each keep their own instance and exchange values through saveSettingsTo and
 * loadSettingsFrom. validateSettings requires every value to be non-empty and the body to pass the
 * JSON schema check. The result format is stored as an identifier and resolved to a ResponseMapper
 * only when needed, through getResponseMapper.
 */
package com.bratavan.nodes.openai.v1.operation.modifyrun;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the Run node.
 * Modifies a run.
 *
 */
class ModifyRunNodeSettings {

    /**
     * Choices for the beta combo box; the first entry is the default.
     */
    static final String[] OPEN_AI_BETA_VALUES = {"assistants=v2"};

    private static final String OPEN_AI_BETA_KEY = "openAIBeta";

    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];

    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;


    private static final String THREAD_ID_KEY = "threadId";

    /**
     * The ids have no default, so fresh settings fail validation until the user enters both.
     */
    private static final String THREAD_ID_DEFAULT_VALUE = null;

    private String threadId = THREAD_ID_DEFAULT_VALUE;


    private static final String RUN_ID_KEY = "runId";

    private static final String RUN_ID_DEFAULT_VALUE = null;

    private String runId = RUN_ID_DEFAULT_VALUE;


    private static final String BODY_KEY = "body";

    /**
     * The default body is read once from the body_example.json resource next to this class when
     * the class loads.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", ModifyRunNodeSettings.class);

    /**
     * Schema resource name passed to Utils.validateJsonBySchema for the body check.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;


    /**
     * The single mapper available. The dialog lists this array, and getResponseMapper searches it
     * by identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * Saves current parameter settings into a NodeSettingsWO.
     *
     * @param settings to save to.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
        settings.addString(THREAD_ID_KEY, threadId);
        settings.addString(RUN_ID_KEY, runId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Load parameters from NodeSettingsRO.
     *
     * @param settings to load from.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each missing key falls back to a default, so settings saved without a key still load.
        openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
        threadId = settings.getString(THREAD_ID_KEY, THREAD_ID_DEFAULT_VALUE);
        runId = settings.getString(RUN_ID_KEY, RUN_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validate the current parameters.
     *
     * @throws InvalidSettingsException if the settings are invalid.
     */
    void validateSettings() throws InvalidSettingsException {
        // Checks run in order and the first failure throws; an empty string counts as missing.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }

        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
        }

        if (runId == null || runId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Run Id” is required.");
        }

        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }

        // The schema check runs only after the body is known to be non-empty.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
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
    
    String body() {
        return body;
    }

    void body(final String value) {
        this.body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }



    /**
     * Searches MAPPERS linearly for the stored identifier and returns the first match. orElseThrow
     * throws NoSuchElementException when no mapper matches, and neither configure nor execute
     * catches it.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
}
