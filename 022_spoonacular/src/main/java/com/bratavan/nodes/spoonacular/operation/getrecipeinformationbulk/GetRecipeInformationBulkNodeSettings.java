/*
 * Holds the four settings of the bulk recipe request: ids, the nutrition flag, whether that flag
 * is sent, and the result format. It reads and writes them under fixed keys, falling back to
 * defaults when a key is absent. It checks the two required values and resolves the result format
 * identifier to one of the available response mappers. The dialog and the model each keep their
 * own instance and exchange values only through the framework's settings objects.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeinformationbulk;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetRecipeInformationBulkNodeSettings {

    private static final String IDS_KEY = "ids";

    /**
     * No default ids: a fresh instance fails validation until ids are set.
     */
    private static final String IDS_DEFAULT_VALUE = null;

    private String ids = IDS_DEFAULT_VALUE;

    private static final String INCLUDE_NUTRITION_KEY = "includeNutrition";

    private static final boolean INCLUDE_NUTRITION_DEFAULT_VALUE = false;

    private boolean includeNutrition = INCLUDE_NUTRITION_DEFAULT_VALUE;

    private static final String INCLUDE_NUTRITION_ENABLED_KEY = "includeNutritionEnabled";

    /**
     * Off by default, so includeNutrition is not sent until the user turns it on.
     */
    private boolean includeNutritionEnabled = false;

    /**
     * Available output formats; currently a single mapper that puts the response body into the
     * table, and its identifier is the default format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(IDS_KEY, ids);
        settings.addBoolean(INCLUDE_NUTRITION_KEY, includeNutrition);
        settings.addBoolean(INCLUDE_NUTRITION_ENABLED_KEY, includeNutritionEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read supplies a default, so settings saved without some key still load instead of
     * throwing.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        includeNutrition = settings.getBoolean(INCLUDE_NUTRITION_KEY, INCLUDE_NUTRITION_DEFAULT_VALUE);
        includeNutritionEnabled = settings.getBoolean(INCLUDE_NUTRITION_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only ids and result format are checked, and an empty string counts as missing; the nutrition
     * flags always have a value.
     */
    void validateSettings() throws InvalidSettingsException {

        if (ids == null || ids.isEmpty()) {
            throw new InvalidSettingsException("Value for “Ids” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    String ids() {
        return ids;
    }

    void ids(String value) {
        this.ids = value;
    }

    boolean includeNutrition() {
        return this.includeNutrition;
    }

    void includeNutrition(boolean value) {
        this.includeNutrition = value;
    }

    boolean includeNutritionEnabled() {
        return this.includeNutritionEnabled;
    }

    void includeNutritionEnabled(boolean value) {
        this.includeNutritionEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored format; if none matches,
     * orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
