/*
 * Holds the two options of the realtime session request, the raw JSON body and the identifier of a
 * response mapper, and reads and writes them under fixed keys. The dialog and the model each keep
 * their own instance. getResponseMapper turns the stored identifier back into an entry of MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.createrealtimesession;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateRealtimeSessionNodeSettings {

    private static final String BODY_KEY = "body";
    /**
     * Read once, when the class is initialized, from the body_example.json resource; every new
     * instance starts with this example body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateRealtimeSessionNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * Only one mapper is offered, and its identifier becomes the default result format below.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /** Saves current parameters to settings object. */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /** Load parameters from settings object. */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // Missing keys fall back to the example body and to the identifier "raw_response",
        // respectively.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

        // Only the result format is checked; the body may be empty or not JSON at all.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String body() {
        return body;
    }

    void body(final String body) {
        this.body = body;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    ResponseMapper getResponseMapper() {
        // Searches MAPPERS by identifier; orElseThrow with no argument throws
        // NoSuchElementException when no entry matches.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat()))
                .findFirst()
                .orElseThrow();
    }
}
