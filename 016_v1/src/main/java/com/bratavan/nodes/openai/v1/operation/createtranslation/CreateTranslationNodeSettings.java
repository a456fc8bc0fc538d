/*
 * Holds the options of a translation request node and moves them to and from a KNIME settings
 * store under fixed keys. Each optional request field (prompt, response format, temperature) is
 * paired with a boolean flag stored under its own key, while file and model are plain strings.
 * Callers fill the fields through the paired getter and setter methods, call validateSettings
 * before saving, and turn the chosen result format into a mapper from MAPPERS through
 * getResponseMapper.
 */
package com.bratavan.nodes.openai.v1.operation.createtranslation;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateTranslationNodeSettings {
    private static final String FILE_KEY = "file";

    private static final String FILE_DEFAULT_VALUE = null;

    private String file = FILE_DEFAULT_VALUE;

    private static final String MODEL_KEY = "model";

    private static final String MODEL_DEFAULT_VALUE = null;

    private String model = MODEL_DEFAULT_VALUE;

    private static final String PROMPT_KEY = "prompt";

    private static final String PROMPT_DEFAULT_VALUE = null;

    private String prompt = PROMPT_DEFAULT_VALUE;

    private static final String PROMPT_ENABLED_KEY = "promptEnabled";

    private boolean promptEnabled = false;

    /**
     * Allowed response format strings; the first entry, "json", is the default for responseFormat.
     */
    static final String[] RESPONSE_FORMAT_VALUES =
            new String[]{"json", "text", "srt", "verbose_json", "vtt"};

    private static final String RESPONSE_FORMAT_KEY = "responseFormat";

    private static final String RESPONSE_FORMAT_DEFAULT_VALUE =
            RESPONSE_FORMAT_VALUES[0];

    private String responseFormat = RESPONSE_FORMAT_DEFAULT_VALUE;

    private static final String RESPONSE_FORMAT_ENABLED_KEY =
            "responseFormatEnabled";

    private boolean responseFormatEnabled = false;

    private static final String TEMPERATURE_KEY = "temperature";

    private static final String TEMPERATURE_DEFAULT_VALUE = null;

    private String temperature = TEMPERATURE_DEFAULT_VALUE;

    private static final String TEMPERATURE_ENABLED_KEY = "temperatureEnabled";

    private boolean temperatureEnabled = false;

    /**
     * Result mappers offered for this node; getResponseMapper looks one up by identifier, and the
     * first entry supplies the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE =
            MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including null strings and disabled options, so a later load restores
     * the exact state; the keys must match the ones read in loadSettingsFrom.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_KEY, file);
        settings.addString(MODEL_KEY, model);
        settings.addString(PROMPT_KEY, prompt);
        settings.addBoolean(PROMPT_ENABLED_KEY, promptEnabled);
        settings.addString(RESPONSE_FORMAT_KEY, responseFormat);
        settings.addBoolean(RESPONSE_FORMAT_ENABLED_KEY, responseFormatEnabled);
        settings.addString(TEMPERATURE_KEY, temperature);
        settings.addBoolean(TEMPERATURE_ENABLED_KEY, temperatureEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Any key absent from the store falls back to its default, so settings saved without a flag
     * load with that option disabled.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        file = settings.getString(FILE_KEY, FILE_DEFAULT_VALUE);
        model = settings.getString(MODEL_KEY, MODEL_DEFAULT_VALUE);
        prompt = settings.getString(PROMPT_KEY, PROMPT_DEFAULT_VALUE);
        promptEnabled = settings.getBoolean(PROMPT_ENABLED_KEY, false);
        responseFormat = settings.getString(RESPONSE_FORMAT_KEY,
                RESPONSE_FORMAT_DEFAULT_VALUE);
        responseFormatEnabled =
                settings.getBoolean(RESPONSE_FORMAT_ENABLED_KEY, false);
        temperature =
                settings.getString(TEMPERATURE_KEY, TEMPERATURE_DEFAULT_VALUE);
        temperatureEnabled = settings.getBoolean(TEMPERATURE_ENABLED_KEY,
                false);
        // A missing result format key yields "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper succeeds only if some mapper's identifier
        // equals the stored string.
        resultFormat =
                settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only file and result format are required, and both null and empty are rejected; model,
     * prompt and temperature may stay null or empty, and temperature is kept as text with no
     * numeric check.
     */
    void validateSettings() throws InvalidSettingsException {
        if (file == null || file.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “File” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    String file() {
        return file;
    }

    void file(final String value) {
        file = value;
    }

    String model() {
        return model;
    }

    void model(final String value) {
        model = value;
    }

    String prompt() {
        return prompt;
    }

    void prompt(final String value) {
        prompt = value;
    }

    boolean promptEnabled() {
        return promptEnabled;
    }

    void promptEnabled(final boolean value) {
        promptEnabled = value;
    }

    String responseFormat() {
        return responseFormat;
    }

    void responseFormat(final String value) {
        responseFormat = value;
    }

    boolean responseFormatEnabled() {
        return responseFormatEnabled;
    }

    void responseFormatEnabled(final boolean value) {
        responseFormatEnabled = value;
    }

    String temperature() {
        return temperature;
    }

    void temperature(final String value) {
        temperature = value;
    }

    boolean temperatureEnabled() {
        return temperatureEnabled;
    }

    void temperatureEnabled(final boolean value) {
        temperatureEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order for an exact identifier match; if none matches, orElseThrow raises
     * NoSuchElementException, so a stored format that no mapper knows fails here rather than in
     * validateSettings.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
