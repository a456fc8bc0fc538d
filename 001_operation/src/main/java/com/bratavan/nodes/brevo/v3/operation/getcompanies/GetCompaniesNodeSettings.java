/*
 * Stores the query options and result format for a node that lists companies, and moves them to
 * and from KNIME settings. Each optional query option is a value plus an "enabled" flag, each
 * saved and loaded under its own key, so a value is kept even while its flag is off.
 * saveSettingsTo and loadSettingsFrom must use the same keys; a key missing on load yields the
 * fallback given in that call. validateSettings checks only the result format, and
 * getResponseMapper turns that format into one entry of MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getcompanies;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetCompaniesNodeSettings {

    // filters

    private static final String FILTERS_KEY = "filters";

    /**
     * A fresh instance, or one loaded from settings without this key, holds null filter text.
     */
    private static final String FILTERS_DEFAULT_VALUE = null;

    private String filters = FILTERS_DEFAULT_VALUE;

    private static final String FILTERS_ENABLED_KEY = "filtersEnabled";

    private boolean filtersEnabled = false;


    // linkedContactsIds

    private static final String LINKED_CONTACTS_IDS_KEY = "linkedContactsIds";

    /**
     * Boxed so it can be unboxed into the int field and passed to getInt on load; a null here
     * would throw NullPointerException on construction and on load.
     */
    static final Integer LINKED_CONTACTS_IDS_DEFAULT_VALUE = 0;

    /**
     * Both bounds are null, and nothing in this class limits linkedContactsIds to a range; setters
     * and loading accept any int.
     */
    static final Integer LINKED_CONTACTS_IDS_MINIMUM_VALUE = null;

    static final Integer LINKED_CONTACTS_IDS_MAXIMUM_VALUE = null;

    private int linkedContactsIds = LINKED_CONTACTS_IDS_DEFAULT_VALUE.intValue();

    private static final String LINKED_CONTACTS_IDS_ENABLED_KEY = "linkedContactsIdsEnabled";

    private boolean linkedContactsIdsEnabled = false;


    // linkedDealsIds

    private static final String LINKED_DEALS_IDS_KEY = "linkedDealsIds";

    private static final String LINKED_DEALS_IDS_DEFAULT_VALUE = null;

    private String linkedDealsIds = LINKED_DEALS_IDS_DEFAULT_VALUE;

    private static final String LINKED_DEALS_IDS_ENABLED_KEY = "linkedDealsIdsEnabled";

    private boolean linkedDealsIdsEnabled = false;


    // page

    private static final String PAGE_KEY = "page";

    static final Integer PAGE_DEFAULT_VALUE = 0;

    static final Integer PAGE_MINIMUM_VALUE = null;

    static final Integer PAGE_MAXIMUM_VALUE = null;

    /**
     * Like limit, page defaults to 0 with no bounds here, and 0 is stored and loaded like any
     * other value.
     */
    private int page = PAGE_DEFAULT_VALUE.intValue();

    private static final String PAGE_ENABLED_KEY = "pageEnabled";

    private boolean pageEnabled = false;


    // limit

    private static final String LIMIT_KEY = "limit";

    static final Integer LIMIT_DEFAULT_VALUE = 0;

    static final Integer LIMIT_MINIMUM_VALUE = null;

    static final Integer LIMIT_MAXIMUM_VALUE = null;

    private int limit = LIMIT_DEFAULT_VALUE.intValue();

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;


    // sort

    static final String[] SORT_VALUES = { "asc", "desc" };

    private static final String SORT_KEY = "sort";

    /**
     * The default is whichever value is first in SORT_VALUES, here "asc"; reordering the array
     * changes the default for new instances and for settings loaded without the sort key.
     */
    private static final String SORT_DEFAULT_VALUE = SORT_VALUES[0];

    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";

    private boolean sortEnabled = false;


    // sortBy

    private static final String SORT_BY_KEY = "sortBy";

    private static final String SORT_BY_DEFAULT_VALUE = null;

    private String sortBy = SORT_BY_DEFAULT_VALUE;

    private static final String SORT_BY_ENABLED_KEY = "sortByEnabled";

    private boolean sortByEnabled = false;


    // resultFormat

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Taken from the only mapper, so a fresh instance always resolves in getResponseMapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * Writes every value and flag, null strings and disabled options included; the result format
     * has no enabled flag and is always written.
     */
    void saveSettingsTo(NodeSettingsWO settings) {

        settings.addString(FILTERS_KEY, filters);
        settings.addBoolean(FILTERS_ENABLED_KEY, filtersEnabled);

        settings.addInt(LINKED_CONTACTS_IDS_KEY, linkedContactsIds);
        settings.addBoolean(LINKED_CONTACTS_IDS_ENABLED_KEY, linkedContactsIdsEnabled);

        settings.addString(LINKED_DEALS_IDS_KEY, linkedDealsIds);
        settings.addBoolean(LINKED_DEALS_IDS_ENABLED_KEY, linkedDealsIdsEnabled);

        settings.addInt(PAGE_KEY, page);
        settings.addBoolean(PAGE_ENABLED_KEY, pageEnabled);

        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);

        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);

        settings.addString(SORT_BY_KEY, sortBy);
        settings.addBoolean(SORT_BY_ENABLED_KEY, sortByEnabled);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each getter takes a fallback, so settings saved without some key, such as "sortBy", load
     * that field's default instead of failing.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {

        filters = settings.getString(FILTERS_KEY, FILTERS_DEFAULT_VALUE);
        filtersEnabled = settings.getBoolean(FILTERS_ENABLED_KEY, false);

        linkedContactsIds = settings.getInt(LINKED_CONTACTS_IDS_KEY, LINKED_CONTACTS_IDS_DEFAULT_VALUE);
        linkedContactsIdsEnabled = settings.getBoolean(LINKED_CONTACTS_IDS_ENABLED_KEY, false);

        linkedDealsIds = settings.getString(LINKED_DEALS_IDS_KEY, LINKED_DEALS_IDS_DEFAULT_VALUE);
        linkedDealsIdsEnabled = settings.getBoolean(LINKED_DEALS_IDS_ENABLED_KEY, false);

        page = settings.getInt(PAGE_KEY, PAGE_DEFAULT_VALUE);
        pageEnabled = settings.getBoolean(PAGE_ENABLED_KEY, false);

        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);

        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);

        sortBy = settings.getString(SORT_BY_KEY, SORT_BY_DEFAULT_VALUE);
        sortByEnabled = settings.getBoolean(SORT_BY_ENABLED_KEY, false);

        // The fallback here is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE; when
        // the key is absent, getResponseMapper succeeds only if some mapper in MAPPERS has that
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked: an enabled option with a null value, such as
     * filtersEnabled true with filters null, passes, and sort is not compared against SORT_VALUES.
     */
    void validateSettings() throws InvalidSettingsException {

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }


    /**
     * These accessors read and write the fields directly with no checks, so a value set here is
     * saved exactly as given.
     */
    String filters() {
        return filters;
    }

    void filters(String value) {
        filters = value;
    }

    boolean filtersEnabled() {
        return filtersEnabled;
    }

    void filtersEnabled(boolean value) {
        filtersEnabled = value;
    }


    int linkedContactsIds() {
        return linkedContactsIds;
    }

    void linkedContactsIds(int value) {
        linkedContactsIds = value;
    }

    boolean linkedContactsIdsEnabled() {
        return linkedContactsIdsEnabled;
    }

    void linkedContactsIdsEnabled(boolean value) {
        linkedContactsIdsEnabled = value;
    }


    String linkedDealsIds() {
        return linkedDealsIds;
    }

    void linkedDealsIds(String value) {
        linkedDealsIds = value;
    }

    boolean linkedDealsIdsEnabled() {
        return linkedDealsIdsEnabled;
    }

    void linkedDealsIdsEnabled(boolean value) {
        linkedDealsIdsEnabled = value;
    }


    int page() {
        return page;
    }

    void page(int value) {
        page = value;
    }

    boolean pageEnabled() {
        return pageEnabled;
    }

    void pageEnabled(boolean value) {
        pageEnabled = value;
    }


    int limit() {
        return limit;
    }

    void limit(int value) {
        limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(boolean value) {
        limitEnabled = value;
    }


    String sort() {
        return sort;
    }

    /**
     * Accepts any string, not only the entries of SORT_VALUES.
     */
    void sort(String value) {
        sort = value;
    }

    boolean sortEnabled() {
        return sortEnabled;
    }

    void sortEnabled(boolean value) {
        sortEnabled = value;
    }


    String sortBy() {
        return sortBy;
    }

    void sortBy(String value) {
        sortBy = value;
    }

    boolean sortByEnabled() {
        return sortByEnabled;
    }

    void sortByEnabled(boolean value) {
        sortByEnabled = value;
    }


    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Scans MAPPERS for the first identifier equal to resultFormat; with the one mapper defined,
     * only MAPPERS[0].identifier() matches, and any other value, null included, ends in
     * NoSuchElementException from orElseThrow.
     */
    ResponseMapper getResponseMapper() {

        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();

    }
}
