/*
 * Holds the node's eight persisted settings with their keys and defaults, plus the list of
 * response mappers. Each optional request parameter is stored as a value and an Enabled flag that
 * defaults to false, and both are saved and loaded whether or not the parameter is enabled. The
 * dialog and the model each create their own instance and fill it through the setters or
 * loadSettingsFrom. validateSettings checks the two required strings, and getResponseMapper
 * resolves the stored result format to an entry of MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf1;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SplitPdf1NodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * No file is set by default, so validateSettings rejects a fresh node until a file is chosen.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String INCLUDE_METADATA_KEY = "includeMetadata";
    private static final boolean INCLUDE_METADATA_DEFAULT_VALUE = false;
    private boolean includeMetadata = INCLUDE_METADATA_DEFAULT_VALUE;

    private static final String INCLUDE_METADATA_ENABLED_KEY = "includeMetadataEnabled";
    /**
     * Enabled flags default to false both here and in loadSettingsFrom, so a parameter stays out
     * of the request until it is switched on.
     */
    private boolean includeMetadataEnabled = false;

    private static final String ALLOW_DUPLICATES_KEY = "allowDuplicates";
    private static final boolean ALLOW_DUPLICATES_DEFAULT_VALUE = false;
    private boolean allowDuplicates = ALLOW_DUPLICATES_DEFAULT_VALUE;

    private static final String ALLOW_DUPLICATES_ENABLED_KEY = "allowDuplicatesEnabled";
    private boolean allowDuplicatesEnabled = false;

    private static final String BOOKMARK_LEVEL_KEY = "bookmarkLevel";
    static final Integer BOOKMARK_LEVEL_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the dialog's spinner unbounded, so any int, negatives included, can be
     * stored.
     */
    static final Integer BOOKMARK_LEVEL_MINIMUM_VALUE = null;
    static final Integer BOOKMARK_LEVEL_MAXIMUM_VALUE = null;
    private int bookmarkLevel = BOOKMARK_LEVEL_DEFAULT_VALUE;

    private static final String BOOKMARK_LEVEL_ENABLED_KEY = "bookmarkLevelEnabled";
    private boolean bookmarkLevelEnabled = false;

    /**
     * Only one mapper is defined, so its identifier is both the default result format and the only
     * value getResponseMapper can resolve.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
                .withBody()
                .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all eight keys unconditionally, including values whose Enabled flag is off, so a
     * disabled value survives a save and reappears when re-enabled.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addBoolean(INCLUDE_METADATA_KEY, includeMetadata);
        settings.addBoolean(INCLUDE_METADATA_ENABLED_KEY, includeMetadataEnabled);
        settings.addBoolean(ALLOW_DUPLICATES_KEY, allowDuplicates);
        settings.addBoolean(ALLOW_DUPLICATES_ENABLED_KEY, allowDuplicatesEnabled);
        settings.addInt(BOOKMARK_LEVEL_KEY, bookmarkLevel);
        settings.addBoolean(BOOKMARK_LEVEL_ENABLED_KEY, bookmarkLevelEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key falls back to a default when absent, so settings saved without some key still load
     * without error.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        includeMetadata = settings.getBoolean(INCLUDE_METADATA_KEY, INCLUDE_METADATA_DEFAULT_VALUE);
        includeMetadataEnabled = settings.getBoolean(INCLUDE_METADATA_ENABLED_KEY, false);
        allowDuplicates = settings.getBoolean(ALLOW_DUPLICATES_KEY, ALLOW_DUPLICATES_DEFAULT_VALUE);
        allowDuplicatesEnabled = settings.getBoolean(ALLOW_DUPLICATES_ENABLED_KEY, false);
        bookmarkLevel = settings.getInt(BOOKMARK_LEVEL_KEY, BOOKMARK_LEVEL_DEFAULT_VALUE);
        bookmarkLevelEnabled = settings.getBoolean(BOOKMARK_LEVEL_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the file path and the result format are required; null and the empty string are
     * rejected alike, and the three optional parameters are not checked at all.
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

    void fileInput(final String value) {
        this.fileInput = value;
    }

    boolean includeMetadata() {
        return includeMetadata;
    }
    void includeMetadata(final boolean value) {
        this.includeMetadata = value;
    }

    boolean includeMetadataEnabled() {
        return includeMetadataEnabled;
    }
    void includeMetadataEnabled(final boolean value) {
        this.includeMetadataEnabled = value;
    }

    boolean allowDuplicates() {
        return allowDuplicates;
    }
    void allowDuplicates(final boolean value) {
        this.allowDuplicates = value;
    }

    boolean allowDuplicatesEnabled() {
        return allowDuplicatesEnabled;
    }
    void allowDuplicatesEnabled(final boolean value) {
        this.allowDuplicatesEnabled = value;
    }

    int bookmarkLevel() {
        return bookmarkLevel;
    }
    void bookmarkLevel(final int value) {
        this.bookmarkLevel = value;
    }

    boolean bookmarkLevelEnabled() {
        return bookmarkLevelEnabled;
    }
    void bookmarkLevelEnabled(final boolean value) {
        this.bookmarkLevelEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Linear search of MAPPERS by identifier; the first match wins, and with no match orElseThrow
     * raises NoSuchElementException, which reaches whichever caller asked, configure, execute or
     * the dialog's load.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
