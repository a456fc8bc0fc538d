/*
 * Holds the request settings: a product id, three optional boolean query flags each paired with an
 * enabled flag, and a result format identifier. saveSettingsTo and loadSettingsFrom write and read
 * every value under its own key, and absent keys fall back to defaults. validateSettings requires
 * only a non-empty result format. getResponseMapper turns the stored identifier back into one of
 * the MAPPERS entries. The dialog and the node model each keep their own instance.
 */
package com.bratavan.nodes.spoonacular.operation.productnutritionlabelimage;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ProductNutritionLabelImageNodeSettings {

    private static final String ID_KEY = "id";

    /**
     * Null means no id has been entered yet; validateSettings does not check it.
     */
    private static final String ID_DEFAULT_VALUE = null;

    private String id = ID_DEFAULT_VALUE;

    private static final String SHOW_OPTIONAL_NUTRIENTS_KEY = "showOptionalNutrients";

    private static final boolean SHOW_OPTIONAL_NUTRIENTS_DEFAULT_VALUE = false;

    private boolean showOptionalNutrients = SHOW_OPTIONAL_NUTRIENTS_DEFAULT_VALUE;

    private static final String SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY = "showOptionalNutrientsEnabled";

    /**
     * Every enabled flag defaults to false, so a new node sends no optional query parameters.
     */
    private boolean showOptionalNutrientsEnabled = false;

    private static final String SHOW_ZERO_VALUES_KEY = "showZeroValues";

    private static final boolean SHOW_ZERO_VALUES_DEFAULT_VALUE = false;

    private boolean showZeroValues = SHOW_ZERO_VALUES_DEFAULT_VALUE;

    private static final String SHOW_ZERO_VALUES_ENABLED_KEY = "showZeroValuesEnabled";

    private boolean showZeroValuesEnabled = false;

    private static final String SHOW_INGREDIENTS_KEY = "showIngredients";

    private static final boolean SHOW_INGREDIENTS_DEFAULT_VALUE = false;

    private boolean showIngredients = SHOW_INGREDIENTS_DEFAULT_VALUE;

    private static final String SHOW_INGREDIENTS_ENABLED_KEY = "showIngredientsEnabled";

    private boolean showIngredientsEnabled = false;

    /**
     * The only mapper builds its table from the response body. The dialog lists this array, and
     * the default format is its identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    		new SimpleResponseMapper.Builder().withBody().build()
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Taken from the first mapper, so a fresh instance resolves in getResponseMapper without any
     * saved settings.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ID_KEY, id);
        settings.addBoolean(SHOW_OPTIONAL_NUTRIENTS_KEY, showOptionalNutrients);
        settings.addBoolean(SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY, showOptionalNutrientsEnabled);
        settings.addBoolean(SHOW_ZERO_VALUES_KEY, showZeroValues);
        settings.addBoolean(SHOW_ZERO_VALUES_ENABLED_KEY, showZeroValuesEnabled);
        settings.addBoolean(SHOW_INGREDIENTS_KEY, showIngredients);
        settings.addBoolean(SHOW_INGREDIENTS_ENABLED_KEY, showIngredientsEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        showOptionalNutrients = settings.getBoolean(SHOW_OPTIONAL_NUTRIENTS_KEY, SHOW_OPTIONAL_NUTRIENTS_DEFAULT_VALUE);
        showOptionalNutrientsEnabled = settings.getBoolean(SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY, false);
        showZeroValues = settings.getBoolean(SHOW_ZERO_VALUES_KEY, SHOW_ZERO_VALUES_DEFAULT_VALUE);
        showZeroValuesEnabled = settings.getBoolean(SHOW_ZERO_VALUES_ENABLED_KEY, false);
        showIngredients = settings.getBoolean(SHOW_INGREDIENTS_KEY, SHOW_INGREDIENTS_DEFAULT_VALUE);
        showIngredientsEnabled = settings.getBoolean(SHOW_INGREDIENTS_ENABLED_KEY, false);
        // When the key is absent, the literal "raw_response" is used rather than
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper finds a mapper for it only if some mapper
        // carries that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is required: null or empty throws, while a null id passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

	String id() {
		return id;
	}

	void id(final String value) {
		this.id = value;
	}

	boolean showOptionalNutrients() {
		return showOptionalNutrients;
	}

	void showOptionalNutrients(final boolean value) {
		this.showOptionalNutrients = value;
	}

	boolean showOptionalNutrientsEnabled() {
		return showOptionalNutrientsEnabled;
	}

	void showOptionalNutrientsEnabled(final boolean value) {
		this.showOptionalNutrientsEnabled = value;
	}

	boolean showZeroValues() {
		return showZeroValues;
	}

	void showZeroValues(final boolean value) {
		this.showZeroValues = value;
	}

	boolean showZeroValuesEnabled() {
		return showZeroValuesEnabled;
	}

	void showZeroValuesEnabled(final boolean value) {
		this.showZeroValuesEnabled = value;
	}

	boolean showIngredients() {
		return showIngredients;
	}

	void showIngredients(final boolean value) {
		this.showIngredients = value;
	}

	boolean showIngredientsEnabled() {
		return showIngredientsEnabled;
	}

	void showIngredientsEnabled(final boolean value) {
		this.showIngredientsEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored format. A format that matches
	 * none, null included, makes orElseThrow throw NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
		.filter(m -> m.identifier().equals(resultFormat))
		.findFirst()
		.orElseThrow();
	}

}
