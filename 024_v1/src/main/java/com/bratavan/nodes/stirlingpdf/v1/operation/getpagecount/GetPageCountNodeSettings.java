/*
 * Holds the node's two options: the input file path and the identifier of the result-format
 * mapper. They are saved under the keys "fileInput" and "resultFormat", and both must be non-empty
 * to pass the check. The dialog and the model each keep their own instance and exchange values
 * only through saved settings. getResponseMapper turns the stored identifier back into a mapper
 * from MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpagecount;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetPageCountNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    /**
     * The only available mapper, built to read the response body. Its identifier is also the
     * default format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, this.fileInput);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back to null for the file and to "raw_response" for the format.
        this.fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Both null and "" are rejected, so a freshly created instance fails this check until a
        // file is set.
        if (this.fileInput == null || this.fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }

        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String fileInput() {
        return this.fileInput;
    }

    void fileInput(final String value) {
        this.fileInput = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored string. Because MAPPERS has
        // one entry, only that entry's identifier resolves, and any other value makes orElseThrow
        // throw NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
