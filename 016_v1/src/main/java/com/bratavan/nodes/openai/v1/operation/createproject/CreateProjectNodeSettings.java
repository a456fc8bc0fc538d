/*
 * Keeps a node's two string settings, the JSON request body and the chosen response mapper's
 * identifier, and stores them under fixed keys in KNIME settings. The dialog and the model each
 * hold their own instance and share values only via saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.openai.v1.operation.createproject;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateProjectNodeSettings {

    /**
     * Position counts: the first mapper gives the default result format, and the dialog shows the
     * mappers in this order.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String BODY_KEY = "body";
    /**
     * Loaded once, when the class initialises, from a resource beside this class. It serves as the
     * body for new instances and when stored settings lack the key.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateProjectNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format must be non-empty; the body is not checked at all.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat != null && !resultFormat.isEmpty()) {
            return;
        }

        throw new InvalidSettingsException("Value for “Result Format” is required.");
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

    ResponseMapper getResponseMapper() {
        final String id = resultFormat();

        // Scans MAPPERS in order for the first matching identifier; if none matches, it throws
        // NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(id)).findFirst().orElseThrow();
    }

}
