/*
 * Holds the node's three string settings: the OpenAI-Beta header value, the JSON request body and
 * the result-format identifier. Each has a default, is stored under a fixed key, is checked by
 * validateSettings and is resolved to a ResponseMapper on request. The dialog and the model each
 * keep their own instance and exchange values only through the KNIME settings.
 */
package com.bratavan.nodes.openai.v1.operation.createassistant;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateAssistantNodeSettings {

    /**
     * These are the choices offered in the dialog's combo box; the first one is the default.
     */
    static final String[] OPEN_AI_BETA_VALUES = {"assistants=v2"};

    private static final String OPEN_AI_BETA_KEY = "openAIBeta";

    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];

    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";

    /**
     * The default body is read once, when the class is initialized, from a resource located next
     * to this class.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", CreateAssistantNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * Result-format identifiers refer to the entries of this array; the dialog lists it and
     * getResponseMapper searches it.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * getString with a fallback lets settings that lack a key still load, without throwing.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in order and the first failure is thrown; the schema check runs only once the
     * body is non-empty.
     */
    void validateSettings() throws InvalidSettingsException {
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cOpenAI Beta\u201d is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
        }
        if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("\u201cBody\u201d does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    String openAIBeta() {
        return openAIBeta;
    }

    void openAIBeta(final String value) {
        this.openAIBeta = value;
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
     * Finds a mapper by a linear search on its identifier; orElseThrow throws
     * NoSuchElementException when no mapper matches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
