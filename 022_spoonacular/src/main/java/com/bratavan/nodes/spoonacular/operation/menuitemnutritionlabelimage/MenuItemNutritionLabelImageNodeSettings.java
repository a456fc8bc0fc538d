/*
 * Holds the node's configuration and reads and writes it to KNIME settings under fixed keys. Each
 * of the three boolean query options has a value and a separate Enabled flag, and both default to
 * false, so a fresh node sends none of them. MAPPERS lists the selectable result formats,
 * resultFormat stores the chosen identifier and getResponseMapper resolves it back to a mapper.
 * The dialog and the model each own an instance and share values only through saved settings.
 */
package com.bratavan.nodes.spoonacular.operation.menuitemnutritionlabelimage;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class MenuItemNutritionLabelImageNodeSettings {

	private static final String ID_KEY = "id";

	/**
	 * A node that has never been configured has a null id.
	 */
	private static final String ID_DEFAULT_VALUE = null;

	private String id = ID_DEFAULT_VALUE;

	private static final String SHOW_OPTIONAL_NUTRIENTS_KEY = "showOptionalNutrients";

	private static final boolean SHOW_OPTIONAL_NUTRIENTS_DEFAULT_VALUE = false;

	private boolean showOptionalNutrients = SHOW_OPTIONAL_NUTRIENTS_DEFAULT_VALUE;

	private static final String SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY = "showOptionalNutrientsEnabled";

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
	 * Holds a single mapper that keeps only the response body; its identifier is the default
	 * result format and the combo box's only entry.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * Static fields initialize in textual order, so this must stay below MAPPERS, which is read
	 * here.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(ID_KEY, id);
		settings.addBoolean(SHOW_OPTIONAL_NUTRIENTS_KEY, showOptionalNutrients);
		settings.addBoolean(SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY, showOptionalNutrientsEnabled);
		settings.addBoolean(SHOW_ZERO_VALUES_KEY, showZeroValues);
		settings.addBoolean(SHOW_ZERO_VALUES_ENABLED_KEY, showZeroValuesEnabled);
		settings.addBoolean(SHOW_INGREDIENTS_KEY, showIngredients);
		settings.addBoolean(SHOW_INGREDIENTS_ENABLED_KEY, showIngredientsEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each missing key falls back to its default, so settings without the Enabled keys load with
	 * all three parameters switched off.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
		showOptionalNutrients = settings.getBoolean(SHOW_OPTIONAL_NUTRIENTS_KEY, SHOW_OPTIONAL_NUTRIENTS_DEFAULT_VALUE);
		showOptionalNutrientsEnabled = settings.getBoolean(SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY, false);
		showZeroValues = settings.getBoolean(SHOW_ZERO_VALUES_KEY, SHOW_ZERO_VALUES_DEFAULT_VALUE);
		showZeroValuesEnabled = settings.getBoolean(SHOW_ZERO_VALUES_ENABLED_KEY, false);
		showIngredients = settings.getBoolean(SHOW_INGREDIENTS_KEY, SHOW_INGREDIENTS_DEFAULT_VALUE);
		showIngredientsEnabled = settings.getBoolean(SHOW_INGREDIENTS_ENABLED_KEY, false);
		// A missing result format loads as the literal "raw_response", and getResponseMapper only
		// succeeds if some mapper in MAPPERS has that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only resultFormat is checked; an id that is null or empty passes.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String id() {
		return id;
	}

	void id(String value) {
		this.id = value;
	}

	boolean showOptionalNutrients() {
		return showOptionalNutrients;
	}

	void showOptionalNutrients(boolean value) {
		this.showOptionalNutrients = value;
	}

	boolean showOptionalNutrientsEnabled() {
		return showOptionalNutrientsEnabled;
	}

	void showOptionalNutrientsEnabled(boolean value) {
		this.showOptionalNutrientsEnabled = value;
	}

	boolean showZeroValues() {
		return showZeroValues;
	}

	void showZeroValues(boolean value) {
		this.showZeroValues = value;
	}

	boolean showZeroValuesEnabled() {
		return showZeroValuesEnabled;
	}

	void showZeroValuesEnabled(boolean value) {
		this.showZeroValuesEnabled = value;
	}

	boolean showIngredients() {
		return showIngredients;
	}

	void showIngredients(boolean value) {
		this.showIngredients = value;
	}

	boolean showIngredientsEnabled() {
		return showIngredientsEnabled;
	}

	void showIngredientsEnabled(boolean value) {
		this.showIngredientsEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Searches MAPPERS in order and returns the first mapper whose identifier equals resultFormat.
	 * If none matches, orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		// Copied into a local variable so the lambda below captures an effectively final value.
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
