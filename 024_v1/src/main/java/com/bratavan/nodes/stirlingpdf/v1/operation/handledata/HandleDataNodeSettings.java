/*
 * Keeps the handle-data node's settings: a list of file paths, a JSON text with a flag saying
 * whether to send it, and the result format. saveSettingsTo and loadSettingsFrom use the same four
 * keys, and loading falls back to defaults for any missing key. validateSettings requires a file
 * list and a result format, and getResponseMapper turns the format identifier into a mapper from
 * MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.handledata;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class HandleDataNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * A one-element array whose single entry is null.
     */
    private static final String[] FILE_INPUT_DEFAULT_VALUE = new String[1];

    /**
     * The setter stores the caller's array itself without copying it.
     */
    private String[] fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String JSON_KEY = "json";
    /**
     * There is no JSON text by default, and saveSettingsTo writes the null as it is.
     */
    private static final String JSON_DEFAULT_VALUE = null;

    private String json = JSON_DEFAULT_VALUE;

    private static final String JSON_ENABLED_KEY = "jsonEnabled";
    private boolean jsonEnabled = false;

    /**
     * The single mapper offered in the dialog's combo box; its identifier is the default result
     * format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addStringArray(FILE_INPUT_KEY, this.fileInput);
        settings.addString(JSON_KEY, this.json);
        settings.addBoolean(JSON_ENABLED_KEY, this.jsonEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.fileInput = settings.getStringArray(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        this.json = settings.getString(JSON_KEY, JSON_DEFAULT_VALUE);
        this.jsonEnabled = settings.getBoolean(JSON_ENABLED_KEY, false);
        // A missing result format falls back to the literal "raw_response", which resolves only if
        // a mapper in MAPPERS carries that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // A null array or one of length zero fails; the entries themselves are not checked.
        if(this.fileInput == null || this.fileInput.length == 0) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if(this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String[] fileInput() {
        return this.fileInput;
    }

    void fileInput(final String[] value) {
        this.fileInput = value;
    }

    String json() {
        return this.json;
    }

    void json(final String value) {
        this.json = value;
    }

    boolean jsonEnabled() {
        return this.jsonEnabled;
    }

    void jsonEnabled(final boolean value) {
        this.jsonEnabled = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // orElseThrow raises NoSuchElementException when the stored format matches no mapper
        // identifier.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
