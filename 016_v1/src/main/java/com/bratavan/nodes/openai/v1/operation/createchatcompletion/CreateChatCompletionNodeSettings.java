/*
 * Stores the chat-completion node's two persisted values, the JSON request body and the
 * result-format identifier, and turns that identifier into a ResponseMapper. Loading uses defaults
 * for missing keys, and getResponseMapper looks the identifier up in MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.createchatcompletion;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateChatCompletionNodeSettings {

    private static final String BODY_KEY = "body";
    /**
     * The default body is read once, when the class initialises, from the resource
     * body_example.json via Utils.readToString.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateChatCompletionNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;


    /**
     * Holds one mapper; the dialog builds its combo box from this array, and the default format
     * takes the first entry's identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    
    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addString(BODY_KEY, this.body);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);

    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing format key gives "raw_response", which getResponseMapper can only resolve if a
        // mapper has exactly that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only that a value is present is checked; an identifier with no matching mapper passes
        // here and fails in getResponseMapper.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String body() {
        return this.body;
    }

    void body(final String value) {
        this.body = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        // Returns the first mapper with an equal identifier; orElseThrow throws
        // NoSuchElementException when there is none.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
