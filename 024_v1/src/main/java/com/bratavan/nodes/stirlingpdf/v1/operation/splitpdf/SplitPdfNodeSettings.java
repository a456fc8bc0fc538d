/*
 * Holds the node's persisted parameters, each under its own key, and moves them to and from KNIME
 * NodeSettings. The dialog fills its instance from the widgets and calls validateSettings before
 * saveSettingsTo, while the model loads its own instance and validates it during configure. Each
 * of the three optional request parameters pairs a value with a boolean enable flag, and the model
 * sends the value only when the flag is true. MAPPERS lists the selectable result formats, and
 * getResponseMapper turns the stored identifier back into one of them.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * The settings model for the <em>Split PDF</em> node.
 * 
 */
class SplitPdfNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * A fresh instance has no file, so it fails validateSettings until a file is chosen.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String HORIZONTAL_DIVISIONS_KEY = "horizontalDivisions";
    static final Integer HORIZONTAL_DIVISIONS_DEFAULT_VALUE = 0;
    /**
     * These null bounds go straight into the dialog's SpinnerNumberModel and leave it unbounded;
     * nothing in this class range-checks the divisions.
     */
    static final Integer HORIZONTAL_DIVISIONS_MINIMUM_VALUE = null;
    static final Integer HORIZONTAL_DIVISIONS_MAXIMUM_VALUE = null;
    private int horizontalDivisions = HORIZONTAL_DIVISIONS_DEFAULT_VALUE;
    
    private static final String HORIZONTAL_DIVISIONS_ENABLED_KEY = "horizontalDivisionsEnabled";
    /**
     * All enable flags default to false, so with default settings the model sends only the file
     * part.
     */
    private boolean horizontalDivisionsEnabled = false;

    private static final String VERTICAL_DIVISIONS_KEY = "verticalDivisions";
    static final Integer VERTICAL_DIVISIONS_DEFAULT_VALUE = 0;
    static final Integer VERTICAL_DIVISIONS_MINIMUM_VALUE = null;
    static final Integer VERTICAL_DIVISIONS_MAXIMUM_VALUE = null;
    private int verticalDivisions = VERTICAL_DIVISIONS_DEFAULT_VALUE;
    
    private static final String VERTICAL_DIVISIONS_ENABLED_KEY = "verticalDivisionsEnabled";
    private boolean verticalDivisionsEnabled = false;

    private static final String MERGE_KEY = "merge";
    private static final boolean MERGE_DEFAULT_VALUE = false;
    private boolean merge = MERGE_DEFAULT_VALUE;
    
    private static final String MERGE_ENABLED_KEY = "mergeEnabled";
    private boolean mergeEnabled = false;

    /**
     * There is a single entry, so RESULT_FORMAT_DEFAULT_VALUE and the dialog's initial combo box
     * selection are both this mapper.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static initializers run in textual order, so MAPPERS is already filled when this default is
     * computed.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addInt(HORIZONTAL_DIVISIONS_KEY, horizontalDivisions);
        settings.addBoolean(HORIZONTAL_DIVISIONS_ENABLED_KEY, horizontalDivisionsEnabled);
        settings.addInt(VERTICAL_DIVISIONS_KEY, verticalDivisions);
        settings.addBoolean(VERTICAL_DIVISIONS_ENABLED_KEY, verticalDivisionsEnabled);
        settings.addBoolean(MERGE_KEY, merge);
        settings.addBoolean(MERGE_ENABLED_KEY, mergeEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Every getter passes a default, so settings that lack a key load without throwing. A missing
     * file input loads as null and is rejected later by validateSettings.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        horizontalDivisions = settings.getInt(HORIZONTAL_DIVISIONS_KEY, HORIZONTAL_DIVISIONS_DEFAULT_VALUE);
        horizontalDivisionsEnabled = settings.getBoolean(HORIZONTAL_DIVISIONS_ENABLED_KEY, false);
        verticalDivisions = settings.getInt(VERTICAL_DIVISIONS_KEY, VERTICAL_DIVISIONS_DEFAULT_VALUE);
        verticalDivisionsEnabled = settings.getBoolean(VERTICAL_DIVISIONS_ENABLED_KEY, false);
        merge = settings.getBoolean(MERGE_KEY, MERGE_DEFAULT_VALUE);
        mergeEnabled = settings.getBoolean(MERGE_ENABLED_KEY, false);
        // A missing result format loads as the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper succeeds only if some mapper has that
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only presence is checked. The divisions values and flags are not validated, and a result
     * format that matches no mapper passes here but fails later in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if(this.fileInput == null || this.fileInput.isEmpty()){
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }

        if (this.resultFormat == null || this.resultFormat.isEmpty()){
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String fileInput() {
        return fileInput;
    }

    void fileInput(String value) {
        fileInput = value;
    }

    int horizontalDivisions() {
        return horizontalDivisions;
    }

    void horizontalDivisions(int value) {
        horizontalDivisions = value;
    }

    boolean horizontalDivisionsEnabled() {
        return horizontalDivisionsEnabled;
    }

    void horizontalDivisionsEnabled(boolean value) {
        horizontalDivisionsEnabled = value;
    }

    int verticalDivisions() {
        return verticalDivisions;
    }

    void verticalDivisions(int value) {
        verticalDivisions = value;
    }

    boolean verticalDivisionsEnabled() {
        return verticalDivisionsEnabled;
    }

    void verticalDivisionsEnabled(boolean value) {
        verticalDivisionsEnabled = value;
    }

    boolean merge() {
        return merge;
    }

    void merge(boolean value) {
        merge = value;
    }

    boolean mergeEnabled() {
        return mergeEnabled;
    }

    void mergeEnabled(boolean value) {
        mergeEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS for the first mapper whose identifier equals resultFormat. orElseThrow
     * raises NoSuchElementException when none matches, which includes a null resultFormat.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
