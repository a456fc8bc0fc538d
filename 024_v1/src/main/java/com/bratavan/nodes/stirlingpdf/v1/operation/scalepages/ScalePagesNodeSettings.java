/*
 * Holds the options of a page-scaling node as plain fields and moves them to and from KNIME
 * settings under fixed string keys. saveSettingsTo writes the fields, and loadSettingsFrom reads
 * each one back with a default, so settings saved without a key still load. validateSettings
 * rejects an empty file input or result format. The result format is stored as a mapper identifier
 * string, and getResponseMapper resolves it back to an entry of MAPPERS. Page size and scale
 * factor are each saved with a separate boolean flag.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.scalepages;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the node.
 */
class ScalePagesNodeSettings {
    // -- Settings keys --
    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * There is no default file input, so validateSettings fails until a non-empty value is set.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String PAGE_SIZE_KEY = "pageSize";
    private static final String PAGE_SIZE_ENABLED_KEY = "pageSizeEnabled";
    private static final String SCALE_FACTOR_KEY = "scaleFactor";
    private static final String SCALE_FACTOR_ENABLED_KEY = "scaleFactorEnabled";
    
    /**
     * These are the allowed page sizes, and the first entry, A0, is the default. The array is
     * package-visible, so code in the same package can read the same list.
     */
    static final String[] PAGE_SIZE_VALUES = new String[]{"A0", "A1", "A2", "A3", "A4", "A5", "A6", "LETTER", "LEGAL", "KEEP"};
    private static final String PAGE_SIZE_DEFAULT_VALUE = PAGE_SIZE_VALUES[0];
    private String pageSize = PAGE_SIZE_DEFAULT_VALUE;
    /**
     * The flag is stored next to pageSize. It is false by default and also false when the key is
     * missing on load.
     */
    private boolean pageSizeEnabled = false;

    /**
     * The scale factor is kept as text with no default. It is saved and loaded as a string and is
     * not parsed here.
     */
    private static final String SCALE_FACTOR_DEFAULT_VALUE = null;
    private String scaleFactor = SCALE_FACTOR_DEFAULT_VALUE;
    private boolean scaleFactorEnabled = false;

    /**
     * Only one mapper is offered, built with the response body. Its identifier is the default
     * result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;    
    
    /**
     * Writes all six fields under the same keys that loadSettingsFrom reads back.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(PAGE_SIZE_KEY, pageSize);
        settings.addBoolean(PAGE_SIZE_ENABLED_KEY, pageSizeEnabled);
        settings.addString(SCALE_FACTOR_KEY, scaleFactor);
        settings.addBoolean(SCALE_FACTOR_ENABLED_KEY, scaleFactorEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // load settings or fallback to default value (do not throw an exception in case a setting is missing)
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        pageSize = settings.getString(PAGE_SIZE_KEY, PAGE_SIZE_DEFAULT_VALUE);
        pageSizeEnabled = settings.getBoolean(PAGE_SIZE_ENABLED_KEY, false);
        scaleFactor = settings.getString(SCALE_FACTOR_KEY, SCALE_FACTOR_DEFAULT_VALUE);
        scaleFactorEnabled = settings.getBoolean(SCALE_FACTOR_ENABLED_KEY, false);
        // A missing result format falls back to the identifier raw_response, which
        // getResponseMapper must then find among MAPPERS.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    /**
     * Only file input and result format are checked. Page size and scale factor pass with any
     * value, including null.
     */
    void validateSettings() throws InvalidSettingsException {
        // check that required settings have a value
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        // check that required settings have a value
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

    String pageSize() {
        return pageSize;
    }

    void pageSize(String value) {
        this.pageSize = value;
    }

    boolean pageSizeEnabled() {
        return pageSizeEnabled;
    }

    void pageSizeEnabled(boolean value) {
        this.pageSizeEnabled = value;
    }

    String scaleFactor() {
        return scaleFactor;
    }

    void scaleFactor(String value) {
        this.scaleFactor = value;
    }

    boolean scaleFactorEnabled() {
        return scaleFactorEnabled;
    }

    void scaleFactorEnabled(boolean value) {
        this.scaleFactorEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }
    
    /**
     * Returns the first mapper whose identifier equals the stored format. With no match,
     * orElseThrow throws NoSuchElementException. A null stored format ends the same way, since
     * equals(null) is false.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }    
}
