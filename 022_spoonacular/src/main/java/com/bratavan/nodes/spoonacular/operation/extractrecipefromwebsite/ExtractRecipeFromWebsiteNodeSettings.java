/*
 * Holds the node's configuration: a Url string, four optional boolean request flags each paired
 * with an enable flag, and the identifier of a response mapper. saveSettingsTo and
 * loadSettingsFrom write and read every field under its own key. validateSettings checks the two
 * required strings, and getResponseMapper turns the stored identifier back into one of the
 * MAPPERS. The dialog and the node model each hold their own instance and exchange values only
 * through KNIME node settings.
 */
package com.bratavan.nodes.spoonacular.operation.extractrecipefromwebsite;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ExtractRecipeFromWebsiteNodeSettings {

	private static final String URL_KEY = "url";
	/**
	 * Url has no default, so a fresh instance fails validateSettings until a value is set.
	 */
	private static final String URL_DEFAULT_VALUE = null;
	private String url = ExtractRecipeFromWebsiteNodeSettings.URL_DEFAULT_VALUE;
	private static final String FORCE_EXTRACTION_KEY = "forceExtraction";
	private static final boolean FORCE_EXTRACTION_DEFAULT_VALUE = false;
	private boolean forceExtraction = ExtractRecipeFromWebsiteNodeSettings.FORCE_EXTRACTION_DEFAULT_VALUE;
	private static final String FORCE_EXTRACTION_ENABLED_KEY = "forceExtractionEnabled";
	/**
	 * Enable flags start false, so by default no optional flag is sent; the value defaults only
	 * matter once a user enables one.
	 */
	private boolean forceExtractionEnabled = false;
	private static final String ANALYZE_KEY = "analyze";
	private static final boolean ANALYZE_DEFAULT_VALUE = false;
	private boolean analyze = ExtractRecipeFromWebsiteNodeSettings.ANALYZE_DEFAULT_VALUE;
	private static final String ANALYZE_ENABLED_KEY = "analyzeEnabled";
	private boolean analyzeEnabled = false;
	private static final String INCLUDE_NUTRITION_KEY = "includeNutrition";
	private static final boolean INCLUDE_NUTRITION_DEFAULT_VALUE = false;
	private boolean includeNutrition = ExtractRecipeFromWebsiteNodeSettings.INCLUDE_NUTRITION_DEFAULT_VALUE;
	private static final String INCLUDE_NUTRITION_ENABLED_KEY = "includeNutritionEnabled";
	private boolean includeNutritionEnabled = false;
	private static final String INCLUDE_TASTE_KEY = "includeTaste";
	private static final boolean INCLUDE_TASTE_DEFAULT_VALUE = false;
	private boolean includeTaste = ExtractRecipeFromWebsiteNodeSettings.INCLUDE_TASTE_DEFAULT_VALUE;
	private static final String INCLUDE_TASTE_ENABLED_KEY = "includeTasteEnabled";
	private boolean includeTasteEnabled = false;
	/**
	 * Shared with the dialog's combo box; index 0 supplies the default format, so reordering the
	 * array changes the default for new nodes.
	 */
	static final ResponseMapper[] MAPPERS = {
		new SimpleResponseMapper.Builder().withBody().build(),
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Static initialisers run in declaration order, so MAPPERS must stay above this line or it
	 * would still be null when this default is computed.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = ExtractRecipeFromWebsiteNodeSettings.MAPPERS[0].identifier();
	private String resultFormat = ExtractRecipeFromWebsiteNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every field, including value flags whose enable flag is off, so the dialog can
	 * restore them exactly.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ExtractRecipeFromWebsiteNodeSettings.URL_KEY, this.url);
		settings.addBoolean(ExtractRecipeFromWebsiteNodeSettings.FORCE_EXTRACTION_KEY, this.forceExtraction);
		settings.addBoolean(ExtractRecipeFromWebsiteNodeSettings.FORCE_EXTRACTION_ENABLED_KEY, this.forceExtractionEnabled);
		settings.addBoolean(ExtractRecipeFromWebsiteNodeSettings.ANALYZE_KEY, this.analyze);
		settings.addBoolean(ExtractRecipeFromWebsiteNodeSettings.ANALYZE_ENABLED_KEY, this.analyzeEnabled);
		settings.addBoolean(ExtractRecipeFromWebsiteNodeSettings.INCLUDE_NUTRITION_KEY, this.includeNutrition);
		settings.addBoolean(ExtractRecipeFromWebsiteNodeSettings.INCLUDE_NUTRITION_ENABLED_KEY, this.includeNutritionEnabled);
		settings.addBoolean(ExtractRecipeFromWebsiteNodeSettings.INCLUDE_TASTE_KEY, this.includeTaste);
		settings.addBoolean(ExtractRecipeFromWebsiteNodeSettings.INCLUDE_TASTE_ENABLED_KEY, this.includeTasteEnabled);
		settings.addString(ExtractRecipeFromWebsiteNodeSettings.RESULT_FORMAT_KEY, this.resultFormat);
	}

	/**
	 * Each read supplies a fallback, so a missing key yields a default instead of an exception;
	 * the enable flags fall back to false.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.url = settings.getString(ExtractRecipeFromWebsiteNodeSettings.URL_KEY,
				ExtractRecipeFromWebsiteNodeSettings.URL_DEFAULT_VALUE);
		this.forceExtraction = settings.getBoolean(ExtractRecipeFromWebsiteNodeSettings.FORCE_EXTRACTION_KEY,
				ExtractRecipeFromWebsiteNodeSettings.FORCE_EXTRACTION_DEFAULT_VALUE);
		this.forceExtractionEnabled = settings
				.getBoolean(ExtractRecipeFromWebsiteNodeSettings.FORCE_EXTRACTION_ENABLED_KEY, false);
		this.analyze = settings.getBoolean(ExtractRecipeFromWebsiteNodeSettings.ANALYZE_KEY,
				ExtractRecipeFromWebsiteNodeSettings.ANALYZE_DEFAULT_VALUE);
		this.analyzeEnabled = settings
				.getBoolean(ExtractRecipeFromWebsiteNodeSettings.ANALYZE_ENABLED_KEY, false);
		this.includeNutrition = settings.getBoolean(ExtractRecipeFromWebsiteNodeSettings.INCLUDE_NUTRITION_KEY,
				ExtractRecipeFromWebsiteNodeSettings.INCLUDE_NUTRITION_DEFAULT_VALUE);
		this.includeNutritionEnabled = settings
				.getBoolean(ExtractRecipeFromWebsiteNodeSettings.INCLUDE_NUTRITION_ENABLED_KEY, false);
		this.includeTaste = settings.getBoolean(ExtractRecipeFromWebsiteNodeSettings.INCLUDE_TASTE_KEY,
				ExtractRecipeFromWebsiteNodeSettings.INCLUDE_TASTE_DEFAULT_VALUE);
		this.includeTasteEnabled = settings
				.getBoolean(ExtractRecipeFromWebsiteNodeSettings.INCLUDE_TASTE_ENABLED_KEY, false);
		// The fallback here is the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE;
		// if it matches no identifier in MAPPERS, getResponseMapper throws for settings that lack
		// this key.
		this.resultFormat = settings.getString(ExtractRecipeFromWebsiteNodeSettings.RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only presence is checked: any non-empty Url is accepted, and resultFormat is not matched
	 * against MAPPERS, so an unknown identifier surfaces later from getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.url == null || this.url.isEmpty()) {
			throw new InvalidSettingsException("Value for “Url” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String url() {
		return this.url;
	}

	void url(final String value) {
		this.url = value;
	}

	boolean forceExtraction() {
		return this.forceExtraction;
	}

	void forceExtraction(final boolean value) {
		this.forceExtraction = value;
	}

	boolean forceExtractionEnabled() {
		return this.forceExtractionEnabled;
	}

	void forceExtractionEnabled(final boolean value) {
		this.forceExtractionEnabled = value;
	}

	boolean analyze() {
		return this.analyze;
	}

	void analyze(final boolean value) {
		this.analyze = value;
	}

	boolean analyzeEnabled() {
		return this.analyzeEnabled;
	}

	void analyzeEnabled(final boolean value) {
		this.analyzeEnabled = value;
	}

	boolean includeNutrition() {
		return this.includeNutrition;
	}

	void includeNutrition(final boolean value) {
		this.includeNutrition = value;
	}

	boolean includeNutritionEnabled() {
		return this.includeNutritionEnabled;
	}

	void includeNutritionEnabled(final boolean value) {
		this.includeNutritionEnabled = value;
	}

	boolean includeTaste() {
		return this.includeTaste;
	}

	void includeTaste(final boolean value) {
		this.includeTaste = value;
	}

	boolean includeTasteEnabled() {
		return this.includeTasteEnabled;
	}

	void includeTasteEnabled(final boolean value) {
		this.includeTasteEnabled = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * Linear search of MAPPERS by identifier that returns the first match. With no match,
	 * orElseThrow raises NoSuchElementException, which neither configure nor execute catches.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(ExtractRecipeFromWebsiteNodeSettings.MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
