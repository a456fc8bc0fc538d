/*
 * Holds two string settings: the JSON request body and the response mapper identifier. Their
 * defaults come from a bundled example file and from the first of MAPPERS. The dialog and the
 * model each own an instance, and saveSettingsTo and loadSettingsFrom move the values under the
 * keys "body" and "resultFormat". getResponseMapper resolves the stored identifier to one of the
 * shared mapper objects.
 */
package com.bratavan.nodes.brevo.v3.operation.setconfigdisplaycurrency;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Handle settings of this node.
 *
 */
class SetConfigDisplayCurrencyNodeSettings {

    private static final String BODY_KEY = "body";
    /**
     * Read once when the class loads, from a resource found through this class.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", SetConfigDisplayCurrencyNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * Holds one mapper that includes the response body. Element 0 sets the default identifier, and
     * the array supplies the dialog's combo items.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Save current configuration.
     *
     * @param settings
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Load validated configuration.
     *
     * @param settings
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing key falls back to a default. For the body, that is the example file. For the
        // result format, it is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validate given configuration.
     *
     * @throws InvalidSettingsException
     */
    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; an empty or null body passes.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String body() {
        return this.body;
    }

    void body(String body) {
        this. body = body;
    }


    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String resultFormat) {
        this. resultFormat = resultFormat;
    }

    ResponseMapper getResponseMapper() {
        final String mapperId = resultFormat();
        // A linear search by identifier returns the shared instance from MAPPERS. If no identifier
        // matches, orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(mapperId)).findFirst().orElseThrow();
    }



}
