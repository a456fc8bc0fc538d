/*
 * Holds the node's two settings, the JSON request body and the identifier of the result format,
 * and stores them under the keys "body" and "resultFormat". The body defaults to the bundled
 * body_example.json, and the format defaults to the identifier of the first mapper.
 * getResponseMapper turns the stored identifier back into an element of MAPPERS. The dialog and
 * the model each create their own instance.
 */
package com.bratavan.nodes.brevo.v3.operation.edituserpermission;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class EditUserPermissionNodeSettings {

    private static final String BODY_KEY = "body";

    /**
     * Read once, when the class loads, from a resource resolved relative to this class.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", EditUserPermissionNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * The one available mapper outputs the response body. The dialog lists this array and
     * getResponseMapper searches it.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing body key falls back to the bundled example body.
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing format key yields the literal "raw_response".
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the format is checked, so an empty body passes validation.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String body() {
        return body;
    }

    void body(String value) {
        body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Does a linear search and returns the first mapper whose identifier equals the stored format.
     * If none matches, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
