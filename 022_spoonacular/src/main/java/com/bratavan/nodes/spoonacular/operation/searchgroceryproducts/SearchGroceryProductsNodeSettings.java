/*
 * Holds the search node's configurable values and stores them in KNIME node settings. Each request
 * parameter is a value paired with an enabled flag. The node model adds a parameter to the request
 * only when its flag is set, so a stored value whose flag is off has no effect. saveSettingsTo and
 * loadSettingsFrom must use the same keys, and a key missing on load falls back to its default.
 * The result format picks one ResponseMapper from MAPPERS, which configure and execute both use to
 * shape the output table.
 */
package com.bratavan.nodes.spoonacular.operation.searchgroceryproducts;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchGroceryProductsNodeSettings {

    private static final String QUERY_KEY = "query";

    /**
     * A null default means a fresh node has no query; with queryEnabled false, none is sent.
     */
    private static final String QUERY_DEFAULT_VALUE = null;

    private String query = QUERY_DEFAULT_VALUE;

    private static final String QUERY_ENABLED_KEY = "queryEnabled";
    /**
     * Enabled flags start false and load as false when their key is missing, so a fresh or older
     * configuration sends no optional parameters until one is switched on.
     */
    private boolean queryEnabled = false;

    private static final String MIN_CALORIES_KEY = "minCalories";

    private static final String MIN_CALORIES_DEFAULT_VALUE = null;

    /**
     * Nutrient bounds are kept as strings and sent verbatim, so nothing here checks that they
     * parse as numbers or that a minimum is below its maximum.
     */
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

    private static final String ADD_PRODUCT_INFORMATION_KEY = "addProductInformation";

    /**
     * Unlike the string parameters, this is a boolean defaulting to false, so switching on its
     * enabled flag without changing the value sends addProductInformation=false.
     */
    private static final boolean ADD_PRODUCT_INFORMATION_DEFAULT_VALUE = false;

    private boolean addProductInformation = ADD_PRODUCT_INFORMATION_DEFAULT_VALUE;

    private static final String ADD_PRODUCT_INFORMATION_ENABLED_KEY = "addProductInformationEnabled";
    private boolean addProductInformationEnabled = false;

    private static final String OFFSET_KEY = "offset";

    /**
     * The default, minimum and maximum are package-visible Integer constants unboxed into the int
     * field. Nothing in this class clamps offset to the range 0 to 900, so a loaded value outside
     * that range is kept as it is.
     */
    static final Integer OFFSET_DEFAULT_VALUE = 0;

    static final Integer OFFSET_MINIMUM_VALUE = 0;

    static final Integer OFFSET_MAXIMUM_VALUE = 900;

    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    private static final String NUMBER_KEY = "number";

    /**
     * The number defaults to 10 within the range 1 to 100, and the range is not enforced here
     * either; a fresh node omits number entirely because numberEnabled starts false.
     */
    static final Integer NUMBER_DEFAULT_VALUE = 10;

    static final Integer NUMBER_MINIMUM_VALUE = 1;

    static final Integer NUMBER_MAXIMUM_VALUE = 100;

    private int number = NUMBER_DEFAULT_VALUE;

    private static final String NUMBER_ENABLED_KEY = "numberEnabled";
    private boolean numberEnabled = false;

    /**
     * MAPPERS must stay declared above RESULT_FORMAT_DEFAULT_VALUE, because static initializers
     * run in source order and reading MAPPERS[0] earlier would find a null array. With one entry,
     * the default format is that mapper's identifier.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * The key strings are what gets persisted, so renaming one makes previously saved settings
     * load that field's default instead.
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
        
        settings.addBoolean(ADD_PRODUCT_INFORMATION_KEY, addProductInformation);
        settings.addBoolean(ADD_PRODUCT_INFORMATION_ENABLED_KEY, addProductInformationEnabled);
        
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        
        settings.addInt(NUMBER_KEY, number);
        settings.addBoolean(NUMBER_ENABLED_KEY, numberEnabled);
        
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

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
        addProductInformation = settings.getBoolean(ADD_PRODUCT_INFORMATION_KEY, ADD_PRODUCT_INFORMATION_DEFAULT_VALUE);
        addProductInformationEnabled = settings.getBoolean(ADD_PRODUCT_INFORMATION_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        number = settings.getInt(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
        numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
        // The fallback here is "raw_response", not RESULT_FORMAT_DEFAULT_VALUE; if no mapper in
        // MAPPERS has that identifier, getResponseMapper throws when the key is missing.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only resultFormat is required: null or empty fails, while a non-empty value that matches no
     * mapper passes here and fails later in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The accessors follow one pattern, name() to read and name(value) to write, and no setter
     * validates its argument.
     */
    String query() { return query; }

    void query(String value) { this.query = value; }

    boolean queryEnabled() { return queryEnabled; }

    void queryEnabled(boolean value) { this.queryEnabled = value; }

    String minCalories() { return minCalories; }

    void minCalories(String value) { this.minCalories = value; }

    boolean minCaloriesEnabled() { return minCaloriesEnabled; }

    void minCaloriesEnabled(boolean value) { this.minCaloriesEnabled = value; }

    String maxCalories() { return maxCalories; }

    void maxCalories(String value) { this.maxCalories = value; }

    boolean maxCaloriesEnabled() { return maxCaloriesEnabled; }

    void maxCaloriesEnabled(boolean value) { this.maxCaloriesEnabled = value; }

    String minCarbs() { return minCarbs; }

    void minCarbs(String value) { this.minCarbs = value; }

    boolean minCarbsEnabled() { return minCarbsEnabled; }

    void minCarbsEnabled(boolean value) { this.minCarbsEnabled = value; }

    String maxCarbs() { return maxCarbs; }

    void maxCarbs(String value) { this.maxCarbs = value; }

    boolean maxCarbsEnabled() { return maxCarbsEnabled; }

    void maxCarbsEnabled(boolean value) { this.maxCarbsEnabled = value; }

    String minProtein() { return minProtein; }

    void minProtein(String value) { this.minProtein = value; }

    boolean minProteinEnabled() { return minProteinEnabled; }

    void minProteinEnabled(boolean value) { this.minProteinEnabled = value; }

    String maxProtein() { return maxProtein; }

    void maxProtein(String value) { this.maxProtein = value; }

    boolean maxProteinEnabled() { return maxProteinEnabled; }

    void maxProteinEnabled(boolean value) { this.maxProteinEnabled = value; }

    String minFat() { return minFat; }

    void minFat(String value) { this.minFat = value; }

    boolean minFatEnabled() { return minFatEnabled; }

    void minFatEnabled(boolean value) { this.minFatEnabled = value; }

    String maxFat() { return maxFat; }

    void maxFat(String value) { this.maxFat = value; }

    boolean maxFatEnabled() { return maxFatEnabled; }

    void maxFatEnabled(boolean value) { this.maxFatEnabled = value; }

    boolean addProductInformation() { return addProductInformation; }

    void addProductInformation(boolean value) { this.addProductInformation = value; }

    boolean addProductInformationEnabled() { return addProductInformationEnabled; }

    void addProductInformationEnabled(boolean value) { this.addProductInformationEnabled = value; }

    int offset() { return offset; }

    void offset(int value) { this.offset = value; }

    boolean offsetEnabled() { return offsetEnabled; }

    void offsetEnabled(boolean value) { this.offsetEnabled = value; }

    int number() { return number; }

    void number(int value) { this.number = value; }

    boolean numberEnabled() { return numberEnabled; }

    void numberEnabled(boolean value) { this.numberEnabled = value; }

    String resultFormat() { return resultFormat; }

    void resultFormat(String value) { this.resultFormat = value; }

    /**
     * Returns the first mapper whose identifier equals the stored format; for example, the default
     * format matches MAPPERS[0]. A null format compares unequal to every identifier, so it, like
     * an unknown format, makes orElseThrow throw NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst().orElseThrow();
    }
}
