/*
 * Holds the node's settings: a string value and a send-or-not flag for each of four optional query
 * parameters, plus the identifier of the response mapper. saveSettingsTo and loadSettingsFrom
 * write and read these under fixed keys. The dialog and the model each keep their own instance, so
 * a value reaches the model only through a save followed by a load. getResponseMapper turns the
 * stored identifier back into one of the mappers in MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.generatemealplan;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GenerateMealPlanNodeSettings {

    private static final String TIME_FRAME_KEY = "timeFrame";
    /**
     * Strings start out null and flags false, so a fresh node sends no optional parameter.
     */
    private static final String TIME_FRAME_DEFAULT_VALUE = null;
    private String timeFrame = TIME_FRAME_DEFAULT_VALUE;

    private static final String TIME_FRAME_ENABLED_KEY = "timeFrameEnabled";
    private boolean timeFrameEnabled = false;

    private static final String TARGET_CALORIES_KEY = "targetCalories";
    private static final String TARGET_CALORIES_DEFAULT_VALUE = null;
    private String targetCalories = TARGET_CALORIES_DEFAULT_VALUE;

    private static final String TARGET_CALORIES_ENABLED_KEY = "targetCaloriesEnabled";
    private boolean targetCaloriesEnabled = false;

    private static final String DIET_KEY = "diet";
    private static final String DIET_DEFAULT_VALUE = null;
    private String diet = DIET_DEFAULT_VALUE;

    private static final String DIET_ENABLED_KEY = "dietEnabled";
    private boolean dietEnabled = false;

    private static final String EXCLUDE_KEY = "exclude";
    private static final String EXCLUDE_DEFAULT_VALUE = null;
    private String exclude = EXCLUDE_DEFAULT_VALUE;

    private static final String EXCLUDE_ENABLED_KEY = "excludeEnabled";
    private boolean excludeEnabled = false;

    /**
     * The single mapper offered is a simple mapper built to include the response body. Its
     * identifier is both the default format and what getResponseMapper matches against.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(TIME_FRAME_KEY, timeFrame);
        settings.addBoolean(TIME_FRAME_ENABLED_KEY, timeFrameEnabled);
        settings.addString(TARGET_CALORIES_KEY, targetCalories);
        settings.addBoolean(TARGET_CALORIES_ENABLED_KEY, targetCaloriesEnabled);
        settings.addString(DIET_KEY, diet);
        settings.addBoolean(DIET_ENABLED_KEY, dietEnabled);
        settings.addString(EXCLUDE_KEY, exclude);
        settings.addBoolean(EXCLUDE_ENABLED_KEY, excludeEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing key falls back to its default instead of throwing.
        timeFrame = settings.getString(TIME_FRAME_KEY, TIME_FRAME_DEFAULT_VALUE);
        timeFrameEnabled = settings.getBoolean(TIME_FRAME_ENABLED_KEY, false);
        targetCalories = settings.getString(TARGET_CALORIES_KEY, TARGET_CALORIES_DEFAULT_VALUE);
        targetCaloriesEnabled = settings.getBoolean(TARGET_CALORIES_ENABLED_KEY, false);
        diet = settings.getString(DIET_KEY, DIET_DEFAULT_VALUE);
        dietEnabled = settings.getBoolean(DIET_ENABLED_KEY, false);
        exclude = settings.getString(EXCLUDE_KEY, EXCLUDE_DEFAULT_VALUE);
        excludeEnabled = settings.getBoolean(EXCLUDE_ENABLED_KEY, false);

        // A missing result format key yields "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper resolves that only if some mapper has
        // that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked, and null or empty fails. The optional values may be null
     * or empty even when enabled.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    String timeFrame() {
        return timeFrame;
    }

    void timeFrame(final String value) {
        this.timeFrame = value;
    }

    boolean timeFrameEnabled() {
        return timeFrameEnabled;
    }

    void timeFrameEnabled(final boolean value) {
        this.timeFrameEnabled = value;
    }

    String targetCalories() {
        return targetCalories;
    }

    void targetCalories(final String value) {
        this.targetCalories = value;
    }

    boolean targetCaloriesEnabled() {
        return targetCaloriesEnabled;
    }

    void targetCaloriesEnabled(final boolean value) {
        this.targetCaloriesEnabled = value;
    }

    String diet() {
        return diet;
    }

    void diet(final String value) {
        this.diet = value;
    }

    boolean dietEnabled() {
        return dietEnabled;
    }

    void dietEnabled(final boolean value) {
        this.dietEnabled = value;
    }

    String exclude() {
        return exclude;
    }

    void exclude(final String value) {
        this.exclude = value;
    }

    boolean excludeEnabled() {
        return excludeEnabled;
    }

    void excludeEnabled(final boolean value) {
        this.excludeEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Searches MAPPERS linearly by identifier and the first match wins. An identifier with no
     * match makes orElseThrow throw NoSuchElementException, which then surfaces from configure,
     * execute or the dialog's load.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }

}
