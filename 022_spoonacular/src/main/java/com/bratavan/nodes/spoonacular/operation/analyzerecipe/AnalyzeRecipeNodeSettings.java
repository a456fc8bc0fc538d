/*
 * Holds the recipe-analysis node's configuration, with the setting keys, their defaults and the
 * list of supported result formats. The dialog and the model each own an instance and pass values
 * between them through the framework's NodeSettings, using saveSettingsTo and loadSettingsFrom.
 * Each optional query parameter is stored as a value plus an Enabled flag, and the model sends the
 * parameter only when that flag is true. The default body is read from a bundled resource when the
 * class loads. getResponseMapper resolves the stored result-format identifier back to an entry in
 * MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.analyzerecipe;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;
import com.bratavan.nodes.spoonacular.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AnalyzeRecipeNodeSettings {
	
	// Language
	private static final String LANGUAGE_KEY = "language";
	
	/**
	 * A null default is stored and loaded as null, and the dialog shows it as an empty text field.
	 */
	private static final String LANGUAGE_DEFAULT_VALUE = null;
	
	private String language = LANGUAGE_DEFAULT_VALUE;
	
	private static final String LANGUAGE_ENABLED_KEY = "languageEnabled";
	
	/**
	 * All Enabled flags start as false, so a fresh node sends no optional query parameters.
	 */
	private boolean languageEnabled = false;
	
	// Include Nutrition
	private static final String INCLUDE_NUTRITION_KEY = "includeNutrition";
	
	private static final boolean INCLUDE_NUTRITION_DEFAULT_VALUE = false;
	
	private boolean includeNutrition = INCLUDE_NUTRITION_DEFAULT_VALUE;
	
	private static final String INCLUDE_NUTRITION_ENABLED_KEY = "includeNutritionEnabled";
	
	private boolean includeNutritionEnabled = false;
	
	// Include Taste
	private static final String INCLUDE_TASTE_KEY = "includeTaste";
	
	private static final boolean INCLUDE_TASTE_DEFAULT_VALUE = false;
	
	private boolean includeTaste = INCLUDE_TASTE_DEFAULT_VALUE;
	
	private static final String INCLUDE_TASTE_ENABLED_KEY = "includeTasteEnabled";
	
	private boolean includeTasteEnabled = false;
	
	// Body
	private static final String BODY_KEY = "body";
	
	/**
	 * This resource is read once, when the class is initialised, and is used both for new
	 * instances and as the load fallback.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", AnalyzeRecipeNodeSettings.class);
	
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	
	private String body = BODY_DEFAULT_VALUE;
	
	// Result Format
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { 
			new SimpleResponseMapper.Builder()
			.withBody()
			.build()
		};
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	
	/**
	 * The default is the identifier of the first and only entry in MAPPERS.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	/**
	 * Writes every field, including values whose Enabled flag is off, so they survive a save and
	 * load cycle.
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(LANGUAGE_KEY, language);
		settings.addBoolean(LANGUAGE_ENABLED_KEY, languageEnabled);
		settings.addBoolean(INCLUDE_NUTRITION_KEY, includeNutrition);
		settings.addBoolean(INCLUDE_NUTRITION_ENABLED_KEY, includeNutritionEnabled);
		settings.addBoolean(INCLUDE_TASTE_KEY, includeTaste);
		settings.addBoolean(INCLUDE_TASTE_ENABLED_KEY, includeTasteEnabled);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	
	/**
	 * Every read takes a default, so a missing key falls back to a default value instead of
	 * throwing.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
		languageEnabled = settings.getBoolean(LANGUAGE_ENABLED_KEY, false);
		includeNutrition = settings.getBoolean(INCLUDE_NUTRITION_KEY, INCLUDE_NUTRITION_DEFAULT_VALUE);
		includeNutritionEnabled = settings.getBoolean(INCLUDE_NUTRITION_ENABLED_KEY, false);
		includeTaste = settings.getBoolean(INCLUDE_TASTE_KEY, INCLUDE_TASTE_DEFAULT_VALUE);
		includeTasteEnabled = settings.getBoolean(INCLUDE_TASTE_ENABLED_KEY, false);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		
		// When the key is missing, the fallback here is "raw_response" rather than
		// RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper resolves it only if some mapper has
		// that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	
	/**
	 * Only the result format is checked; a null or empty value fails, while the language and body
	 * are accepted as they are.
	 */
	void validateSettings() throws InvalidSettingsException {
		
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
		
	}
	
	String language() {
		return language;
	}
	
	void language(String value) {
		language = value;
	}
	
	boolean languageEnabled() {
		return languageEnabled;
	}
	
	void languageEnabled(boolean value) {
		languageEnabled = value;
	}
	
	boolean includeNutrition() {
		return includeNutrition;
	}
	
	void includeNutrition(boolean value) {
		includeNutrition = value;
	}
	
	boolean includeNutritionEnabled() {
		return includeNutritionEnabled;
	}
	
	void includeNutritionEnabled(boolean value) {
		includeNutritionEnabled = value;
	}
	
	boolean includeTaste() {
		return includeTaste;
	}

	void includeTaste(boolean value) {
		includeTaste = value;
	}
	
	boolean includeTasteEnabled() {
		return includeTasteEnabled;
	}
	
	void includeTasteEnabled(boolean value) {
		includeTasteEnabled = value;
	}
	
	String body() {
		return body;
	}
	
	void body(String value) {
		body = value;
	}
	
	String resultFormat() {
		return resultFormat;
	}
	
	void resultFormat(String value) {
		resultFormat = value;
	}
	
	/**
	 * Finds the first mapper in MAPPERS whose identifier equals the stored string. If none
	 * matches, orElseThrow throws NoSuchElementException, which reaches configure, execute and the
	 * dialog's load.
	 */
	ResponseMapper getResponseMapper() {
    	final String resultFormat = this.resultFormat();
    	return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
