/*
 * Keeps the node's two settings, the JSON request body and the result format identifier, and saves
 * and loads them under fixed keys. The default body is read from a bundled example resource. The
 * format identifier is resolved to one of the available response mappers on demand.
 */
package com.bratavan.nodes.spoonacular.operation.connectuser;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;
import com.bratavan.nodes.spoonacular.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ConnectUserNodeSettings {

    private static final String BODY_KEY = "body";
    /**
     * Read once, when the class initialises, from a resource located next to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils
        .readToString("body_example.json", ConnectUserNodeSettings.class);
    private String body = BODY_DEFAULT_VALUE;
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * The only mapper on offer, which both the dialog's combo box and the identifier lookup use.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // If the key is missing, the literal "raw_response" is used; getResponseMapper later finds
        // the mapper whose identifier equals that string, or throws.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only presence is checked; whether the identifier names an existing mapper is found out
        // only in getResponseMapper.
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

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // The match is by exact string equality; if no mapper matches, orElseThrow raises
        // NoSuchElementException.
        return Arrays.stream(MAPPERS)//
            .filter(m -> m.identifier().equals(resultFormat))//
            .findFirst().orElseThrow();
    }

}
