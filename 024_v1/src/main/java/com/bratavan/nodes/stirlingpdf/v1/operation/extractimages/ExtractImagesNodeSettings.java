/*
 * Holds the node's six options, with defaults, and persists them to KNIME NodeSettings under fixed
 * string keys. The dialog and the model each keep their own instance and exchange values only
 * through saveSettingsTo and loadSettingsFrom. validateSettings checks the two required values,
 * and getResponseMapper resolves the stored result-format identifier against MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractimages;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ExtractImagesNodeSettings {

    // Input

    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * A null default leaves the file unset, which validateSettings rejects.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    /**
     * Also populates the dialog's format combo box; the default is the first entry, "png".
     */
    static final String[] FORMAT_VALUES = new String[] { "png", "jpeg", "gif" };
    private static final String FORMAT_KEY = "format";
    private static final String FORMAT_DEFAULT_VALUE = FORMAT_VALUES[0];
    private String format = FORMAT_DEFAULT_VALUE;

    private static final String FORMAT_ENABLED_KEY = "formatEnabled";

    /**
     * Both enable flags default to false, so a newly configured node sends neither format nor
     * allowDuplicates.
     */
    private boolean formatEnabled = false;

    private static final String ALLOW_DUPLICATES_KEY = "allowDuplicates";
    private static final boolean ALLOW_DUPLICATES_DEFAULT_VALUE = false;
    private boolean allowDuplicates = ALLOW_DUPLICATES_DEFAULT_VALUE;

    private static final String ALLOW_DUPLICATES_ENABLED_KEY = "allowDuplicatesEnabled";

    private boolean allowDuplicatesEnabled = false;

    // Output

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(FORMAT_KEY, format);
        settings.addBoolean(FORMAT_ENABLED_KEY, formatEnabled);
        settings.addBoolean(ALLOW_DUPLICATES_KEY, allowDuplicates);
        settings.addBoolean(ALLOW_DUPLICATES_ENABLED_KEY, allowDuplicatesEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each getter returns the given default when the key is absent, so settings saved without a
     * key still load.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        format = settings.getString(FORMAT_KEY, FORMAT_DEFAULT_VALUE);
        formatEnabled = settings.getBoolean(FORMAT_ENABLED_KEY, false);
        allowDuplicates = settings.getBoolean(ALLOW_DUPLICATES_KEY, ALLOW_DUPLICATES_DEFAULT_VALUE);
        allowDuplicatesEnabled = settings.getBoolean(ALLOW_DUPLICATES_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only fileInput and resultFormat are checked; format is not checked against FORMAT_VALUES and
     * may hold any string.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.fileInput == null || this.fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cFile Input\u201d is required.");
        }

        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    String fileInput() {
        return this.fileInput;
    }

    void fileInput(String value) {
        this.fileInput = value;
    }

    String format() {
        return this.format;
    }

    void format(String value) {
        this.format = value;
    }

    boolean formatEnabled() {
        return this.formatEnabled;
    }

    void formatEnabled(boolean value) {
        this.formatEnabled = value;
    }

    boolean allowDuplicates() {
        return this.allowDuplicates;
    }

    void allowDuplicates(boolean value) {
        this.allowDuplicates = value;
    }

    boolean allowDuplicatesEnabled() {
        return this.allowDuplicatesEnabled;
    }

    void allowDuplicatesEnabled(boolean value) {
        this.allowDuplicatesEnabled = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored one; orElseThrow throws
     * NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
