/*
 * Holds the create-message node's parameters: the OpenAI-Beta header value, the thread id, a JSON
 * request body and the result format. saveSettingsTo and loadSettingsFrom move them to and from
 * KNIME settings. The body starts from the body_example.json resource, and validateSettings checks
 * it against body_schema.json in addition to requiring every value to be non-empty.
 * getResponseMapper maps the stored result-format identifier back to one of MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.createmessage;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateMessageNodeSettings {

    /**
     * A single allowed value; the dialog's combo offers only this array, and the default is its
     * first entry.
     */
    final static String[] OPEN_AI_BETA_VALUES = {"assistants=v2"};
    private final static String OPEN_AI_BETA_KEY = "openAIBeta";
    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;
    private final static String THREAD_ID_KEY = "threadId";
    private static final String THREAD_ID_DEFAULT_VALUE = null;
    private String threadId = THREAD_ID_DEFAULT_VALUE;
    private final static String BODY_KEY = "body";
    /**
     * Read once, when the class initializes, through Utils.readToString with this class passed
     * along.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateMessageNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    /**
     * MAPPERS must stay above RESULT_FORMAT_DEFAULT_VALUE because static initializers run in
     * textual order.
     */
    final static ResponseMapper[] MAPPERS =
            {new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()};
    private final static String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
        settings.addString(THREAD_ID_KEY, threadId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Absent keys fall back to defaults: the body falls back to the example text, and the result
     * format falls back to the literal "raw_response".
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
        threadId = settings.getString(THREAD_ID_KEY, THREAD_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in order and stop at the first failure; an empty body therefore reports
     * "required" before the schema check runs.
     */
    void validateSettings() throws InvalidSettingsException {
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // The schema is named by file and checked on every call, so a changed body is re-validated
        // each time.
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
        openAIBeta = value;
    }

    String threadId() {
        return threadId;
    }

    void threadId(final String value) {
        threadId = value;
    }

    String body() {
        return body;
    }

    void body(final String value) {
        body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Same lookup as elsewhere: the first mapper whose identifier equals the stored value, or
     * NoSuchElementException if none does.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
