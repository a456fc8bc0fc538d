/*
 * Holds the node's values, each with a settings key and a default, and writes and reads them by
 * those keys. Dialog and model each own an instance and exchange values only through the KNIME
 * NodeSettings objects. Each optional boolean is paired with an enabled flag that defaults to
 * false, so a fresh node sends no optional query parameters. resultFormat stores a mapper
 * identifier, and getResponseMapper turns it back into one of the MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.menuitemnutritionlabelwidget;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class MenuItemNutritionLabelWidgetNodeSettings {
    
	private static final String ID_KEY = "id";
	/**
	 * validateSettings checks only resultFormat, so a null id does not stop configure.
	 */
	private static final String ID_DEFAULT_VALUE = null;
	private String id = ID_DEFAULT_VALUE;
	
	private static final String DEFAULT_CSS_KEY = "defaultCss";
	private static final boolean DEFAULT_CSS_DEFAULT_VALUE = true;
	private boolean defaultCss = DEFAULT_CSS_DEFAULT_VALUE;
	
	private static final String DEFAULT_CSS_ENABLED_KEY = "defaultCssEnabled";
	/**
	 * The enabled flags have no default constant; loadSettingsFrom uses the literal false for
	 * each.
	 */
	private boolean defaultCssEnabled = false;
	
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
	 * Supplies both the dialog's combo box entries and the lookup list for getResponseMapper.
	 */
	static final ResponseMapper[] MAPPERS =  {
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The first mapper's identifier is the default before any settings are loaded.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ID_KEY, id);
		settings.addBoolean(DEFAULT_CSS_KEY, defaultCss);
		settings.addBoolean(DEFAULT_CSS_ENABLED_KEY, defaultCssEnabled);
		settings.addBoolean(SHOW_OPTIONAL_NUTRIENTS_KEY, showOptionalNutrients);
		settings.addBoolean(SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY, showOptionalNutrientsEnabled);
		settings.addBoolean(SHOW_ZERO_VALUES_KEY, showZeroValues);
		settings.addBoolean(SHOW_ZERO_VALUES_ENABLED_KEY, showZeroValuesEnabled);
		settings.addBoolean(SHOW_INGREDIENTS_KEY, showIngredients);
		settings.addBoolean(SHOW_INGREDIENTS_ENABLED_KEY, showIngredientsEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Each getter falls back to its default when the key is absent, so settings missing a key
		// still load without error.
		id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
		defaultCss = settings.getBoolean(DEFAULT_CSS_KEY, DEFAULT_CSS_DEFAULT_VALUE);
		defaultCssEnabled = settings.getBoolean(DEFAULT_CSS_ENABLED_KEY, false);
		showOptionalNutrients = settings.getBoolean(SHOW_OPTIONAL_NUTRIENTS_KEY, SHOW_OPTIONAL_NUTRIENTS_DEFAULT_VALUE);
		showOptionalNutrientsEnabled = settings.getBoolean(SHOW_OPTIONAL_NUTRIENTS_ENABLED_KEY, false);
		showZeroValues = settings.getBoolean(SHOW_ZERO_VALUES_KEY, SHOW_ZERO_VALUES_DEFAULT_VALUE);
		showZeroValuesEnabled = settings.getBoolean(SHOW_ZERO_VALUES_ENABLED_KEY, false);
		showIngredients = settings.getBoolean(SHOW_INGREDIENTS_KEY, SHOW_INGREDIENTS_DEFAULT_VALUE);
		showIngredientsEnabled = settings.getBoolean(SHOW_INGREDIENTS_ENABLED_KEY, false);
		// An absent key yields the literal identifier raw_response, not
		// RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper later looks that string up among MAPPERS.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	
	/**
	 * Only resultFormat is checked, and both null and empty strings are rejected.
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
	

	boolean defaultCss() {
		return defaultCss;
	}
	void defaultCss(boolean value) {
		this.defaultCss = value;
	}
	

	boolean defaultCssEnabled() {
		return defaultCssEnabled;
	}
	void defaultCssEnabled(boolean value) {
		this.defaultCssEnabled = value;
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
	void resultFormat(String value)
	{
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper(){
		final String resultFormat = this.resultFormat();
		// Searches MAPPERS in order and returns the first one whose identifier equals the stored
		// string. orElseThrow throws NoSuchElementException when none matches.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	
}
