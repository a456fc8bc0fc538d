/*
 * Holds the node's settings: each query option is a value field paired with a boolean enabled
 * flag, plus a result format that selects a response mapper. saveSettingsTo and loadSettingsFrom
 * write and read every pair under fixed string keys. Loading falls back to per-field defaults, so
 * partial settings still load. validateSettings checks only that a result format is present, and
 * getResponseMapper turns it into one of MAPPERS by identifier. The node model reads the values
 * through the package-private getters when it builds the request URL.
 */
package com.bratavan.nodes.brevo.v3.operation.getproducts;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings of the "GetProducts" node.
 */
class GetProductsNodeSettings {

    private static final String LIMIT_KEY = "limit";
    /**
     * Range constants for limit; a null minimum states no lower bound, and neither bound is
     * checked in this class, so limit(...) and loadSettingsFrom accept any int.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 50;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = 1000;
    /**
     * Defaults to 50, but it is only sent when limitEnabled is true.
     */
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    /**
     * Every enabled flag starts false, so a fresh instance adds no query parameters.
     */
    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";
    /**
     * Offset has no stated bounds; 0 is its default.
     */
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    /**
     * Allowed sort directions; neither sort(...) nor loadSettingsFrom checks a value against this
     * list, so any stored string is sent as is.
     */
    static final String[] SORT_VALUES = new String[] {"asc","desc"};

    private static final String SORT_KEY = "sort";
    /**
     * The desc default matters only when sortEnabled is true; otherwise no sort parameter is sent.
     */
    private static final String SORT_DEFAULT_VALUE = "desc";
    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";
    private boolean sortEnabled = false;

    private static final String IDS_KEY = "ids";
    /**
     * A one-element array whose single entry is null. ids initially refers to this same static
     * array, and ids() hands out the stored array itself, so writing into the returned array
     * alters the shared default.
     */
    private static final String[] IDS_DEFAULT_VALUE = new String[1];
    private String[] ids = IDS_DEFAULT_VALUE;

    private static final String IDS_ENABLED_KEY = "idsEnabled";
    private boolean idsEnabled = false;

    private static final String NAME_KEY = "name";
    /**
     * Null default; while nameEnabled stays false, the null value never reaches the request.
     */
    private static final String NAME_DEFAULT_VALUE = null;
    private String name = NAME_DEFAULT_VALUE;

    private static final String NAME_ENABLED_KEY = "nameEnabled";
    private boolean nameEnabled = false;

    private static final String PRICE_LTE_KEY = "priceLte";
    /**
     * Price bounds are kept as strings and sent verbatim, with no numeric parsing here. For
     * example, priceGte 10 and priceLte 20 with both flags set become price[lte]=20&price[gte]=10,
     * since the model adds lte first.
     */
    private static final String PRICE_LTE_DEFAULT_VALUE = null;
    private String priceLte = PRICE_LTE_DEFAULT_VALUE;

    private static final String PRICE_LTE_ENABLED_KEY = "priceLteEnabled";
    private boolean priceLteEnabled = false;

    private static final String PRICE_GTE_KEY = "priceGte";
    private static final String PRICE_GTE_DEFAULT_VALUE = null;
    private String priceGte = PRICE_GTE_DEFAULT_VALUE;

    private static final String PRICE_GTE_ENABLED_KEY = "priceGteEnabled";
    private boolean priceGteEnabled = false;

    private static final String PRICE_LT_KEY = "priceLt";
    private static final String PRICE_LT_DEFAULT_VALUE = null;
    private String priceLt = PRICE_LT_DEFAULT_VALUE;

    private static final String PRICE_LT_ENABLED_KEY = "priceLtEnabled";
    private boolean priceLtEnabled = false;

    private static final String PRICE_GT_KEY = "priceGt";
    private static final String PRICE_GT_DEFAULT_VALUE = null;
    private String priceGt = PRICE_GT_DEFAULT_VALUE;

    private static final String PRICE_GT_ENABLED_KEY = "priceGtEnabled";
    private boolean priceGtEnabled = false;

    private static final String PRICE_EQ_KEY = "priceEq";
    private static final String PRICE_EQ_DEFAULT_VALUE = null;
    private String priceEq = PRICE_EQ_DEFAULT_VALUE;

    private static final String PRICE_EQ_ENABLED_KEY = "priceEqEnabled";
    private boolean priceEqEnabled = false;

    private static final String PRICE_NE_KEY = "priceNe";
    private static final String PRICE_NE_DEFAULT_VALUE = null;
    private String priceNe = PRICE_NE_DEFAULT_VALUE;

    private static final String PRICE_NE_ENABLED_KEY = "priceNeEnabled";
    private boolean priceNeEnabled = false;

    private static final String CATEGORIES_KEY = "categories";
    /**
     * Same shape as the ids default: one null entry in a shared static array.
     */
    private static final String[] CATEGORIES_DEFAULT_VALUE = new String[1];
    private String[] categories = CATEGORIES_DEFAULT_VALUE;

    private static final String CATEGORIES_ENABLED_KEY = "categoriesEnabled";
    private boolean categoriesEnabled = false;

    private static final String MODIFIED_SINCE_KEY = "modifiedSince";
    /**
     * Date filters are plain strings with no format check here; the model sends them unchanged.
     */
    private static final String MODIFIED_SINCE_DEFAULT_VALUE = null;
    private String modifiedSince = MODIFIED_SINCE_DEFAULT_VALUE;

    private static final String MODIFIED_SINCE_ENABLED_KEY = "modifiedSinceEnabled";
    private boolean modifiedSinceEnabled = false;

    private static final String CREATED_SINCE_KEY = "createdSince";
    private static final String CREATED_SINCE_DEFAULT_VALUE = null;
    private String createdSince = CREATED_SINCE_DEFAULT_VALUE;

    private static final String CREATED_SINCE_ENABLED_KEY = "createdSinceEnabled";
    private boolean createdSinceEnabled = false;

    /**
     * The only mapper, built by SimpleResponseMapper.Builder with withBody(); getResponseMapper
     * searches this array by identifier.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
        };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Derived from the first mapper's identifier, so a new instance resolves to MAPPERS[0] until
     * the format is changed.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every value and its flag, disabled ones included, so a disabled option keeps its
     * value across a save and load.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addStringArray(IDS_KEY, ids);
        settings.addBoolean(IDS_ENABLED_KEY, idsEnabled);
        settings.addString(NAME_KEY, name);
        settings.addBoolean(NAME_ENABLED_KEY, nameEnabled);
        settings.addString(PRICE_LTE_KEY, priceLte);
        settings.addBoolean(PRICE_LTE_ENABLED_KEY, priceLteEnabled);
        settings.addString(PRICE_GTE_KEY, priceGte);
        settings.addBoolean(PRICE_GTE_ENABLED_KEY, priceGteEnabled);
        settings.addString(PRICE_LT_KEY, priceLt);
        settings.addBoolean(PRICE_LT_ENABLED_KEY, priceLtEnabled);
        settings.addString(PRICE_GT_KEY, priceGt);
        settings.addBoolean(PRICE_GT_ENABLED_KEY, priceGtEnabled);
        settings.addString(PRICE_EQ_KEY, priceEq);
        settings.addBoolean(PRICE_EQ_ENABLED_KEY, priceEqEnabled);
        settings.addString(PRICE_NE_KEY, priceNe);
        settings.addBoolean(PRICE_NE_ENABLED_KEY, priceNeEnabled);
        settings.addStringArray(CATEGORIES_KEY, categories);
        settings.addBoolean(CATEGORIES_ENABLED_KEY, categoriesEnabled);
        settings.addString(MODIFIED_SINCE_KEY, modifiedSince);
        settings.addBoolean(MODIFIED_SINCE_ENABLED_KEY, modifiedSinceEnabled);
        settings.addString(CREATED_SINCE_KEY, createdSince);
        settings.addBoolean(CREATED_SINCE_ENABLED_KEY, createdSinceEnabled);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Replaces every field from the given settings, each with its fallback; no range or membership
     * checks run, so out-of-range limits or unknown sort values are stored as read.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Load settings with default values, so they work with partial configurations.
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        ids = settings.getStringArray(IDS_KEY, IDS_DEFAULT_VALUE);
        idsEnabled = settings.getBoolean(IDS_ENABLED_KEY, false);
        name = settings.getString(NAME_KEY, NAME_DEFAULT_VALUE);
        nameEnabled = settings.getBoolean(NAME_ENABLED_KEY, false);
        priceLte = settings.getString(PRICE_LTE_KEY, PRICE_LTE_DEFAULT_VALUE);
        priceLteEnabled = settings.getBoolean(PRICE_LTE_ENABLED_KEY, false);
        priceGte = settings.getString(PRICE_GTE_KEY, PRICE_GTE_DEFAULT_VALUE);
        priceGteEnabled = settings.getBoolean(PRICE_GTE_ENABLED_KEY, false);
        priceLt = settings.getString(PRICE_LT_KEY, PRICE_LT_DEFAULT_VALUE);
        priceLtEnabled = settings.getBoolean(PRICE_LT_ENABLED_KEY, false);
        priceGt = settings.getString(PRICE_GT_KEY, PRICE_GT_DEFAULT_VALUE);
        priceGtEnabled = settings.getBoolean(PRICE_GT_ENABLED_KEY, false);
        priceEq = settings.getString(PRICE_EQ_KEY, PRICE_EQ_DEFAULT_VALUE);
        priceEqEnabled = settings.getBoolean(PRICE_EQ_ENABLED_KEY, false);
        priceNe = settings.getString(PRICE_NE_KEY, PRICE_NE_DEFAULT_VALUE);
        priceNeEnabled = settings.getBoolean(PRICE_NE_ENABLED_KEY, false);
        categories = settings.getStringArray(CATEGORIES_KEY, CATEGORIES_DEFAULT_VALUE);
        categoriesEnabled = settings.getBoolean(CATEGORIES_ENABLED_KEY, false);
        modifiedSince = settings.getString(MODIFIED_SINCE_KEY, MODIFIED_SINCE_DEFAULT_VALUE);
        modifiedSinceEnabled = settings.getBoolean(MODIFIED_SINCE_ENABLED_KEY, false);
        createdSince = settings.getString(CREATED_SINCE_KEY, CREATED_SINCE_DEFAULT_VALUE);
        createdSinceEnabled = settings.getBoolean(CREATED_SINCE_ENABLED_KEY, false);

        // A missing resultFormat key yields "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then succeeds only if some mapper in
        // MAPPERS has that identifier, and throws NoSuchElementException otherwise.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only null or empty fails here; an unknown non-empty format passes and fails later in
     * getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int limit() {
        return limit;
    }

    /**
     * Setters store values without checks; LIMIT_MAXIMUM_VALUE is not applied here.
     */
    void limit(final int value) {
        limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(final boolean value) {
        limitEnabled = value;
    }
    int offset() {
        return offset;
    }

    void offset(final int value) {
        offset = value;
    }

    boolean offsetEnabled() {
        return offsetEnabled;
    }

    void offsetEnabled(final boolean value) {
        offsetEnabled = value;
    }
    String sort() {
        return sort;
    }

    /**
     * Accepts any string, including one not in SORT_VALUES.
     */
    void sort(final String value) {
        sort = value;
    }

    boolean sortEnabled() {
        return sortEnabled;
    }

    void sortEnabled(final boolean value) {
        sortEnabled = value;
    }
    /**
     * Returns the stored array, not a copy; the model iterates it to add one ids parameter per
     * element.
     */
    String[] ids() {
        return ids;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show up in the next
     * request.
     */
    void ids(final String[] value) {
        ids = value;
    }

    boolean idsEnabled() {
        return idsEnabled;
    }

    void idsEnabled(final boolean value) {
        idsEnabled = value;
    }
    String name() {
        return name;
    }

    void name(final String value) {
        name = value;
    }

    boolean nameEnabled() {
        return nameEnabled;
    }

    void nameEnabled(final boolean value) {
        nameEnabled = value;
    }
    String priceLte() {
        return priceLte;
    }

    void priceLte(final String value) {
        priceLte = value;
    }

    boolean priceLteEnabled() {
        return priceLteEnabled;
    }

    void priceLteEnabled(final boolean value) {
        priceLteEnabled = value;
    }
    String priceGte() {
        return priceGte;
    }

    void priceGte(final String value) {
        priceGte = value;
    }

    boolean priceGteEnabled() {
        return priceGteEnabled;
    }

    void priceGteEnabled(final boolean value) {
        priceGteEnabled = value;
    }
    String priceLt() {
        return priceLt;
    }

    void priceLt(final String value) {
        priceLt = value;
    }

    boolean priceLtEnabled() {
        return priceLtEnabled;
    }

    void priceLtEnabled(final boolean value) {
        priceLtEnabled = value;
    }
    String priceGt() {
        return priceGt;
    }

    void priceGt(final String value) {
        priceGt = value;
    }

    boolean priceGtEnabled() {
        return priceGtEnabled;
    }

    void priceGtEnabled(final boolean value) {
        priceGtEnabled = value;
    }
    String priceEq() {
        return priceEq;
    }

    void priceEq(final String value) {
        priceEq = value;
    }

    boolean priceEqEnabled() {
        return priceEqEnabled;
    }

    void priceEqEnabled(final boolean value) {
        priceEqEnabled = value;
    }
    String priceNe() {
        return priceNe;
    }

    void priceNe(final String value) {
        priceNe = value;
    }

    boolean priceNeEnabled() {
        return priceNeEnabled;
    }

    void priceNeEnabled(final boolean value) {
        priceNeEnabled = value;
    }
    /**
     * Same rules as ids(): the stored array itself is returned and iterated by the model.
     */
    String[] categories() {
        return categories;
    }

    void categories(final String[] value) {
        categories = value;
    }

    boolean categoriesEnabled() {
        return categoriesEnabled;
    }

    void categoriesEnabled(final boolean value) {
        categoriesEnabled = value;
    }
    String modifiedSince() {
        return modifiedSince;
    }

    void modifiedSince(final String value) {
        modifiedSince = value;
    }

    boolean modifiedSinceEnabled() {
        return modifiedSinceEnabled;
    }

    void modifiedSinceEnabled(final boolean value) {
        modifiedSinceEnabled = value;
    }
    String createdSince() {
        return createdSince;
    }

    void createdSince(final String value) {
        createdSince = value;
    }

    boolean createdSinceEnabled() {
        return createdSinceEnabled;
    }

    void createdSinceEnabled(final boolean value) {
        createdSinceEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    /**
     * getResponseMapper reads this field on each call, so changing it switches the mapper used by
     * the next configure or execute.
     */
    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Linear search over MAPPERS comparing identifiers with equals; the first match wins, and no
     * match makes orElseThrow throw NoSuchElementException. With the default format, MAPPERS[0]'s
     * identifier equals itself, so MAPPERS[0] is returned.
     */
    ResponseMapper getResponseMapper() {

        final var resultFormat = resultFormat();

        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
