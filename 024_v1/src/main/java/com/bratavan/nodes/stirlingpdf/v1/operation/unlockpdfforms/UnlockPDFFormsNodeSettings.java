/*
 * Holds the two settings of the form-unlocking node, the input file path and the result format
 * identifier, and stores them under fixed keys in KNIME settings. The dialog and the model each
 * keep their own instance. Each fills it through loadSettingsFrom or the setters, checks it with
 * validateSettings, and resolves the identifier to a mapper object with getResponseMapper.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.unlockpdfforms;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings holder for the "Unlock PDF Forms" node.
 */
class UnlockPDFFormsNodeSettings {

    // File Input
    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    // Result Format
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;



    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        // When the result format key is absent, this fixed identifier is used instead of
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Both null and the empty string are rejected; a string of spaces passes.
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String fileInput() {
        return fileInput;
    }

    void fileInput(String value) {
        this.fileInput = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        // Searches MAPPERS by identifier; orElseThrow raises NoSuchElementException when nothing
        // matches, including when resultFormat is null.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
