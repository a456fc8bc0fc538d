/*
 * Holds the node's five parameters with their defaults, the fixed comparator choices and the
 * available response mappers, and converts them to and from KNIME settings under fixed keys. The
 * dialog and the model each keep their own instance and exchange values only through
 * saveSettingsTo and loadSettingsFrom. validateSettings requires a file and a result format. The
 * result format is stored as a mapper identifier and resolved back into a mapper by
 * getResponseMapper.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pagerotation;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class PageRotationNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    /**
     * Choices offered in the dialog's drop-down; the first, Greater, is the default.
     */
    static final String[] COMPARATOR_VALUES =  { "Greater", "Equal", "Less" };
    private static final String COMPARATOR_KEY = "comparator";
    private static final String COMPARATOR_DEFAULT_VALUE =  COMPARATOR_VALUES[0];
    private String comparator = COMPARATOR_DEFAULT_VALUE;

    private static final String COMPARATOR_ENABLED_KEY = "comparatorEnabled";
    private boolean comparatorEnabled = false;

    private static final String ROTATION_KEY = "rotation";
    static final Integer ROTATION_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the dialog spinner unbounded at both ends.
     */
    static final Integer ROTATION_MINIMUM_VALUE = null;
    static final Integer ROTATION_MAXIMUM_VALUE = null;
    private int rotation = ROTATION_DEFAULT_VALUE;

    /**
     * Only one mapper is defined, built to return the response body; its identifier is the default
     * result format.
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
     * Constructor.
     */
    PageRotationNodeSettings() {}

    /**
     * Saves current parameters to settings object.
     *
     * @param settings to save to
     */
    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(COMPARATOR_KEY, comparator);
        settings.addBoolean(COMPARATOR_ENABLED_KEY, comparatorEnabled);
        settings.addInt(ROTATION_KEY, rotation);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads parameters from settings object.
     *
     * @param settings to load from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {

        // Each key falls back to its default when absent, so settings that lack a key still load.
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        comparator = settings.getString(COMPARATOR_KEY, COMPARATOR_DEFAULT_VALUE);
        comparatorEnabled = settings.getBoolean(COMPARATOR_ENABLED_KEY, false);
        rotation = settings.getInt(ROTATION_KEY, ROTATION_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates settings.
     *
     * @throws InvalidSettingsException if a required value is missing
     */
    void validateSettings() throws InvalidSettingsException {

        // Only the file and the result format are required, and an empty string counts as missing,
        // just like null.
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
        fileInput = value;
    }

    String comparator() {
        return comparator;
    }

    void comparator(final String value) {
        comparator = value;
    }

    boolean comparatorEnabled() {
        return comparatorEnabled;
    }

    void comparatorEnabled(final boolean value) {
        comparatorEnabled = value;
    }

    int rotation() {
        return rotation;
    }

    void rotation(final int value) {
        rotation = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Picks the first mapper whose identifier equals the stored format. A format matching none
     * makes orElseThrow raise NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
