/*
 * Holds the Merge Multiple Pages Into One options, stores them under fixed keys in KNIME settings,
 * and selects the response mapper. saveSettingsTo and loadSettingsFrom use the same keys. Loading
 * falls back to a default for any missing key, so incomplete settings still load. Each optional
 * request parameter is paired with an enabled flag, and validateSettings checks only the file
 * input and the result format.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.mergemultiplepagesintoone;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class MergeMultiplePagesIntoOneNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * A null default leaves the node unconfigured until a file is set. validateSettings rejects
     * null and empty alike.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String PAGES_PER_SHEET_KEY = "pagesPerSheet";
    static final Integer PAGES_PER_SHEET_DEFAULT_VALUE = 0;
    static final Integer PAGES_PER_SHEET_MINIMUM_VALUE = null;
    static final Integer PAGES_PER_SHEET_MAXIMUM_VALUE = null;
    /**
     * Always stored, but sent to the server only while pagesPerSheetEnabled is true.
     */
    private int pagesPerSheet = PAGES_PER_SHEET_DEFAULT_VALUE;

    private static final String PAGES_PER_SHEET_ENABLED_KEY = "pagesPerSheetEnabled";
    private boolean pagesPerSheetEnabled = false;

    private static final String ADD_BORDER_KEY = "addBorder";
    private static final boolean ADD_BORDER_DEFAULT_VALUE = false;
    private boolean addBorder = false;

    private static final String ADD_BORDER_ENABLED_KEY = "addBorderEnabled";
    private boolean addBorderEnabled = false;

    /**
     * The list of output formats. getResponseMapper looks a format up here by identifier, and the
     * first entry provides the default.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default result format is the identifier of the first mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every field is written, including values whose enabled flag is off, so a value survives when
     * its flag is turned off and back on.
     */
    void saveSettingsTo(
            final NodeSettingsWO settings) {

        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addInt(PAGES_PER_SHEET_KEY, pagesPerSheet);
        settings.addBoolean(PAGES_PER_SHEET_ENABLED_KEY, pagesPerSheetEnabled);
        settings.addBoolean(ADD_BORDER_KEY, addBorder);
        settings.addBoolean(ADD_BORDER_ENABLED_KEY, addBorderEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each getter is given a fallback for a missing key. All boolean flags fall back to false.
     */
    void loadSettingsFrom(
            final NodeSettingsRO settings) {

        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        pagesPerSheet = settings.getInt(PAGES_PER_SHEET_KEY, PAGES_PER_SHEET_DEFAULT_VALUE);
        pagesPerSheetEnabled = settings.getBoolean(PAGES_PER_SHEET_ENABLED_KEY, false);
        addBorder = settings.getBoolean(ADD_BORDER_KEY, false);
        addBorderEnabled = settings.getBoolean(ADD_BORDER_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the file input and the result format are required. The optional values are not checked
     * here.
     */
    void validateSettings()
            throws InvalidSettingsException {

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

    void fileInput(
            final String value) {

        fileInput = value;
    }

    int pagesPerSheet() {
        return pagesPerSheet;
    }

    void pagesPerSheet(
            final int value) {

        pagesPerSheet = value;
    }

    boolean pagesPerSheetEnabled() {
        return pagesPerSheetEnabled;
    }

    void pagesPerSheetEnabled(
            final boolean value) {

        pagesPerSheetEnabled = value;
    }

    boolean addBorder() {
        return addBorder;
    }

    void addBorder(
            final boolean value) {

        addBorder = value;
    }

    boolean addBorderEnabled() {
        return addBorderEnabled;
    }

    void addBorderEnabled(
            final boolean value) {

        addBorderEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(
            final String value) {

        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored result format. If none matches,
     * orElseThrow throws NoSuchElementException, and a null format also matches nothing.
     */
    ResponseMapper getResponseMapper() {

        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
