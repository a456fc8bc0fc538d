/*
 * Holds the node's two settings, the JSON request body and the result-format identifier, and saves
 * and loads them under the keys "body" and "resultFormat". The dialog and the model each own an
 * instance and pass values between them through NodeSettings. getResponseMapper turns the
 * identifier back into one of the MAPPERS instances.
 */
package com.bratavan.nodes.brevo.v3.operation.createupdateproduct;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateUpdateProductNodeSettings {

    private final static String BODY_KEY = "body";
    /**
     * Read once at class initialisation from a resource next to this class and used as the
     * starting body.
     */
    private final static String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", CreateUpdateProductNodeSettings.class);
    private final static String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Holds a single mapper, and its identifier is also the default result format.
     */
    final static ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private final static String RESULT_FORMAT_KEY = "resultFormat";
    private final static String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // If the key is absent, the literal "raw_response" is used instead of
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper succeeds only if it equals a mapper
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; any body text, even an empty one, passes.
     */
    void validateSettings() throws InvalidSettingsException {

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String body() {
        return body;
    }

    void body(String value) {
        this.body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Linear search over MAPPERS by identifier. When nothing matches, including a null format,
     * orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(CreateUpdateProductNodeSettings.MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
