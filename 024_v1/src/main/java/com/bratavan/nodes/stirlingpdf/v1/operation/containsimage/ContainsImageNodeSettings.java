/*
 * Holds the node's four settings (input file path, page-number text, page-number toggle,
 * result-format identifier), and both the dialog and the node model use it. Values are written to
 * and read from the node settings under fixed string keys, with defaults when keys are absent.
 * validateSettings requires the file path and format identifier. getResponseMapper turns the
 * stored format identifier into one of the mappers in MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.containsimage;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ContainsImageNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";

    /**
     * A fresh node has no file, so validateSettings fails until one is chosen.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;

    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String PAGE_NUMBERS_KEY = "pageNumbers";

    /**
     * Only reaches the request when pageNumbersEnabled is true.
     */
    private static final String PAGE_NUMBERS_DEFAULT_VALUE = "all";

    private String pageNumbers = PAGE_NUMBERS_DEFAULT_VALUE;

    private static final String PAGE_NUMBERS_ENABLED_KEY = "pageNumbersEnabled";

    private boolean pageNumbersEnabled = false;

    /**
     * The single entry here feeds both the dialog's combo box and the lookup in getResponseMapper.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The identifier of the first mapper, used until another value is loaded or set.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * A null fileInput is stored as a null string under its key.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(PAGE_NUMBERS_KEY, pageNumbers);
        settings.addBoolean(PAGE_NUMBERS_ENABLED_KEY, pageNumbersEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each getter returns its given default when the key is absent. resultFormat falls back to the
     * literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper resolves it
     * only if a mapper in MAPPERS carries that identifier.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        pageNumbers = settings.getString(PAGE_NUMBERS_KEY, PAGE_NUMBERS_DEFAULT_VALUE);
        pageNumbersEnabled = settings.getBoolean(PAGE_NUMBERS_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only presence is checked: the page-number text is never inspected, and the format is not
     * matched against MAPPERS here.
     */
    void validateSettings() throws InvalidSettingsException {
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

    void fileInput(String fileInput) {
        this.fileInput = fileInput;
    }

    String pageNumbers() {
        return pageNumbers;
    }

    void pageNumbers(String pageNumbers) {
        this.pageNumbers = pageNumbers;
    }

    boolean pageNumbersEnabled() {
        return pageNumbersEnabled;
    }

    void pageNumbersEnabled(boolean pageNumbersEnabled) {
        this.pageNumbersEnabled = pageNumbersEnabled;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Linear search for the first mapper whose identifier equals the stored one. With no match,
     * orElseThrow raises NoSuchElementException, so configure and execute fail at this call.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
