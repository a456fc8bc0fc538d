/*
 * Holds the file-size node's options (the file path, a comparator name with its enable flag, the
 * size text and the result format) and writes, reads and checks them under fixed keys. The dialog
 * and the node model each own an instance. saveSettingsTo and loadSettingsFrom must use the same
 * keys, and getResponseMapper resolves the stored format name against MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.filesize;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class FileSizeNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    /**
     * The choices offered in the dialog's combo; the first entry serves as the default.
     */
    static final String[] COMPARATOR_VALUES = new String[] {
        "Greater",
        "Equal",
        "Less"
    };
    private static final String COMPARATOR_KEY = "comparator";
    private static final String COMPARATOR_DEFAULT_VALUE = COMPARATOR_VALUES[0];
    private String comparator = COMPARATOR_DEFAULT_VALUE;
    private static final String COMPARATOR_ENABLED_KEY = "comparatorEnabled";
    /**
     * Off by default, so the comparator is left out of the request until it is enabled.
     */
    private boolean comparatorEnabled = false;

    private static final String FILE_SIZE_KEY = "fileSize";
    private static final String FILE_SIZE_DEFAULT_VALUE = null;
    /**
     * Kept as text rather than a number; validateSettings requires only that it be non-empty, so
     * any such string reaches the request.
     */
    private String fileSize = FILE_SIZE_DEFAULT_VALUE;

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Depends on MAPPERS already being initialized above, since static fields initialize in
     * textual order.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, this.fileInput);
        settings.addString(COMPARATOR_KEY, this.comparator);
        settings.addBoolean(COMPARATOR_ENABLED_KEY, this.comparatorEnabled);
        settings.addString(FILE_SIZE_KEY, this.fileSize);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Missing keys fall back to defaults, so a missing comparator becomes "Greater" and a missing
     * flag becomes false.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        this.fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        this.comparator = settings.getString(COMPARATOR_KEY, COMPARATOR_DEFAULT_VALUE);
        this.comparatorEnabled = settings.getBoolean(COMPARATOR_ENABLED_KEY, false);
        this.fileSize = settings.getString(FILE_SIZE_KEY, FILE_SIZE_DEFAULT_VALUE);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The comparator and its flag are not checked. The checks run in order, so a missing file
     * input is reported before a missing size.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.fileInput == null || this.fileInput.isEmpty())
            throw new InvalidSettingsException("Value for “File Input” is required.");
        if (this.fileSize == null || this.fileSize.isEmpty())
            throw new InvalidSettingsException("Value for “File Size” is required.");
        if (this.resultFormat == null || this.resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    String fileInput() {
        return fileInput;
    }

    void fileInput(String value) {
        fileInput = value;
    }

    String comparator() {
        return comparator;
    }

    void comparator(String value) {
        comparator = value;
    }

    boolean comparatorEnabled() {
        return comparatorEnabled;
    }

    void comparatorEnabled(boolean value) {
        comparatorEnabled = value;
    }

    String fileSize() {
        return fileSize;
    }

    void fileSize(String value) {
        fileSize = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored format, or throws
     * NoSuchElementException if none does; with one mapper, any other name fails.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

}
