/*
 * Holds the settings of the ingredient search node and stores them in KNIME NodeSettings. Each API
 * option has a value field and a separate boolean enabled flag that defaults to false. The node
 * model sends an option only when its flag is true. saveSettingsTo and loadSettingsFrom use the
 * same key constants, and loading falls back to a default for any missing key. The result format
 * chooses the ResponseMapper that turns the HTTP response into a table. Offset, number and
 * language also expose ranges or allowed values as package-level constants, but this class does
 * not enforce them.
 */
package com.bratavan.nodes.spoonacular.operation.ingredientsearch;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * A plain mutable holder with no synchronization. The node model owns one instance and reads it
 * during configure and execute.
 */
class IngredientSearchNodeSettings {

    /**
     * The free-text search term. It defaults to null and is written under the same key that
     * becomes the URL parameter name.
     */
    private static final String QUERY_KEY = "query";
    private static final String QUERY_DEFAULT_VALUE = null;
    private String query = QUERY_DEFAULT_VALUE;

    /**
     * The enabled flags share one pattern: a key made of the option name plus "Enabled", and an
     * initial value of false, so a fresh node sends no optional parameters.
     */
    private static final String QUERY_ENABLED_KEY = "queryEnabled";
    private boolean queryEnabled = false;

    /**
     * A boolean option. When enabled it is sent as "true" or "false".
     */
    private static final String ADD_CHILDREN_KEY = "addChildren";
    private static final boolean ADD_CHILDREN_DEFAULT_VALUE = false;
    private boolean addChildren = ADD_CHILDREN_DEFAULT_VALUE;

    private static final String ADD_CHILDREN_ENABLED_KEY = "addChildrenEnabled";
    private boolean addChildrenEnabled = false;

    /**
     * The percent bounds are kept as strings and passed to the URL unchanged. No numeric parsing
     * or range check happens here, so "abc" would be sent as is.
     */
    private static final String MIN_PROTEIN_PERCENT_KEY = "minProteinPercent";
    private static final String MIN_PROTEIN_PERCENT_DEFAULT_VALUE = null;
    private String minProteinPercent = MIN_PROTEIN_PERCENT_DEFAULT_VALUE;

    private static final String MIN_PROTEIN_PERCENT_ENABLED_KEY = "minProteinPercentEnabled";
    private boolean minProteinPercentEnabled = false;

    private static final String MAX_PROTEIN_PERCENT_KEY = "maxProteinPercent";
    private static final String MAX_PROTEIN_PERCENT_DEFAULT_VALUE = null;
    private String maxProteinPercent = MAX_PROTEIN_PERCENT_DEFAULT_VALUE;

    private static final String MAX_PROTEIN_PERCENT_ENABLED_KEY = "maxProteinPercentEnabled";
    private boolean maxProteinPercentEnabled = false;

    private static final String MIN_FAT_PERCENT_KEY = "minFatPercent";
    private static final String MIN_FAT_PERCENT_DEFAULT_VALUE = null;
    private String minFatPercent = MIN_FAT_PERCENT_DEFAULT_VALUE;

    private static final String MIN_FAT_PERCENT_ENABLED_KEY = "minFatPercentEnabled";
    private boolean minFatPercentEnabled = false;

    private static final String MAX_FAT_PERCENT_KEY = "maxFatPercent";
    private static final String MAX_FAT_PERCENT_DEFAULT_VALUE = null;
    private String maxFatPercent = MAX_FAT_PERCENT_DEFAULT_VALUE;

    private static final String MAX_FAT_PERCENT_ENABLED_KEY = "maxFatPercentEnabled";
    private boolean maxFatPercentEnabled = false;

    private static final String MIN_CARBS_PERCENT_KEY = "minCarbsPercent";
    private static final String MIN_CARBS_PERCENT_DEFAULT_VALUE = null;
    private String minCarbsPercent = MIN_CARBS_PERCENT_DEFAULT_VALUE;

    private static final String MIN_CARBS_PERCENT_ENABLED_KEY = "minCarbsPercentEnabled";
    private boolean minCarbsPercentEnabled = false;

    private static final String MAX_CARBS_PERCENT_KEY = "maxCarbsPercent";
    private static final String MAX_CARBS_PERCENT_DEFAULT_VALUE = null;
    private String maxCarbsPercent = MAX_CARBS_PERCENT_DEFAULT_VALUE;

    private static final String MAX_CARBS_PERCENT_ENABLED_KEY = "maxCarbsPercentEnabled";
    private boolean maxCarbsPercentEnabled = false;

    /**
     * A boolean option, defaulting to false like addChildren.
     */
    private static final String META_INFORMATION_KEY = "metaInformation";
    private static final boolean META_INFORMATION_DEFAULT_VALUE = false;
    private boolean metaInformation = META_INFORMATION_DEFAULT_VALUE;

    private static final String META_INFORMATION_ENABLED_KEY = "metaInformationEnabled";
    private boolean metaInformationEnabled = false;

    /**
     * A single string passed through as is. Any list formatting inside it is up to the user.
     */
    private static final String INTOLERANCES_KEY = "intolerances";
    private static final String INTOLERANCES_DEFAULT_VALUE = null;
    private String intolerances = INTOLERANCES_DEFAULT_VALUE;

    private static final String INTOLERANCES_ENABLED_KEY = "intolerancesEnabled";
    private boolean intolerancesEnabled = false;

    /**
     * The sort option and its direction are independent strings, and each has its own enabled
     * flag.
     */
    private static final String SORT_KEY = "sort";
    private static final String SORT_DEFAULT_VALUE = null;
    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";
    private boolean sortEnabled = false;

    private static final String SORT_DIRECTION_KEY = "sortDirection";
    private static final String SORT_DIRECTION_DEFAULT_VALUE = null;
    private String sortDirection = SORT_DIRECTION_DEFAULT_VALUE;

    private static final String SORT_DIRECTION_ENABLED_KEY = "sortDirectionEnabled";
    private boolean sortDirectionEnabled = false;

    /**
     * The limits 0 to 900 are package-visible, so other code in this package can read them. This
     * class never checks them, and loading or setting 950 keeps 950.
     */
    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    static final Integer OFFSET_MINIMUM_VALUE = 0;
    static final Integer OFFSET_MAXIMUM_VALUE = 900;
    /**
     * The Integer constant is unboxed to fill a primitive int field.
     */
    private int offset = (int) OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    private static final String NUMBER_KEY = "number";
    /**
     * The default page size is 10, with allowed bounds 1 to 100, which again are not checked in
     * this class.
     */
    static final Integer NUMBER_DEFAULT_VALUE = 10;
    static final Integer NUMBER_MINIMUM_VALUE = 1;
    static final Integer NUMBER_MAXIMUM_VALUE = 100;
    private int number = (int) NUMBER_DEFAULT_VALUE;

    private static final String NUMBER_ENABLED_KEY = "numberEnabled";
    private boolean numberEnabled = false;

    /**
     * The allowed language codes. The first entry, "en", serves as the default.
     */
    static final String[] LANGUAGE_VALUES = {
            "en",
            "de",
    };
    private static final String LANGUAGE_KEY = "language";
    private static final String LANGUAGE_DEFAULT_VALUE = LANGUAGE_VALUES[0];
    private String language = LANGUAGE_DEFAULT_VALUE;

    private static final String LANGUAGE_ENABLED_KEY = "languageEnabled";
    private boolean languageEnabled = false;

    /**
     * The available response mappers. The only entry is a simple mapper configured with the
     * response body. Its identifier is the value stored in resultFormat.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build(),
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the first mapper's identifier, so a fresh instance always resolves to
     * a mapper in getResponseMapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every value and every enabled flag, including values whose flag is off, so switching
     * a flag back on restores the earlier value. Strings that were never set are written as null.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(QUERY_KEY, query);
        settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
        settings.addBoolean(ADD_CHILDREN_KEY, addChildren);
        settings.addBoolean(ADD_CHILDREN_ENABLED_KEY, addChildrenEnabled);
        settings.addString(MIN_PROTEIN_PERCENT_KEY, minProteinPercent);
        settings.addBoolean(MIN_PROTEIN_PERCENT_ENABLED_KEY, minProteinPercentEnabled);
        settings.addString(MAX_PROTEIN_PERCENT_KEY, maxProteinPercent);
        settings.addBoolean(MAX_PROTEIN_PERCENT_ENABLED_KEY, maxProteinPercentEnabled);
        settings.addString(MIN_FAT_PERCENT_KEY, minFatPercent);
        settings.addBoolean(MIN_FAT_PERCENT_ENABLED_KEY, minFatPercentEnabled);
        settings.addString(MAX_FAT_PERCENT_KEY, maxFatPercent);
        settings.addBoolean(MAX_FAT_PERCENT_ENABLED_KEY, maxFatPercentEnabled);
        settings.addString(MIN_CARBS_PERCENT_KEY, minCarbsPercent);
        settings.addBoolean(MIN_CARBS_PERCENT_ENABLED_KEY, minCarbsPercentEnabled);
        settings.addString(MAX_CARBS_PERCENT_KEY, maxCarbsPercent);
        settings.addBoolean(MAX_CARBS_PERCENT_ENABLED_KEY, maxCarbsPercentEnabled);
        settings.addBoolean(META_INFORMATION_KEY, metaInformation);
        settings.addBoolean(META_INFORMATION_ENABLED_KEY, metaInformationEnabled);
        settings.addString(INTOLERANCES_KEY, intolerances);
        settings.addBoolean(INTOLERANCES_ENABLED_KEY, intolerancesEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addString(SORT_DIRECTION_KEY, sortDirection);
        settings.addBoolean(SORT_DIRECTION_ENABLED_KEY, sortDirectionEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addInt(NUMBER_KEY, number);
        settings.addBoolean(NUMBER_ENABLED_KEY, numberEnabled);
        settings.addString(LANGUAGE_KEY, language);
        settings.addBoolean(LANGUAGE_ENABLED_KEY, languageEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read falls back to the matching default when its key is absent, so settings missing
     * some keys still load. Flags fall back to false.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
        queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
        addChildren = settings.getBoolean(ADD_CHILDREN_KEY, ADD_CHILDREN_DEFAULT_VALUE);
        addChildrenEnabled = settings.getBoolean(ADD_CHILDREN_ENABLED_KEY, false);
        minProteinPercent = settings.getString(MIN_PROTEIN_PERCENT_KEY, MIN_PROTEIN_PERCENT_DEFAULT_VALUE);
        minProteinPercentEnabled = settings.getBoolean(MIN_PROTEIN_PERCENT_ENABLED_KEY, false);
        maxProteinPercent = settings.getString(MAX_PROTEIN_PERCENT_KEY, MAX_PROTEIN_PERCENT_DEFAULT_VALUE);
        maxProteinPercentEnabled = settings.getBoolean(MAX_PROTEIN_PERCENT_ENABLED_KEY, false);
        minFatPercent = settings.getString(MIN_FAT_PERCENT_KEY, MIN_FAT_PERCENT_DEFAULT_VALUE);
        minFatPercentEnabled = settings.getBoolean(MIN_FAT_PERCENT_ENABLED_KEY, false);
        maxFatPercent = settings.getString(MAX_FAT_PERCENT_KEY, MAX_FAT_PERCENT_DEFAULT_VALUE);
        maxFatPercentEnabled = settings.getBoolean(MAX_FAT_PERCENT_ENABLED_KEY, false);
        minCarbsPercent = settings.getString(MIN_CARBS_PERCENT_KEY, MIN_CARBS_PERCENT_DEFAULT_VALUE);
        minCarbsPercentEnabled = settings.getBoolean(MIN_CARBS_PERCENT_ENABLED_KEY, false);
        maxCarbsPercent = settings.getString(MAX_CARBS_PERCENT_KEY, MAX_CARBS_PERCENT_DEFAULT_VALUE);
        maxCarbsPercentEnabled = settings.getBoolean(MAX_CARBS_PERCENT_ENABLED_KEY, false);
        metaInformation = settings.getBoolean(META_INFORMATION_KEY, META_INFORMATION_DEFAULT_VALUE);
        metaInformationEnabled = settings.getBoolean(META_INFORMATION_ENABLED_KEY, false);
        intolerances = settings.getString(INTOLERANCES_KEY, INTOLERANCES_DEFAULT_VALUE);
        intolerancesEnabled = settings.getBoolean(INTOLERANCES_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        sortDirection = settings.getString(SORT_DIRECTION_KEY, SORT_DIRECTION_DEFAULT_VALUE);
        sortDirectionEnabled = settings.getBoolean(SORT_DIRECTION_ENABLED_KEY, false);
        // The Integer defaults are unboxed for NodeSettingsRO.getInt. A stored value outside the
        // documented range is loaded unchanged.
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        number = settings.getInt(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
        numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
        language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
        languageEnabled = settings.getBoolean(LANGUAGE_ENABLED_KEY, false);
        // A missing key falls back to the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then succeeds only if some entry in
        // MAPPERS has exactly that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked. For example, an empty string throws here, but offset 2000
     * or a null query with queryEnabled true both pass.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat() == null || resultFormat().isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The accessor pairs below each read or overwrite one field directly. Setters do no
     * validation, so they accept null strings and out-of-range ints.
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

    boolean addChildren() {
        return addChildren;
    }

    void addChildren(boolean value) {
        addChildren = value;
    }

    boolean addChildrenEnabled() {
        return addChildrenEnabled;
    }

    void addChildrenEnabled(boolean value) {
        addChildrenEnabled = value;
    }

    String minProteinPercent() {
        return minProteinPercent;
    }

    void minProteinPercent(String value) {
        minProteinPercent = value;
    }

    boolean minProteinPercentEnabled() {
        return minProteinPercentEnabled;
    }

    void minProteinPercentEnabled(boolean value) {
        minProteinPercentEnabled = value;
    }

    String maxProteinPercent() {
        return maxProteinPercent;
    }

    void maxProteinPercent(String value) {
        maxProteinPercent = value;
    }

    boolean maxProteinPercentEnabled() {
        return maxProteinPercentEnabled;
    }

    void maxProteinPercentEnabled(boolean value) {
        maxProteinPercentEnabled = value;
    }

    String minFatPercent() {
        return minFatPercent;
    }

    void minFatPercent(String value) {
        minFatPercent = value;
    }

    boolean minFatPercentEnabled() {
        return minFatPercentEnabled;
    }

    void minFatPercentEnabled(boolean value) {
        minFatPercentEnabled = value;
    }

    String maxFatPercent() {
        return maxFatPercent;
    }

    void maxFatPercent(String value) {
        maxFatPercent = value;
    }

    boolean maxFatPercentEnabled() {
        return maxFatPercentEnabled;
    }

    void maxFatPercentEnabled(boolean value) {
        maxFatPercentEnabled = value;
    }

    String minCarbsPercent() {
        return minCarbsPercent;
    }

    void minCarbsPercent(String value) {
        minCarbsPercent = value;
    }

    boolean minCarbsPercentEnabled() {
        return minCarbsPercentEnabled;
    }

    void minCarbsPercentEnabled(boolean value) {
        minCarbsPercentEnabled = value;
    }

    String maxCarbsPercent() {
        return maxCarbsPercent;
    }

    void maxCarbsPercent(String value) {
        maxCarbsPercent = value;
    }

    boolean maxCarbsPercentEnabled() {
        return maxCarbsPercentEnabled;
    }

    void maxCarbsPercentEnabled(boolean value) {
        maxCarbsPercentEnabled = value;
    }

    boolean metaInformation() {
        return metaInformation;
    }

    void metaInformation(boolean value) {
        metaInformation = value;
    }

    boolean metaInformationEnabled() {
        return metaInformationEnabled;
    }

    void metaInformationEnabled(boolean value) {
        metaInformationEnabled = value;
    }

    String intolerances() {
        return intolerances;
    }

    void intolerances(String value) {
        intolerances = value;
    }

    boolean intolerancesEnabled() {
        return intolerancesEnabled;
    }

    void intolerancesEnabled(boolean value) {
        intolerancesEnabled = value;
    }

    String sort() {
        return sort;
    }

    void sort(String value) {
        sort = value;
    }

    boolean sortEnabled() {
        return sortEnabled;
    }

    void sortEnabled(boolean value) {
        sortEnabled = value;
    }

    String sortDirection() {
        return sortDirection;
    }

    void sortDirection(String value) {
        sortDirection = value;
    }

    boolean sortDirectionEnabled() {
        return sortDirectionEnabled;
    }

    void sortDirectionEnabled(boolean value) {
        sortDirectionEnabled = value;
    }

    /**
     * Read by the node model only when offsetEnabled is true.
     */
    int offset() {
        return offset;
    }

    /**
     * Does not clamp to the offset minimum or maximum constants.
     */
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

    /**
     * Does not clamp to the number minimum or maximum constants.
     */
    void number(int value) {
        number = value;
    }

    boolean numberEnabled() {
        return numberEnabled;
    }

    void numberEnabled(boolean value) {
        numberEnabled = value;
    }

    String language() {
        return language;
    }

    /**
     * The value is not checked against LANGUAGE_VALUES, so any code can be stored and sent.
     */
    void language(String value) {
        language = value;
    }

    boolean languageEnabled() {
        return languageEnabled;
    }

    void languageEnabled(boolean value) {
        languageEnabled = value;
    }

    /**
     * Used by validateSettings and getResponseMapper. A null or empty value fails validation
     * before getResponseMapper runs in configure.
     */
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Does a linear search of MAPPERS by exact identifier match and returns the first hit. For
     * example, resultFormat equal to MAPPERS[0].identifier() returns that mapper. Any other value,
     * including null (equals with null is false), ends in NoSuchElementException from orElseThrow.
     */
    ResponseMapper getResponseMapper() {
        String identifier = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(identifier))
            .findFirst()
            .orElseThrow();
    }

}
