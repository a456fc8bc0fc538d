/*
 * Holds the node's options with their defaults, writes and reads them under fixed keys, checks the
 * required ones and resolves the result format identifier to a ResponseMapper. The dialog and the
 * model each keep their own instance, linked only through the framework's settings. The threshold
 * and white percent values are stored together with separate enabled flags, so a value is kept
 * even while it is switched off.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removeblankpages;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RemoveBlankPagesNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * A null default leaves the file unset until chosen, so validateSettings fails until the user
     * picks one.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String THRESHOLD_KEY = "threshold";
    static final Integer THRESHOLD_DEFAULT_VALUE = 10;
    /**
     * Null bounds are handed to the dialog's SpinnerNumberModel, where null means no limit on that
     * side.
     */
    static final Integer THRESHOLD_MINIMUM_VALUE = null;
    static final Integer THRESHOLD_MAXIMUM_VALUE = null;
    private int threshold = THRESHOLD_DEFAULT_VALUE;

    private static final String THRESHOLD_ENABLED_KEY = "thresholdEnabled";
    private boolean thresholdEnabled = false;

    private static final String WHITE_PERCENT_KEY = "whitePercent";
    /**
     * Stored and sent as text, with no numeric parsing anywhere in these classes.
     */
    private static final String WHITE_PERCENT_DEFAULT_VALUE = "99.9";
    private String whitePercent = WHITE_PERCENT_DEFAULT_VALUE;

    private static final String WHITE_PERCENT_ENABLED_KEY = "whitePercentEnabled";
    private boolean whitePercentEnabled = false;

    /**
     * The only mapper defined; its identifier is the default result format, and getResponseMapper
     * searches this array.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addInt(THRESHOLD_KEY, threshold);
        settings.addBoolean(THRESHOLD_ENABLED_KEY, thresholdEnabled);
        settings.addString(WHITE_PERCENT_KEY, whitePercent);
        settings.addBoolean(WHITE_PERCENT_ENABLED_KEY, whitePercentEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each missing key falls back to a default, so settings saved without some keys still load;
     * the result format alone falls back to the literal "raw_response" instead of
     * RESULT_FORMAT_DEFAULT_VALUE.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        threshold = settings.getInt(THRESHOLD_KEY, THRESHOLD_DEFAULT_VALUE);
        thresholdEnabled = settings.getBoolean(THRESHOLD_ENABLED_KEY, false);
        whitePercent = settings.getString(WHITE_PERCENT_KEY, WHITE_PERCENT_DEFAULT_VALUE);
        whitePercentEnabled = settings.getBoolean(WHITE_PERCENT_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the file and the result format are required; threshold and white percent are not
     * checked, even when enabled.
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

    int threshold() {
        return threshold;
    }

    void threshold(int threshold) {
        this.threshold = threshold;
    }

    boolean thresholdEnabled() {
        return thresholdEnabled;
    }

    void thresholdEnabled(boolean thresholdEnabled) {
        this.thresholdEnabled = thresholdEnabled;
    }

    String whitePercent() {
        return whitePercent;
    }

    void whitePercent(String whitePercent) {
        this.whitePercent = whitePercent;
    }

    boolean whitePercentEnabled() {
        return whitePercentEnabled;
    }

    void whitePercentEnabled(boolean whitePercentEnabled) {
        this.whitePercentEnabled = whitePercentEnabled;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Linear search of MAPPERS by identifier; the no-argument orElseThrow throws
     * NoSuchElementException when nothing matches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
