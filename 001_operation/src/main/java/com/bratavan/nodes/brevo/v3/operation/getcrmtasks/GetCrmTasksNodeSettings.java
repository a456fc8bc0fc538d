/*
 * Keeps the request parameters for the CRM tasks GET call, each as a value plus an enabled flag,
 * together with the chosen result format. saveSettingsTo and loadSettingsFrom move every field to
 * and from KNIME settings under fixed string keys. The node model reads the accessors to decide
 * which query parameters to send. A value is kept while its flag is off, so toggling a parameter
 * does not lose it. getResponseMapper turns the stored result format into one of the mappers in
 * MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmtasks;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the GetCrmTasks node.
 *
 */
class GetCrmTasksNodeSettings
{
    /**
     * Keys are the names under which values are stored, and save and load must use the same key.
     * Renaming one makes older saved settings load that field's default instead.
     */
    private static final String FILTER_TYPE_KEY = "filterType";

    /** Default value. */
    private static final String FILTER_TYPE_DEFAULT_VALUE = null;

    /**
     * No default type filter: the field stays null until it is set or loaded.
     */
    private String filterType = FILTER_TYPE_DEFAULT_VALUE;

    private static final String FILTER_TYPE_ENABLED_KEY = "filterTypeEnabled";

    /**
     * Every enabled flag starts false, so a fresh node sends a request with no query parameters.
     */
    private boolean filterTypeEnabled = false;

    /** Possible values. */
    static final String[] FILTER_STATUS_VALUES = new String[]{
        "done",
        "undone"
    };

    private static final String FILTER_STATUS_KEY = "filterStatus";

    /** Default value. */
    private static final String FILTER_STATUS_DEFAULT_VALUE = FILTER_STATUS_VALUES[0];

    /**
     * Defaults to done, the first entry of FILTER_STATUS_VALUES. Neither loadSettingsFrom nor the
     * setter checks a value against that list.
     */
    private String filterStatus = FILTER_STATUS_DEFAULT_VALUE;

    private static final String FILTER_STATUS_ENABLED_KEY = "filterStatusEnabled";

    private boolean filterStatusEnabled = false;

    /** Possible values. */
    static final String[] FILTER_DATE_VALUES = new String[]{
        "overdue",
        "today",
        "tomorrow",
        "week",
        "range"
    };

    private static final String FILTER_DATE_KEY = "filterDate";

    /** Default value. */
    private static final String FILTER_DATE_DEFAULT_VALUE = FILTER_DATE_VALUES[0];

    /**
     * Defaults to overdue, the first entry of FILTER_DATE_VALUES, with no check against the list
     * on load or set.
     */
    private String filterDate = FILTER_DATE_DEFAULT_VALUE;

    private static final String FILTER_DATE_ENABLED_KEY = "filterDateEnabled";

    private boolean filterDateEnabled = false;

    /**
     * The assignee, contacts, deals and companies filters follow the same pattern as the type
     * filter: a null default and a separate flag that must be set before the model sends the
     * value.
     */
    private static final String FILTER_ASSIGN_TO_KEY = "filterAssignTo";

    /** Default value. */
    private static final String FILTER_ASSIGN_TO_DEFAULT_VALUE = null;

    private String filterAssignTo = FILTER_ASSIGN_TO_DEFAULT_VALUE;

    private static final String FILTER_ASSIGN_TO_ENABLED_KEY = "filterAssignToEnabled";

    private boolean filterAssignToEnabled = false;

    private static final String FILTER_CONTACTS_KEY = "filterContacts";

    /** Default value. */
    private static final String FILTER_CONTACTS_DEFAULT_VALUE = null;

    private String filterContacts = FILTER_CONTACTS_DEFAULT_VALUE;

    private static final String FILTER_CONTACTS_ENABLED_KEY = "filterContactsEnabled";

    private boolean filterContactsEnabled = false;

    private static final String FILTER_DEALS_KEY = "filterDeals";

    /** Default value. */
    private static final String FILTER_DEALS_DEFAULT_VALUE = null;

    private String filterDeals = FILTER_DEALS_DEFAULT_VALUE;

    private static final String FILTER_DEALS_ENABLED_KEY = "filterDealsEnabled";

    private boolean filterDealsEnabled = false;

    private static final String FILTER_COMPANIES_KEY = "filterCompanies";

    /** Default value. */
    private static final String FILTER_COMPANIES_DEFAULT_VALUE = null;

    private String filterCompanies = FILTER_COMPANIES_DEFAULT_VALUE;

    private static final String FILTER_COMPANIES_ENABLED_KEY = "filterCompaniesEnabled";

    private boolean filterCompaniesEnabled = false;

    private static final String DATE_FROM_KEY = "dateFrom";

    /** Default value. */
    static final Integer DATE_FROM_DEFAULT_VALUE = 0;

    /** Minimum value. */
    static final Integer DATE_FROM_MINIMUM_VALUE = null;

    /** Maximum value. */
    static final Integer DATE_FROM_MAXIMUM_VALUE = null;

    /**
     * The Integer default unboxes into the int field. Minimum and maximum are both null, and this
     * class applies no range check to dateFrom.
     */
    private int dateFrom = DATE_FROM_DEFAULT_VALUE;

    private static final String DATE_FROM_ENABLED_KEY = "dateFromEnabled";

    private boolean dateFromEnabled = false;

    private static final String DATE_TO_KEY = "dateTo";

    /** Default value. */
    static final Integer DATE_TO_DEFAULT_VALUE = 0;

    /** Minimum value. */
    static final Integer DATE_TO_MINIMUM_VALUE = null;

    /** Maximum value. */
    static final Integer DATE_TO_MAXIMUM_VALUE = null;

    /**
     * Same pattern as dateFrom: default 0, null bounds, and no range check here.
     */
    private int dateTo = DATE_TO_DEFAULT_VALUE;

    private static final String DATE_TO_ENABLED_KEY = "dateToEnabled";

    private boolean dateToEnabled = false;

    private static final String OFFSET_KEY = "offset";

    /** Default value. */
    static final Integer OFFSET_DEFAULT_VALUE = 0;

    /** Minimum value. */
    static final Integer OFFSET_MINIMUM_VALUE = null;

    /** Maximum value. */
    static final Integer OFFSET_MAXIMUM_VALUE = null;

    /**
     * Starts at 0 and reaches the URL only when offsetEnabled is true.
     */
    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";

    private boolean offsetEnabled = false;

    private static final String LIMIT_KEY = "limit";

    /** Default value. */
    static final Integer LIMIT_DEFAULT_VALUE = 50;

    /** Minimum value. */
    static final Integer LIMIT_MINIMUM_VALUE = null;

    /** Maximum value. */
    static final Integer LIMIT_MAXIMUM_VALUE = null;

    /**
     * The default of 50 reaches the request only when limitEnabled is set; otherwise no limit
     * parameter is sent at all.
     */
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;

    /** Possible values. */
    static final String[] SORT_VALUES = new String[]{
        "asc",
        "desc"
    };

    private static final String SORT_KEY = "sort";

    /** Default value. */
    private static final String SORT_DEFAULT_VALUE = SORT_VALUES[0];

    /**
     * Defaults to asc, the first entry of SORT_VALUES, with no check against the list on load or
     * set.
     */
    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";

    private boolean sortEnabled = false;

    private static final String SORT_BY_KEY = "sortBy";

    /** Default value. */
    private static final String SORT_BY_DEFAULT_VALUE = null;

    /**
     * No default sort field; null until set or loaded.
     */
    private String sortBy = SORT_BY_DEFAULT_VALUE;

    private static final String SORT_BY_ENABLED_KEY = "sortByEnabled";

    private boolean sortByEnabled = false;

    /** Available mappers. */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /** Default value. */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    /**
     * MAPPERS holds a single mapper built with the body option, and its identifier is the default
     * result format.
     */
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes 27 entries: a value and a flag for each of the 13 parameters, then the result format.
     * Every write needs a matching read under the same key in loadSettingsFrom.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILTER_TYPE_KEY, filterType);
        settings.addBoolean(FILTER_TYPE_ENABLED_KEY, filterTypeEnabled);
        settings.addString(FILTER_STATUS_KEY, filterStatus);
        settings.addBoolean(FILTER_STATUS_ENABLED_KEY, filterStatusEnabled);
        settings.addString(FILTER_DATE_KEY, filterDate);
        settings.addBoolean(FILTER_DATE_ENABLED_KEY, filterDateEnabled);
        settings.addString(FILTER_ASSIGN_TO_KEY, filterAssignTo);
        settings.addBoolean(FILTER_ASSIGN_TO_ENABLED_KEY, filterAssignToEnabled);
        settings.addString(FILTER_CONTACTS_KEY, filterContacts);
        settings.addBoolean(FILTER_CONTACTS_ENABLED_KEY, filterContactsEnabled);
        settings.addString(FILTER_DEALS_KEY, filterDeals);
        settings.addBoolean(FILTER_DEALS_ENABLED_KEY, filterDealsEnabled);
        settings.addString(FILTER_COMPANIES_KEY, filterCompanies);
        settings.addBoolean(FILTER_COMPANIES_ENABLED_KEY, filterCompaniesEnabled);
        settings.addInt(DATE_FROM_KEY, dateFrom);
        settings.addBoolean(DATE_FROM_ENABLED_KEY, dateFromEnabled);
        settings.addInt(DATE_TO_KEY, dateTo);
        settings.addBoolean(DATE_TO_ENABLED_KEY, dateToEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addString(SORT_BY_KEY, sortBy);
        settings.addBoolean(SORT_BY_ENABLED_KEY, sortByEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read supplies a fallback, so settings missing a key load the field default and flags
     * load false, rather than throwing.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        filterType = settings.getString(FILTER_TYPE_KEY, FILTER_TYPE_DEFAULT_VALUE);
        filterTypeEnabled = settings.getBoolean(FILTER_TYPE_ENABLED_KEY, false);
        filterStatus = settings.getString(FILTER_STATUS_KEY, FILTER_STATUS_DEFAULT_VALUE);
        filterStatusEnabled = settings.getBoolean(FILTER_STATUS_ENABLED_KEY, false);
        filterDate = settings.getString(FILTER_DATE_KEY, FILTER_DATE_DEFAULT_VALUE);
        filterDateEnabled = settings.getBoolean(FILTER_DATE_ENABLED_KEY, false);
        filterAssignTo = settings.getString(FILTER_ASSIGN_TO_KEY, FILTER_ASSIGN_TO_DEFAULT_VALUE);
        filterAssignToEnabled = settings.getBoolean(FILTER_ASSIGN_TO_ENABLED_KEY, false);
        filterContacts = settings.getString(FILTER_CONTACTS_KEY, FILTER_CONTACTS_DEFAULT_VALUE);
        filterContactsEnabled = settings.getBoolean(FILTER_CONTACTS_ENABLED_KEY, false);
        filterDeals = settings.getString(FILTER_DEALS_KEY, FILTER_DEALS_DEFAULT_VALUE);
        filterDealsEnabled = settings.getBoolean(FILTER_DEALS_ENABLED_KEY, false);
        filterCompanies = settings.getString(FILTER_COMPANIES_KEY, FILTER_COMPANIES_DEFAULT_VALUE);
        filterCompaniesEnabled = settings.getBoolean(FILTER_COMPANIES_ENABLED_KEY, false);
        dateFrom = settings.getInt(DATE_FROM_KEY, DATE_FROM_DEFAULT_VALUE);
        dateFromEnabled = settings.getBoolean(DATE_FROM_ENABLED_KEY, false);
        dateTo = settings.getInt(DATE_TO_KEY, DATE_TO_DEFAULT_VALUE);
        dateToEnabled = settings.getBoolean(DATE_TO_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        sortBy = settings.getString(SORT_BY_KEY, SORT_BY_DEFAULT_VALUE);
        sortByEnabled = settings.getBoolean(SORT_BY_ENABLED_KEY, false);
        // When the key is absent the fallback is the literal raw_response, which getResponseMapper
        // must then find among the identifiers in MAPPERS.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked, and null or empty throws. Parameter values and flags are
     * accepted as they are.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Accessors share each field's name: the no-argument form reads and the one-argument form
     * writes, with no checks. Setting a value leaves its flag untouched, so a value set alone is
     * not sent.
     */
    String filterType() {
        return filterType;
    }

    void filterType(final String filterType) {
        this.filterType = filterType;
    }

    boolean filterTypeEnabled() {
        return filterTypeEnabled;
    }

    void filterTypeEnabled(final boolean filterTypeEnabled) {
        this.filterTypeEnabled = filterTypeEnabled;
    }

    String filterStatus() {
        return filterStatus;
    }

    void filterStatus(final String filterStatus) {
        this.filterStatus = filterStatus;
    }

    boolean filterStatusEnabled() {
        return filterStatusEnabled;
    }

    void filterStatusEnabled(final boolean filterStatusEnabled) {
        this.filterStatusEnabled = filterStatusEnabled;
    }

    String filterDate() {
        return filterDate;
    }

    void filterDate(final String filterDate) {
        this.filterDate = filterDate;
    }

    boolean filterDateEnabled() {
        return filterDateEnabled;
    }

    void filterDateEnabled(final boolean filterDateEnabled) {
        this.filterDateEnabled = filterDateEnabled;
    }

    String filterAssignTo() {
        return filterAssignTo;
    }

    void filterAssignTo(final String filterAssignTo) {
        this.filterAssignTo = filterAssignTo;
    }

    boolean filterAssignToEnabled() {
        return filterAssignToEnabled;
    }

    void filterAssignToEnabled(final boolean filterAssignToEnabled) {
        this.filterAssignToEnabled = filterAssignToEnabled;
    }

    String filterContacts() {
        return filterContacts;
    }

    void filterContacts(final String filterContacts) {
        this.filterContacts = filterContacts;
    }

    boolean filterContactsEnabled() {
        return filterContactsEnabled;
    }

    void filterContactsEnabled(final boolean filterContactsEnabled) {
        this.filterContactsEnabled = filterContactsEnabled;
    }

    String filterDeals() {
        return filterDeals;
    }

    void filterDeals(final String filterDeals) {
        this.filterDeals = filterDeals;
    }

    boolean filterDealsEnabled() {
        return filterDealsEnabled;
    }

    void filterDealsEnabled(final boolean filterDealsEnabled) {
        this.filterDealsEnabled = filterDealsEnabled;
    }

    String filterCompanies() {
        return filterCompanies;
    }

    void filterCompanies(final String filterCompanies) {
        this.filterCompanies = filterCompanies;
    }

    boolean filterCompaniesEnabled() {
        return filterCompaniesEnabled;
    }

    void filterCompaniesEnabled(final boolean filterCompaniesEnabled) {
        this.filterCompaniesEnabled = filterCompaniesEnabled;
    }

    /**
     * Int getters return the stored number; the model turns it into decimal text only when the
     * matching flag is true.
     */
    int dateFrom() {
        return dateFrom;
    }

    void dateFrom(final int dateFrom) {
        this.dateFrom = dateFrom;
    }

    boolean dateFromEnabled() {
        return dateFromEnabled;
    }

    void dateFromEnabled(final boolean dateFromEnabled) {
        this.dateFromEnabled = dateFromEnabled;
    }

    int dateTo() {
        return dateTo;
    }

    void dateTo(final int dateTo) {
        this.dateTo = dateTo;
    }

    boolean dateToEnabled() {
        return dateToEnabled;
    }

    void dateToEnabled(final boolean dateToEnabled) {
        this.dateToEnabled = dateToEnabled;
    }

    int offset() {
        return offset;
    }

    void offset(final int offset) {
        this.offset = offset;
    }

    boolean offsetEnabled() {
        return offsetEnabled;
    }

    void offsetEnabled(final boolean offsetEnabled) {
        this.offsetEnabled = offsetEnabled;
    }

    /**
     * Returns the stored value even while disabled, so callers must check limitEnabled first, as
     * the model does.
     */
    int limit() {
        return limit;
    }

    void limit(final int limit) {
        this.limit = limit;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(final boolean limitEnabled) {
        this.limitEnabled = limitEnabled;
    }

    String sort() {
        return sort;
    }

    void sort(final String sort) {
        this.sort = sort;
    }

    boolean sortEnabled() {
        return sortEnabled;
    }

    void sortEnabled(final boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    String sortBy() {
        return sortBy;
    }

    void sortBy(final String sortBy) {
        this.sortBy = sortBy;
    }

    boolean sortByEnabled() {
        return sortByEnabled;
    }

    void sortByEnabled(final boolean sortByEnabled) {
        this.sortByEnabled = sortByEnabled;
    }

    /**
     * Holds the identifier that getResponseMapper compares against MAPPERS.
     */
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String format) {
        this.resultFormat = format;
    }

    /**
     * Get the current {@link ResponseMapper} based on the result format.
     * @return current mapper
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Searches MAPPERS in order and returns the first mapper whose identifier equals the
        // stored format exactly; with the default format it returns MAPPERS[0]. If nothing
        // matches, orElseThrow raises NoSuchElementException, which reaches the model's configure
        // and execute as it is.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
