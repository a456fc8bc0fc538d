/*
 * Holds the options for the extract-image-scans node: a file path, five integer tuning values each
 * paired with an enabled flag, and the name of a result mapper. saveSettingsTo writes every field
 * under its own key, and loadSettingsFrom reads them back, falling back to the declared defaults
 * when a key is missing, so both methods must use the same key set. validateSettings checks only
 * the two required strings. getResponseMapper turns the stored format name into one of the entries
 * in MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractimagescans;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ExtractImageScansNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    /**
     * Null until it is set or loaded; validateSettings rejects both null and the empty string.
     */
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String ANGLE_THRESHOLD_KEY = "angleThreshold";
    static final Integer ANGLE_THRESHOLD_DEFAULT_VALUE = 5;
    /**
     * The bounds are null for all five numeric options, and nothing in this class enforces a
     * range, so any int, including a negative one, is stored and saved as is.
     */
    static final Integer ANGLE_THRESHOLD_MINIMUM_VALUE = null;
    static final Integer ANGLE_THRESHOLD_MAXIMUM_VALUE = null;
    /**
     * Each value and its enabled flag are kept and saved independently, so a value survives while
     * its flag is off and reappears when the flag is switched back on.
     */
    private int angleThreshold = ANGLE_THRESHOLD_DEFAULT_VALUE;
    private static final String ANGLE_THRESHOLD_ENABLED_KEY = "angleThresholdEnabled";
    private boolean angleThresholdEnabled = false;

    private static final String TOLERANCE_KEY = "tolerance";
    static final Integer TOLERANCE_DEFAULT_VALUE = 20;
    static final Integer TOLERANCE_MINIMUM_VALUE = null;
    static final Integer TOLERANCE_MAXIMUM_VALUE = null;
    private int tolerance = TOLERANCE_DEFAULT_VALUE;
    private static final String TOLERANCE_ENABLED_KEY = "toleranceEnabled";
    private boolean toleranceEnabled = false;

    private static final String MIN_AREA_KEY = "minArea";
    static final Integer MIN_AREA_DEFAULT_VALUE = 8000;
    static final Integer MIN_AREA_MINIMUM_VALUE = null;
    static final Integer MIN_AREA_MAXIMUM_VALUE = null;
    private int minArea = MIN_AREA_DEFAULT_VALUE;
    private static final String MIN_AREA_ENABLED_KEY = "minAreaEnabled";
    private boolean minAreaEnabled = false;

    private static final String MIN_CONTOUR_AREA_KEY = "minContourArea";
    static final Integer MIN_CONTOUR_AREA_DEFAULT_VALUE = 500;
    static final Integer MIN_CONTOUR_AREA_MINIMUM_VALUE = null;
    static final Integer MIN_CONTOUR_AREA_MAXIMUM_VALUE = null;
    private int minContourArea = MIN_CONTOUR_AREA_DEFAULT_VALUE;
    private static final String MIN_CONTOUR_AREA_ENABLED_KEY = "minContourAreaEnabled";
    private boolean minContourAreaEnabled = false;

    private static final String BORDER_SIZE_KEY = "borderSize";
    static final Integer BORDER_SIZE_DEFAULT_VALUE = 1;
    static final Integer BORDER_SIZE_MINIMUM_VALUE = null;
    static final Integer BORDER_SIZE_MAXIMUM_VALUE = null;
    private int borderSize = BORDER_SIZE_DEFAULT_VALUE;
    private static final String BORDER_SIZE_ENABLED_KEY = "borderSizeEnabled";
    private boolean borderSizeEnabled = false;

    /**
     * The list of result formats; with a single entry, the default below and every resolvable
     * resultFormat must equal that mapper's identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Taken from the first mapper during class initialization; static fields initialize in textual
     * order, so MAPPERS must be declared above this line or it would still be null here.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all twelve entries unconditionally, including values whose flag is off and a null
     * file input; the keys here must match those read in loadSettingsFrom.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, this.fileInput);
        settings.addInt(ANGLE_THRESHOLD_KEY, this.angleThreshold);
        settings.addBoolean(ANGLE_THRESHOLD_ENABLED_KEY, this.angleThresholdEnabled);
        settings.addInt(TOLERANCE_KEY, this.tolerance);
        settings.addBoolean(TOLERANCE_ENABLED_KEY, this.toleranceEnabled);
        settings.addInt(MIN_AREA_KEY, this.minArea);
        settings.addBoolean(MIN_AREA_ENABLED_KEY, this.minAreaEnabled);
        settings.addInt(MIN_CONTOUR_AREA_KEY, this.minContourArea);
        settings.addBoolean(MIN_CONTOUR_AREA_ENABLED_KEY, this.minContourAreaEnabled);
        settings.addInt(BORDER_SIZE_KEY, this.borderSize);
        settings.addBoolean(BORDER_SIZE_ENABLED_KEY, this.borderSizeEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Each read supplies a default, so settings that lack a key load without an exception and take
     * the default value for that field.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        this.fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        this.angleThreshold = settings.getInt(ANGLE_THRESHOLD_KEY, ANGLE_THRESHOLD_DEFAULT_VALUE);
        this.angleThresholdEnabled = settings.getBoolean(ANGLE_THRESHOLD_ENABLED_KEY, false);
        this.tolerance = settings.getInt(TOLERANCE_KEY, TOLERANCE_DEFAULT_VALUE);
        this.toleranceEnabled = settings.getBoolean(TOLERANCE_ENABLED_KEY, false);
        this.minArea = settings.getInt(MIN_AREA_KEY, MIN_AREA_DEFAULT_VALUE);
        this.minAreaEnabled = settings.getBoolean(MIN_AREA_ENABLED_KEY, false);
        this.minContourArea = settings.getInt(MIN_CONTOUR_AREA_KEY, MIN_CONTOUR_AREA_DEFAULT_VALUE);
        this.minContourAreaEnabled = settings.getBoolean(MIN_CONTOUR_AREA_ENABLED_KEY, false);
        this.borderSize = settings.getInt(BORDER_SIZE_KEY, BORDER_SIZE_DEFAULT_VALUE);
        this.borderSizeEnabled = settings.getBoolean(BORDER_SIZE_ENABLED_KEY, false);
        // When the key is absent, resultFormat becomes this literal, and getResponseMapper later
        // resolves it against the identifiers in MAPPERS.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the two required strings are checked; the numeric options and their flags pass with any
     * value. The first failure throws, so only one message is reported at a time.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.fileInput == null || this.fileInput.isEmpty())
            throw new InvalidSettingsException("Value for “File Input” is required.");
        if (this.resultFormat == null || this.resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    String fileInput() {
        return fileInput;
    }

    void fileInput(String value) {
        fileInput = value;
    }

    int angleThreshold() {
        return angleThreshold;
    }

    void angleThreshold(int value) {
        angleThreshold = value;
    }

    boolean angleThresholdEnabled() {
        return angleThresholdEnabled;
    }

    void angleThresholdEnabled(boolean value) {
        angleThresholdEnabled = value;
    }

    int tolerance() {
        return tolerance;
    }

    void tolerance(int value) {
        tolerance = value;
    }

    boolean toleranceEnabled() {
        return toleranceEnabled;
    }

    void toleranceEnabled(boolean value) {
        toleranceEnabled = value;
    }

    int minArea() {
        return minArea;
    }

    void minArea(int value) {
        minArea = value;
    }

    boolean minAreaEnabled() {
        return minAreaEnabled;
    }

    void minAreaEnabled(boolean value) {
        minAreaEnabled = value;
    }

    int minContourArea() {
        return minContourArea;
    }

    void minContourArea(int value) {
        minContourArea = value;
    }

    boolean minContourAreaEnabled() {
        return minContourAreaEnabled;
    }

    void minContourAreaEnabled(boolean value) {
        minContourAreaEnabled = value;
    }

    int borderSize() {
        return borderSize;
    }

    void borderSize(int value) {
        borderSize = value;
    }

    boolean borderSizeEnabled() {
        return borderSizeEnabled;
    }

    void borderSizeEnabled(boolean value) {
        borderSizeEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Scans MAPPERS in order and returns the first mapper whose identifier equals resultFormat. If
     * none matches, orElseThrow raises NoSuchElementException; a null resultFormat never matches,
     * because equals(null) is false.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

}
