/*
 * Holds the search node's configuration: string filters, a boolean and two ints, each with a
 * separate enabled flag, plus a result format that picks a ResponseMapper from MAPPERS.
 * saveSettingsTo and loadSettingsFrom use the same keys. Loading falls back to a default for every
 * missing key, so partial settings still load. The node model reads values only through the paired
 * getter and setter methods and sends a value only when its flag is true. validateSettings checks
 * only that the result format is present.
 */
package com.bratavan.nodes.spoonacular.operation.searchmenuitems;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchMenuItemsNodeSettings {
	/**
	 * Nutrient bounds, like the query, are kept as strings with a null default and go into the URL
	 * verbatim, so nothing here checks that they are numeric.
	 */
	private static final String QUERY_KEY = "query";
	private static final String QUERY_DEFAULT_VALUE = null;
	private String query = QUERY_DEFAULT_VALUE;
	private static final String QUERY_ENABLED_KEY = "queryEnabled";
	/**
	 * The query value is used only while this flag is true; the other filters follow the same
	 * pattern with their own *_ENABLED_KEY flags.
	 */
	private boolean queryEnabled = false;
	private static final String MIN_CALORIES_KEY = "minCalories";
	private static final String MIN_CALORIES_DEFAULT_VALUE = null;
	private String minCalories = MIN_CALORIES_DEFAULT_VALUE;
	private static final String MIN_CALORIES_ENABLED_KEY = "minCaloriesEnabled";
	private boolean minCaloriesEnabled = false;
	private static final String MAX_CALORIES_KEY = "maxCalories";
	private static final String MAX_CALORIES_DEFAULT_VALUE = null;
	private String maxCalories = MAX_CALORIES_DEFAULT_VALUE;
	private static final String MAX_CALORIES_ENABLED_KEY = "maxCaloriesEnabled";
	private boolean maxCaloriesEnabled = false;
	private static final String MIN_CARBS_KEY = "minCarbs";
	private static final String MIN_CARBS_DEFAULT_VALUE = null;
	private String minCarbs = MIN_CARBS_DEFAULT_VALUE;
	private static final String MIN_CARBS_ENABLED_KEY = "minCarbsEnabled";
	private boolean minCarbsEnabled = false;
	private static final String MAX_CARBS_KEY = "maxCarbs";
	private static final String MAX_CARBS_DEFAULT_VALUE = null;
	private String maxCarbs = MAX_CARBS_DEFAULT_VALUE;
	private static final String MAX_CARBS_ENABLED_KEY = "maxCarbsEnabled";
	private boolean maxCarbsEnabled = false;
	private static final String MIN_PROTEIN_KEY = "minProtein";
	private static final String MIN_PROTEIN_DEFAULT_VALUE = null;
	private String minProtein = MIN_PROTEIN_DEFAULT_VALUE;
	private static final String MIN_PROTEIN_ENABLED_KEY = "minProteinEnabled";
	private boolean minProteinEnabled = false;
	private static final String MAX_PROTEIN_KEY = "maxProtein";
	private static final String MAX_PROTEIN_DEFAULT_VALUE = null;
	private String maxProtein = MAX_PROTEIN_DEFAULT_VALUE;
	private static final String MAX_PROTEIN_ENABLED_KEY = "maxProteinEnabled";
	private boolean maxProteinEnabled = false;
	private static final String MIN_FAT_KEY = "minFat";
	private static final String MIN_FAT_DEFAULT_VALUE = null;
	private String minFat = MIN_FAT_DEFAULT_VALUE;
	private static final String MIN_FAT_ENABLED_KEY = "minFatEnabled";
	private boolean minFatEnabled = false;
	private static final String MAX_FAT_KEY = "maxFat";
	private static final String MAX_FAT_DEFAULT_VALUE = null;
	private String maxFat = MAX_FAT_DEFAULT_VALUE;
	private static final String MAX_FAT_ENABLED_KEY = "maxFatEnabled";
	private boolean maxFatEnabled = false;
	private static final String ADD_MENU_ITEM_INFORMATION_KEY = "addMenuItemInformation";
	private static final boolean ADD_MENU_ITEM_INFORMATION_DEFAULT_VALUE = false;
	/**
	 * Starts as false, matching ADD_MENU_ITEM_INFORMATION_DEFAULT_VALUE, which is the fallback
	 * used on load.
	 */
	private boolean addMenuItemInformation = false;
	private static final String ADD_MENU_ITEM_INFORMATION_ENABLED_KEY = "addMenuItemInformationEnabled";
	private boolean addMenuItemInformationEnabled = false;
	private static final String OFFSET_KEY = "offset";
	/**
	 * These bounds are visible to the whole package, but nothing in this class clamps offset to
	 * 0..900.
	 */
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	static final Integer OFFSET_MINIMUM_VALUE = 0;
	static final Integer OFFSET_MAXIMUM_VALUE = 900;
	private int offset = OFFSET_DEFAULT_VALUE;
	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;
	private static final String NUMBER_KEY = "number";
	/**
	 * number defaults to 10 within a declared range of 1..100; like offset, it is not
	 * range-checked here.
	 */
	static final Integer NUMBER_DEFAULT_VALUE = 10;
	static final Integer NUMBER_MINIMUM_VALUE = 1;
	static final Integer NUMBER_MAXIMUM_VALUE = 100;
	private int number = NUMBER_DEFAULT_VALUE;
	private static final String NUMBER_ENABLED_KEY = "numberEnabled";
	private boolean numberEnabled = false;
	/**
	 * The only mapper, built to produce its table from the response body; getResponseMapper
	 * searches this array.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
			new SimpleResponseMapper.Builder().withBody().build() //
	};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static fields initialize in textual order, so MAPPERS must stay above this line; otherwise
     * it is still null here and class initialization fails.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
	/**
	 * Writes every value and flag under its own key; null strings are stored as null, so a round
	 * trip keeps them unset.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(QUERY_KEY, query);
		settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
		settings.addString(MIN_CALORIES_KEY, minCalories);
		settings.addBoolean(MIN_CALORIES_ENABLED_KEY, minCaloriesEnabled);
		settings.addString(MAX_CALORIES_KEY, maxCalories);
		settings.addBoolean(MAX_CALORIES_ENABLED_KEY, maxCaloriesEnabled);
		settings.addString(MIN_CARBS_KEY, minCarbs);
		settings.addBoolean(MIN_CARBS_ENABLED_KEY, minCarbsEnabled);
		settings.addString(MAX_CARBS_KEY, maxCarbs);
		settings.addBoolean(MAX_CARBS_ENABLED_KEY, maxCarbsEnabled);
		settings.addString(MIN_PROTEIN_KEY, minProtein);
		settings.addBoolean(MIN_PROTEIN_ENABLED_KEY, minProteinEnabled);
		settings.addString(MAX_PROTEIN_KEY, maxProtein);
		settings.addBoolean(MAX_PROTEIN_ENABLED_KEY, maxProteinEnabled);
		settings.addString(MIN_FAT_KEY, minFat);
		settings.addBoolean(MIN_FAT_ENABLED_KEY, minFatEnabled);
		settings.addString(MAX_FAT_KEY, maxFat);
		settings.addBoolean(MAX_FAT_ENABLED_KEY, maxFatEnabled);
		settings.addBoolean(ADD_MENU_ITEM_INFORMATION_KEY, addMenuItemInformation);
		settings.addBoolean(ADD_MENU_ITEM_INFORMATION_ENABLED_KEY, addMenuItemInformationEnabled);
		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
		settings.addInt(NUMBER_KEY, number);
		settings.addBoolean(NUMBER_ENABLED_KEY, numberEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each read has a fallback, so a missing key yields the declared default and every enabled
	 * flag falls back to false.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
		queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
		minCalories = settings.getString(MIN_CALORIES_KEY, MIN_CALORIES_DEFAULT_VALUE);
		minCaloriesEnabled = settings.getBoolean(MIN_CALORIES_ENABLED_KEY, false);
		maxCalories = settings.getString(MAX_CALORIES_KEY, MAX_CALORIES_DEFAULT_VALUE);
		maxCaloriesEnabled = settings.getBoolean(MAX_CALORIES_ENABLED_KEY, false);
		minCarbs = settings.getString(MIN_CARBS_KEY, MIN_CARBS_DEFAULT_VALUE);
		minCarbsEnabled = settings.getBoolean(MIN_CARBS_ENABLED_KEY, false);
		maxCarbs = settings.getString(MAX_CARBS_KEY, MAX_CARBS_DEFAULT_VALUE);
		maxCarbsEnabled = settings.getBoolean(MAX_CARBS_ENABLED_KEY, false);
		minProtein = settings.getString(MIN_PROTEIN_KEY, MIN_PROTEIN_DEFAULT_VALUE);
		minProteinEnabled = settings.getBoolean(MIN_PROTEIN_ENABLED_KEY, false);
		maxProtein = settings.getString(MAX_PROTEIN_KEY, MAX_PROTEIN_DEFAULT_VALUE);
		maxProteinEnabled = settings.getBoolean(MAX_PROTEIN_ENABLED_KEY, false);
		minFat = settings.getString(MIN_FAT_KEY, MIN_FAT_DEFAULT_VALUE);
		minFatEnabled = settings.getBoolean(MIN_FAT_ENABLED_KEY, false);
		maxFat = settings.getString(MAX_FAT_KEY, MAX_FAT_DEFAULT_VALUE);
		maxFatEnabled = settings.getBoolean(MAX_FAT_ENABLED_KEY, false);
		addMenuItemInformation = settings.getBoolean(ADD_MENU_ITEM_INFORMATION_KEY, ADD_MENU_ITEM_INFORMATION_DEFAULT_VALUE);
		addMenuItemInformationEnabled = settings.getBoolean(ADD_MENU_ITEM_INFORMATION_ENABLED_KEY, false);
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
		number = settings.getInt(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
		numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
        // The fallback here is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE; if no
        // mapper uses that identifier, getResponseMapper throws once the key is missing.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only rejects a null or empty result format; an unknown format passes here and fails later in
	 * getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");	}
	
	/**
	 * Each setting has a getter and a setter with the same name, told apart by arity; the node
	 * model uses the getters to build the request.
	 */
	String query() { return query; }
	void query(String value) { query = value; }
	boolean queryEnabled() { return queryEnabled; }
	void queryEnabled(boolean value) { queryEnabled = value; }
	String minCalories() { return minCalories; }
	void minCalories(String value) { minCalories = value; }
	boolean minCaloriesEnabled() { return minCaloriesEnabled; }
	void minCaloriesEnabled(boolean value) { minCaloriesEnabled = value; }
	String maxCalories() { return maxCalories; }
	void maxCalories(String value) { maxCalories = value; }
	boolean maxCaloriesEnabled() { return maxCaloriesEnabled; }
	void maxCaloriesEnabled(boolean value) { maxCaloriesEnabled = value; }
	String minCarbs() { return minCarbs; }
	void minCarbs(String value) { minCarbs = value; }
	boolean minCarbsEnabled() { return minCarbsEnabled; }
	void minCarbsEnabled(boolean value) { minCarbsEnabled = value; }
	String maxCarbs() { return maxCarbs; }
	void maxCarbs(String value) { maxCarbs = value; }
	boolean maxCarbsEnabled() { return maxCarbsEnabled; }
	void maxCarbsEnabled(boolean value) { maxCarbsEnabled = value; }
	String minProtein() { return minProtein; }
	void minProtein(String value) { minProtein = value; }
	boolean minProteinEnabled() { return minProteinEnabled; }
	void minProteinEnabled(boolean value) { minProteinEnabled = value; }
	String maxProtein() { return maxProtein; }
	void maxProtein(String value) { maxProtein = value; }
	boolean maxProteinEnabled() { return maxProteinEnabled; }
	void maxProteinEnabled(boolean value) { maxProteinEnabled = value; }
	String minFat() { return minFat; }
	void minFat(String value) { minFat = value; }
	boolean minFatEnabled() { return minFatEnabled; }
	void minFatEnabled(boolean value) { minFatEnabled = value; }
	String maxFat() { return maxFat; }
	void maxFat(String value) { maxFat = value; }
	boolean maxFatEnabled() { return maxFatEnabled; }
	void maxFatEnabled(boolean value) { maxFatEnabled = value; }
	/**
	 * The boolean flag is sent as "true" or "false" when addMenuItemInformationEnabled is set.
	 */
	boolean addMenuItemInformation() { return addMenuItemInformation; }
	void addMenuItemInformation(boolean value) { addMenuItemInformation = value; }
	boolean addMenuItemInformationEnabled() { return addMenuItemInformationEnabled; }
	void addMenuItemInformationEnabled(boolean value) { addMenuItemInformationEnabled = value; }
	/**
	 * offset pages through the results together with number; for example, offset 20 with number 10
	 * asks for results 21 to 30.
	 */
	int offset() { return offset; }
	void offset(int value) { offset = value; }
	boolean offsetEnabled() { return offsetEnabled; }
	void offsetEnabled(boolean value) { offsetEnabled = value; }
	int number() { return number; }
	void number(int value) { number = value; }
	boolean numberEnabled() { return numberEnabled; }
	void numberEnabled(boolean value) { numberEnabled = value; }

    /**
     * Holds a MAPPERS identifier; setting a value with no matching mapper makes getResponseMapper
     * throw.
     */
    String resultFormat() { return resultFormat; }
    void resultFormat(final String value) { resultFormat = value; }

    /**
     * Returns the first mapper whose identifier equals resultFormat; orElseThrow throws
     * NoSuchElementException when none matches, including when resultFormat is null.
     */
    ResponseMapper getResponseMapper() {
        // The field is copied into a local so that the lambda captures an effectively final value.
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
