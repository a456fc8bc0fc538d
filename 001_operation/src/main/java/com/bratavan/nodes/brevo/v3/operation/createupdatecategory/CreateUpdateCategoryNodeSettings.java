/*
 * Holds the node's two string settings, the JSON request body and the result-format identifier,
 * and saves or loads them under the keys "body" and "resultFormat". The default body is read from
 * the resource body_example.json when the class loads. The default format is the identifier of the
 * first entry in MAPPERS. getResponseMapper turns the stored identifier back into a mapper. The
 * dialog and the model each keep their own instance.
 */
package com.bratavan.nodes.brevo.v3.operation.createupdatecategory;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateUpdateCategoryNodeSettings {

    private static final String BODY_KEY = "body";

    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateUpdateCategoryNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * The only response mapper, built with withBody. The dialog's combo box lists this array, and
     * getResponseMapper searches it.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder().withBody().build()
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
        // A missing key gives the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
        // getResponseMapper later needs this value to equal a mapper's identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only the result format, rejecting null or empty. The body may be any string,
     * including an empty one.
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
     * Returns the first mapper whose identifier equals the stored string. If none matches,
     * orElseThrow throws NoSuchElementException, which reaches both configure and the dialog's
     * load.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }

}
