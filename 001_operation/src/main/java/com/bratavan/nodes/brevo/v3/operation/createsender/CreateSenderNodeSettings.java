/*
 * Holds the node's three settings: the JSON body, whether it is sent, and the result-format
 * identifier. It writes them to and reads them from NodeSettings under fixed keys. The result
 * format is stored as a string and resolved to a MAPPERS entry on demand, so the stored value must
 * equal one of their identifiers. The dialog and the model each create their own instance.
 */
package com.bratavan.nodes.brevo.v3.operation.createsender;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateSenderNodeSettings {
    private static final String BODY_KEY = "body";
    /**
     * Read from the resource body_example.json next to this class when the class loads. It serves
     * as both the initial body and the fallback when the key is missing.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateSenderNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    private static final String BODY_ENABLED_KEY = "bodyEnabled";
    private boolean bodyEnabled;

    /**
     * There is a single mapper here, so the combo box has one entry, and that entry is also the
     * default result format.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addBoolean(BODY_ENABLED_KEY, bodyEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each missing key falls back on its own: the body to the example, bodyEnabled to false, and
     * resultFormat to "raw_response". That last value must then be found among MAPPERS by
     * getResponseMapper.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        bodyEnabled = settings.getBoolean(BODY_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; the body and bodyEnabled are accepted as they are.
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

    boolean bodyEnabled() {
        return bodyEnabled;
    }

    void bodyEnabled(boolean value) {
        this.bodyEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Searches MAPPERS by identifier and takes the first match. An identifier that is not there
     * makes orElseThrow raise NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
