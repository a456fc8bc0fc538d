/*
 * Holds the node's two settings, the input file path and the result-format identifier, and reads,
 * writes and checks them under fixed keys. The result format names one entry of MAPPERS.
 * getResponseMapper turns that name back into the mapper object that builds the output table.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getformfields;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetFormFieldsNodeSettings {

    // Constants
    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * The null default means a fresh node fails validation until a file is chosen.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;

    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    /**
     * Only one mapper is offered, and it keeps the response body; the dialog's combo box lists
     * exactly this array.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier of that single mapper, so a new node resolves to it.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    // Command: "saveSettingsTo()" in the NodeModel | save from the Dialog
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    // Command: "loadValidatedSettingsFrom()" in the NodeModel | initial load from the Dialog at node opening
    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    // Command: "configure()" in the NodeModel | save from the Dialog
    void validateSettings() throws InvalidSettingsException {
        // An empty string counts as missing, the same as null.
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // State Modification
    String fileInput() {
        return fileInput;
    }

    void fileInput(final String filePath) {
        fileInput = filePath;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String format) {
        resultFormat = format;
    }

    ResponseMapper getResponseMapper() {
        final var responseFormat = resultFormat();
        // This is a linear search by identifier, and the first match wins; orElseThrow throws
        // NoSuchElementException when no mapper has the stored identifier.
        return Arrays.stream(MAPPERS)
            .filter(mapper -> mapper.identifier().equals(responseFormat))
            .findFirst()
            .orElseThrow();
    }

}
