/*
 * Holds the upload node's request body and result format and moves them to and from a KNIME
 * settings store; the dialog and the model each keep their own instance and exchange values only
 * through that store.
 */
package com.bratavan.nodes.openai.v1.operation.createupload;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateUploadNodeSettings {
    private static final String BODY_KEY = "body";

    /**
     * The default body is the text Utils.readToString returns for body_example.json, looked up
     * relative to this class, and it is computed once when the class is initialised.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateUploadNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing body key restores the example body, and a missing result format key yields
        // "raw_response", which getResponseMapper must then find among MAPPERS.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked, rejecting null or empty; the body may be empty or text
     * that is not JSON.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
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
     * Exact identifier match over MAPPERS; no match raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
