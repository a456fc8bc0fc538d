package com.bratavan.nodes.openai.v1.operation.deletethread;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This is just a container for the node settings.
 */
class DeleteThreadNodeSettings {

    /**
     * The first entry is the default and the only choice the dialog offers.
     */
    static final String[] OPEN_AI_BETA_VALUES = new String[] { "assistants=v2" };

    private static final String OPEN_AI_BETA_KEY = "openAIBeta";

    private static final String OPEN_AI_BETA_DEFAULT_VALUE = DeleteThreadNodeSettings.OPEN_AI_BETA_VALUES[0];

    private String openAIBeta = DeleteThreadNodeSettings.OPEN_AI_BETA_DEFAULT_VALUE;

    private static final String THREAD_ID_KEY = "threadId";

    /**
     * There is no default id, so a new node fails validation until a thread id is entered.
     */
    private static final String THREAD_ID_DEFAULT_VALUE = null;

    private String threadId = DeleteThreadNodeSettings.THREAD_ID_DEFAULT_VALUE;

    /**
     * The dialog lists these mappers. The stored setting is only the chosen mapper's identifier,
     * and the first mapper is the default.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = DeleteThreadNodeSettings.MAPPERS[0].identifier();
    private String resultFormat = DeleteThreadNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes the settings to the given {@link NodeSettingsWO}.
     *
     * @param settings The settings to write to.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(DeleteThreadNodeSettings.OPEN_AI_BETA_KEY, this.openAIBeta);
        settings.addString(DeleteThreadNodeSettings.THREAD_ID_KEY, this.threadId);
        settings.addString(DeleteThreadNodeSettings.RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Reads the settings from the given {@link NodeSettingsRO}.
     *
     * @param settings The settings to read from.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys take defaults, so settings saved without a key still load.
        this.openAIBeta = settings.getString(DeleteThreadNodeSettings.OPEN_AI_BETA_KEY, DeleteThreadNodeSettings.OPEN_AI_BETA_DEFAULT_VALUE);
        this.threadId = settings.getString(DeleteThreadNodeSettings.THREAD_ID_KEY, DeleteThreadNodeSettings.THREAD_ID_DEFAULT_VALUE);
        // When the key is absent the format becomes "raw_response", not the first mapper's
        // identifier. getResponseMapper only succeeds if some mapper has that identifier.
        this.resultFormat = settings.getString(DeleteThreadNodeSettings.RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks if the settings are valid.
     *
     * @throws InvalidSettingsException If the settings are not valid.
     */
    void validateSettings() throws InvalidSettingsException {
        // Only presence is checked. Null or empty fails, but any non-empty string passes,
        // including a result format that matches no mapper.
        if (this.openAIBeta == null || this.openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (this.threadId == null || this.threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * @return the parameter "OpenAI Beta".
     */
    String openAIBeta() {
        return this.openAIBeta;
    }

    /**
     * Sets the parameter "OpenAI Beta".
     *
     * @param value The value.
     */
    void openAIBeta(final String value) {
        this.openAIBeta = value;
    }

    /**
     * @return the parameter "Thread Id".
     */
    String threadId() {
        return this.threadId;
    }

    /**
     * Sets the parameter "Thread Id".
     *
     * @param value The value.
     */
    void threadId(final String value) {
        this.threadId = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Looks up the mapper by identifier. It throws NoSuchElementException when no entry in MAPPERS
     * matches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = this.resultFormat();
        return Arrays.stream(DeleteThreadNodeSettings.MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
