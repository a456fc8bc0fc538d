/*
 * Holds the parameters of a search request (query, type, cuisine, diet, ingredient filters, length
 * bounds, paging) and stores them through KNIME's NodeSettings API. Each optional parameter is
 * paired with a boolean flag, and saveSettingsTo and loadSettingsFrom write and read both under
 * matching string keys, using defaults for missing keys. Get/set pairs let other classes in the
 * package read and change values between those calls. validateSettings checks only the result
 * format, and getResponseMapper turns that stored identifier into one of the MAPPERS entries.
 */
package com.bratavan.nodes.spoonacular.operation.searchfoodvideos;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchFoodVideosNodeSettings {
	private static final String QUERY_KEY = "query";
	/**
	 * A null default means no text is set until a setter or loadSettingsFrom supplies one;
	 * saveSettingsTo still writes the null under its key.
	 */
	private static final String QUERY_DEFAULT_VALUE = null;
	private String query = QUERY_DEFAULT_VALUE;

	private static final String QUERY_ENABLED_KEY = "queryEnabled";
	/**
	 * Every enabled flag starts false, so a fresh instance has each optional parameter switched
	 * off while its value field keeps its default.
	 */
	private boolean queryEnabled = false;

	private static final String TYPE_KEY = "type";
	private static final String TYPE_DEFAULT_VALUE = null;
	private String type = TYPE_DEFAULT_VALUE;

	private static final String TYPE_ENABLED_KEY = "typeEnabled";
	private boolean typeEnabled = false;

	private static final String CUISINE_KEY = "cuisine";
	private static final String CUISINE_DEFAULT_VALUE = null;
	private String cuisine = CUISINE_DEFAULT_VALUE;

	private static final String CUISINE_ENABLED_KEY = "cuisineEnabled";
	private boolean cuisineEnabled = false;

	private static final String DIET_KEY = "diet";
	private static final String DIET_DEFAULT_VALUE = null;
	private String diet = DIET_DEFAULT_VALUE;

	private static final String DIET_ENABLED_KEY = "dietEnabled";
	private boolean dietEnabled = false;

	private static final String INCLUDE_INGREDIENTS_KEY = "includeIngredients";
	private static final String INCLUDE_INGREDIENTS_DEFAULT_VALUE = null;
	private String includeIngredients = INCLUDE_INGREDIENTS_DEFAULT_VALUE;

	private static final String INCLUDE_INGREDIENTS_ENABLED_KEY = "includeIngredientsEnabled";
	private boolean includeIngredientsEnabled = false;

	private static final String EXCLUDE_INGREDIENTS_KEY = "excludeIngredients";
	private static final String EXCLUDE_INGREDIENTS_DEFAULT_VALUE = null;
	private String excludeIngredients = EXCLUDE_INGREDIENTS_DEFAULT_VALUE;

	private static final String EXCLUDE_INGREDIENTS_ENABLED_KEY = "excludeIngredientsEnabled";
	private boolean excludeIngredientsEnabled = false;

	private static final String MIN_LENGTH_KEY = "minLength";
	/**
	 * Min and max length are kept as text, not numbers, so this class does no parsing or ordering
	 * check between them.
	 */
	private static final String MIN_LENGTH_DEFAULT_VALUE = null;
	private String minLength = MIN_LENGTH_DEFAULT_VALUE;

	private static final String MIN_LENGTH_ENABLED_KEY = "minLengthEnabled";
	private boolean minLengthEnabled = false;

	private static final String MAX_LENGTH_KEY = "maxLength";
	private static final String MAX_LENGTH_DEFAULT_VALUE = null;
	private String maxLength = MAX_LENGTH_DEFAULT_VALUE;

	private static final String MAX_LENGTH_ENABLED_KEY = "maxLengthEnabled";
	private boolean maxLengthEnabled = false;

	private static final String OFFSET_KEY = "offset";
	/**
	 * These bounds are package-visible. Nothing in this class clamps offset to 0..900, so
	 * offset(int) or loadSettingsFrom can store any int.
	 */
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	static final Integer OFFSET_MINIMUM_VALUE = 0;
	static final Integer OFFSET_MAXIMUM_VALUE = 900;
	private int offset = OFFSET_DEFAULT_VALUE;

	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;

	private static final String NUMBER_KEY = "number";
	/**
	 * The default of 10 lies inside the 1..100 range set by the bounds below, which this class
	 * does not enforce either.
	 */
	static final Integer NUMBER_DEFAULT_VALUE = 10;
	static final Integer NUMBER_MINIMUM_VALUE = 1;
	static final Integer NUMBER_MAXIMUM_VALUE = 100;
	private int number = NUMBER_DEFAULT_VALUE;

	private static final String NUMBER_ENABLED_KEY = "numberEnabled";
	private boolean numberEnabled = false;
	
    /**
     * Order matters here: entry 0 supplies RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper
     * returns the first entry whose identifier matches.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build(),
    };

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * This must come after MAPPERS, because static initializers run in textual order and MAPPERS
	 * would still be null if this line came first.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every field, flags included, so a later loadSettingsFrom restores the full state. A
	 * value is stored apart from its flag, so it survives while its parameter is switched off.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(QUERY_KEY, query);
		settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
		settings.addString(TYPE_KEY, type);
		settings.addBoolean(TYPE_ENABLED_KEY, typeEnabled);
		settings.addString(CUISINE_KEY, cuisine);
		settings.addBoolean(CUISINE_ENABLED_KEY, cuisineEnabled);
		settings.addString(DIET_KEY, diet);
		settings.addBoolean(DIET_ENABLED_KEY, dietEnabled);
		settings.addString(INCLUDE_INGREDIENTS_KEY, includeIngredients);
		settings.addBoolean(INCLUDE_INGREDIENTS_ENABLED_KEY, includeIngredientsEnabled);
		settings.addString(EXCLUDE_INGREDIENTS_KEY, excludeIngredients);
		settings.addBoolean(EXCLUDE_INGREDIENTS_ENABLED_KEY, excludeIngredientsEnabled);
		settings.addString(MIN_LENGTH_KEY, minLength);
		settings.addBoolean(MIN_LENGTH_ENABLED_KEY, minLengthEnabled);
		settings.addString(MAX_LENGTH_KEY, maxLength);
		settings.addBoolean(MAX_LENGTH_ENABLED_KEY, maxLengthEnabled);
		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
		settings.addInt(NUMBER_KEY, number);
		settings.addBoolean(NUMBER_ENABLED_KEY, numberEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each getter falls back to the given default when its key is missing, so settings saved
	 * without some keys still load. Values are not validated here; the flags fall back to false.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
		queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
		type = settings.getString(TYPE_KEY, TYPE_DEFAULT_VALUE);
		typeEnabled = settings.getBoolean(TYPE_ENABLED_KEY, false);
		cuisine = settings.getString(CUISINE_KEY, CUISINE_DEFAULT_VALUE);
		cuisineEnabled = settings.getBoolean(CUISINE_ENABLED_KEY, false);
		diet = settings.getString(DIET_KEY, DIET_DEFAULT_VALUE);
		dietEnabled = settings.getBoolean(DIET_ENABLED_KEY, false);
		includeIngredients = settings.getString(INCLUDE_INGREDIENTS_KEY, INCLUDE_INGREDIENTS_DEFAULT_VALUE);
		includeIngredientsEnabled = settings.getBoolean(INCLUDE_INGREDIENTS_ENABLED_KEY, false);
		excludeIngredients = settings.getString(EXCLUDE_INGREDIENTS_KEY, EXCLUDE_INGREDIENTS_DEFAULT_VALUE);
		excludeIngredientsEnabled = settings.getBoolean(EXCLUDE_INGREDIENTS_ENABLED_KEY, false);
		minLength = settings.getString(MIN_LENGTH_KEY, MIN_LENGTH_DEFAULT_VALUE);
		minLengthEnabled = settings.getBoolean(MIN_LENGTH_ENABLED_KEY, false);
		maxLength = settings.getString(MAX_LENGTH_KEY, MAX_LENGTH_DEFAULT_VALUE);
		maxLengthEnabled = settings.getBoolean(MAX_LENGTH_ENABLED_KEY, false);
		// Offset and number are read as ints with their Integer defaults unboxed; a stored value
		// outside the declared bounds is taken as is.
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
		number = settings.getInt(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
		numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
		// When the key is missing, the fallback is the literal "raw_response" rather than
		// RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper succeeds only if some MAPPERS identifier
		// equals the loaded string.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked, because a null one would match no mapper in
	 * getResponseMapper. Other fields pass even when they are enabled with a null value.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Each value has a same-named getter and a one-argument setter. The setters store the value
	 * without validation or range checks.
	 */
	String query() {
		return query;
	}

	void query(String value) {
		query = value;
	}

	boolean queryEnabled() {
		return queryEnabled;
	}

	void queryEnabled(boolean value) {
		queryEnabled = value;
	}

	String type() {
		return type;
	}

	void type(String value) {
		type = value;
	}

	boolean typeEnabled() {
		return typeEnabled;
	}

	void typeEnabled(boolean value) {
		typeEnabled = value;
	}

	String cuisine() {
		return cuisine;
	}

	void cuisine(String value) {
		cuisine = value;
	}

	boolean cuisineEnabled() {
		return cuisineEnabled;
	}

	void cuisineEnabled(boolean value) {
		cuisineEnabled = value;
	}

	String diet() {
		return diet;
	}

	void diet(String value) {
		diet = value;
	}

	boolean dietEnabled() {
		return dietEnabled;
	}

	void dietEnabled(boolean value) {
		dietEnabled = value;
	}

	String includeIngredients() {
		return includeIngredients;
	}

	void includeIngredients(String value) {
		includeIngredients = value;
	}

	boolean includeIngredientsEnabled() {
		return includeIngredientsEnabled;
	}

	void includeIngredientsEnabled(boolean value) {
		includeIngredientsEnabled = value;
	}

	String excludeIngredients() {
		return excludeIngredients;
	}

	void excludeIngredients(String value) {
		excludeIngredients = value;
	}

	boolean excludeIngredientsEnabled() {
		return excludeIngredientsEnabled;
	}

	void excludeIngredientsEnabled(boolean value) {
		excludeIngredientsEnabled = value;
	}

	String minLength() {
		return minLength;
	}

	void minLength(String value) {
		minLength = value;
	}

	boolean minLengthEnabled() {
		return minLengthEnabled;
	}

	void minLengthEnabled(boolean value) {
		minLengthEnabled = value;
	}

	String maxLength() {
		return maxLength;
	}

	void maxLength(String value) {
		maxLength = value;
	}

	boolean maxLengthEnabled() {
		return maxLengthEnabled;
	}

	void maxLengthEnabled(boolean value) {
		maxLengthEnabled = value;
	}

	int offset() {
		return offset;
	}

	void offset(int value) {
		offset = value;
	}

	boolean offsetEnabled() {
		return offsetEnabled;
	}

	void offsetEnabled(boolean value) {
		offsetEnabled = value;
	}

	int number() {
		return number;
	}

	void number(int value) {
		number = value;
	}

	boolean numberEnabled() {
		return numberEnabled;
	}

	void numberEnabled(boolean value) {
		numberEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	} 

    ResponseMapper getResponseMapper() {
        // The format is read once, so every mapper in the stream is compared against the same
        // value.
        var resultFormat = resultFormat();
        // equals is called on each mapper's identifier, so a null format matches nothing, and with
        // no match orElseThrow throws NoSuchElementException. For example, with only the body
        // mapper in MAPPERS, any format other than its identifier fails here.
        return Arrays.stream(SearchFoodVideosNodeSettings.MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
