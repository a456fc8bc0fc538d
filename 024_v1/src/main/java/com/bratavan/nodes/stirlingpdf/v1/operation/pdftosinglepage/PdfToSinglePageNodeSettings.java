/*
 * Holds the two settings of the single-page PDF node, a file path and a result-format identifier,
 * and reads and writes them under fixed keys. The dialog and the model each keep their own
 * instance. getResponseMapper resolves the stored identifier to one of the entries in MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pdftosinglepage;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class PdfToSinglePageNodeSettings {

    /**
     * The only mapper offered, built to return the response body; its identifier doubles as the
     * default result format.
     */
    @SuppressWarnings("SpellCheckingInspection")
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };


    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    PdfToSinglePageNodeSettings() {

    }

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        // A missing key falls back to the literal raw_response rather than
        // RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper succeeds only if some mapper in
        // MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // The file is checked first, so when both values are empty only the file message is
        // reported.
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

    /**
     * Returns the first mapper whose identifier equals the stored value; with no match,
     * orElseThrow raises NoSuchElementException. validateSettings only checks for null or empty,
     * so an unknown identifier passes it and fails here instead.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
