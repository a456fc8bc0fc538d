/*
 * Holds the node's four options with their defaults, writes and reads them under fixed keys, and
 * checks that a file and a result format are set. The dialog and the model each keep their own
 * instance and exchange values only through saved NodeSettings. The stored result-format
 * identifier is resolved back to one of the MAPPERS instances whenever a mapper is needed.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf2;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Keeps track of the selected options and their default values.
 * Offers methods to save selected options to NodeSettings
 * or to load options from NodeSettings.
 */
class SplitPdf2NodeSettings {
    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * A null default means a new node fails validation until a file is chosen.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;
    private static final String PAGE_NUMBERS_KEY = "pageNumbers";
    private static final String PAGE_NUMBERS_DEFAULT_VALUE = "all";
    private String pageNumbers = PAGE_NUMBERS_DEFAULT_VALUE;
    private static final String PAGE_NUMBERS_ENABLED_KEY = "pageNumbersEnabled";
    private boolean pageNumbersEnabled = false;

    /**
     * Exactly one mapper; its identifier becomes the default format, and the dialog's combo lists
     * this same array.
     */
    static final ResponseMapper[] MAPPERS =
        new ResponseMapper[]{new SimpleResponseMapper.Builder().withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(PAGE_NUMBERS_KEY, pageNumbers);
        settings.addBoolean(PAGE_NUMBERS_ENABLED_KEY, pageNumbersEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key missing from the settings falls back to the default given here instead of throwing.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        pageNumbers = settings.getString(PAGE_NUMBERS_KEY, PAGE_NUMBERS_DEFAULT_VALUE);
        pageNumbersEnabled = settings.getBoolean(PAGE_NUMBERS_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Page numbers are not checked, so empty text passes.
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

    void fileInput(String value) {
        fileInput = value;
    }
    String pageNumbers() {
        return pageNumbers;
    }

    void pageNumbers(String value) {
        pageNumbers = value;
    }
    boolean pageNumbersEnabled() {
        return pageNumbersEnabled;
    }

    void pageNumbersEnabled(boolean value) {
        pageNumbersEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        var identifier = this.resultFormat();
        // Linear search by identifier; if the stored identifier matches no entry, orElseThrow
        // throws NoSuchElementException, which surfaces wherever the mapper is requested.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(identifier)).findFirst().orElseThrow();
    }
}
