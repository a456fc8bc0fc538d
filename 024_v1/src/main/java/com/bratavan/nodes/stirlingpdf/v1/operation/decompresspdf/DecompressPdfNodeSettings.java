/*
 * Holds the node's two settings, the input file path and the result-format identifier, and
 * converts them to and from KNIME settings under fixed keys. The dialog and the model each keep
 * their own instance. MAPPERS is the single shared list of result formats, and getResponseMapper
 * turns a stored identifier back into one of those instances.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.decompresspdf;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DecompressPdfNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;

    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    /**
     * Only one format is offered: a simple mapper built with withBody, whose identifier becomes
     * the default result format.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, this.fileInput);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        this.fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        // Missing keys yield the given fallbacks, so settings that lack either key still load
        // without throwing.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // An empty string counts as missing just as null does, so a file picker that was never
        // filled fails validation.
        if (this.fileInput == null || this.fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
        // All values valid
    }

    String fileInput() {
        return this.fileInput;
    }

    void fileInput(String v) {
        this.fileInput = v;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String v) {
        this.resultFormat = v;
    }
    ResponseMapper getResponseMapper() {
        final var resultFormat = this.resultFormat();
        // The first mapper with an equal identifier wins; when none matches, orElseThrow throws
        // NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
