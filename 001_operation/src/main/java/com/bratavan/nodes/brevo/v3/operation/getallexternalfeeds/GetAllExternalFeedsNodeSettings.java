/*
 * Holds the options of a node that lists external feeds: an optional search text, start and end
 * dates, sort order, auth type, limit and offset, each paired with its own boolean enabled flag,
 * plus the chosen result format. saveSettingsTo and loadSettingsFrom write and read every value
 * and flag under a fixed key, so these keys must stay stable for stored settings to reload.
 * validateSettings checks only the result format, and getResponseMapper resolves that format to
 * one of the MAPPERS entries.
 */
package com.bratavan.nodes.brevo.v3.operation.getallexternalfeeds;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the Brevo API Get All External Feeds node.
 */
class GetAllExternalFeedsNodeSettings {

    /**
     * With a null default, both a fresh instance and a load from settings lacking this key leave
     * the search text unset.
     */
    private static final String SEARCH_KEY = "search";
    private static final String SEARCH_DEFAULT_VALUE = null;
    private String search = SEARCH_DEFAULT_VALUE;

    /**
     * Each parameter has its own flag stored under a separate key; it starts false, and
     * loadSettingsFrom falls back to false when the key is missing, whether or not the paired
     * value is present.
     */
    private static final String SEARCH_ENABLED_KEY = "searchEnabled";
    private boolean searchEnabled = false;

    private static final String START_DATE_KEY = "startDate";
    private static final String START_DATE_DEFAULT_VALUE = null;
    private String startDate = START_DATE_DEFAULT_VALUE;

    private static final String START_DATE_ENABLED_KEY = "startDateEnabled";
    private boolean startDateEnabled = false;

    private static final String END_DATE_KEY = "endDate";
    private static final String END_DATE_DEFAULT_VALUE = null;
    private String endDate = END_DATE_DEFAULT_VALUE;

    private static final String END_DATE_ENABLED_KEY = "endDateEnabled";
    private boolean endDateEnabled = false;

    /**
     * Allowed sort values, visible to package code; the default below, "desc", is the second
     * entry.
     */
    static final String[] SORT_VALUES = new String[] { "asc", "desc" };

    private static final String SORT_KEY = "sort";
    private static final String SORT_DEFAULT_VALUE = "desc";
    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";
    private boolean sortEnabled = false;

    /**
     * The default auth type is taken from index 0, so reordering this array changes the default
     * for new instances and for settings that lack this key.
     */
    static final String[] AUTH_TYPE_VALUES = new String[] { "basic", "token", "noAuth" };

    private static final String AUTH_TYPE_KEY = "authType";
    private static final String AUTH_TYPE_DEFAULT_VALUE = AUTH_TYPE_VALUES[0];
    private String authType = AUTH_TYPE_DEFAULT_VALUE;

    private static final String AUTH_TYPE_ENABLED_KEY = "authTypeEnabled";
    private boolean authTypeEnabled = false;

    private static final String LIMIT_KEY = "limit";
    /**
     * The limit default of 50 lies between the minimum 0 and maximum 500; saveSettingsTo and
     * loadSettingsFrom store the int as given and do not apply these bounds.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 50;
    static final Integer LIMIT_MINIMUM_VALUE = 0;
    static final Integer LIMIT_MAXIMUM_VALUE = 500;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    /**
     * Both offset bounds are null Integers, so code that reads them has to test for null before
     * unboxing.
     */
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    /**
     * Only one mapper is defined, built to return the response body; its identifier is the default
     * result format and the only value getResponseMapper can match.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes fifteen entries, every value and its enabled flag under the keys above;
     * loadSettingsFrom reads the same keys back, so a save followed by a load restores the same
     * state.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(SEARCH_KEY, this.search);
        settings.addBoolean(SEARCH_ENABLED_KEY, this.searchEnabled);
        settings.addString(START_DATE_KEY, this.startDate);
        settings.addBoolean(START_DATE_ENABLED_KEY, this.startDateEnabled);
        settings.addString(END_DATE_KEY, this.endDate);
        settings.addBoolean(END_DATE_ENABLED_KEY, this.endDateEnabled);
        settings.addString(SORT_KEY, this.sort);
        settings.addBoolean(SORT_ENABLED_KEY, this.sortEnabled);
        settings.addString(AUTH_TYPE_KEY, this.authType);
        settings.addBoolean(AUTH_TYPE_ENABLED_KEY, this.authTypeEnabled);
        settings.addInt(LIMIT_KEY, this.limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, this.limitEnabled);
        settings.addInt(OFFSET_KEY, this.offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, this.offsetEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Each read has a fallback, so settings stored without a key still load: strings fall back to
     * their defaults, flags to false, limit to 50 and offset to 0.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.search = settings.getString(SEARCH_KEY, SEARCH_DEFAULT_VALUE);
        this.searchEnabled = settings.getBoolean(SEARCH_ENABLED_KEY, false);
        this.startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
        this.startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
        this.endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
        this.endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
        this.sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        this.sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        this.authType = settings.getString(AUTH_TYPE_KEY, AUTH_TYPE_DEFAULT_VALUE);
        this.authTypeEnabled = settings.getBoolean(AUTH_TYPE_ENABLED_KEY, false);
        this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        this.offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        this.offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        // A missing result format falls back to the literal "raw_response" instead of
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then succeeds only if that literal equals
        // the identifier of MAPPERS[0].
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked here: null or empty is rejected with an
     * InvalidSettingsException, and no other field is examined.
     */
    void validateSettings() throws InvalidSettingsException {
        if ((this.resultFormat == null) || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * The setters below assign directly; no value is checked until validateSettings or
     * getResponseMapper runs.
     */
    String search() {
        return this.search;
    }

    void search(final String value) {
        this.search = value;
    }

    boolean searchEnabled() {
        return this.searchEnabled;
    }

    void searchEnabled(final boolean value) {
        this.searchEnabled = value;
    }

    String startDate() {
        return this.startDate;
    }

    void startDate(final String value) {
        this.startDate = value;
    }

    boolean startDateEnabled() {
        return this.startDateEnabled;
    }

    void startDateEnabled(final boolean value) {
        this.startDateEnabled = value;
    }

    String endDate() {
        return this.endDate;
    }

    void endDate(final String value) {
        this.endDate = value;
    }

    boolean endDateEnabled() {
        return this.endDateEnabled;
    }

    void endDateEnabled(final boolean value) {
        this.endDateEnabled = value;
    }

    String sort() {
        return this.sort;
    }

    void sort(final String value) {
        this.sort = value;
    }

    boolean sortEnabled() {
        return this.sortEnabled;
    }

    void sortEnabled(final boolean value) {
        this.sortEnabled = value;
    }

    String authType() {
        return this.authType;
    }

    void authType(final String value) {
        this.authType = value;
    }

    boolean authTypeEnabled() {
        return this.authTypeEnabled;
    }

    void authTypeEnabled(final boolean value) {
        this.authTypeEnabled = value;
    }

    int limit() {
        return this.limit;
    }

    void limit(final int value) {
        this.limit = value;
    }

    boolean limitEnabled() {
        return this.limitEnabled;
    }

    void limitEnabled(final boolean value) {
        this.limitEnabled = value;
    }

    int offset() {
        return this.offset;
    }

    void offset(final int value) {
        this.offset = value;
    }

    boolean offsetEnabled() {
        return this.offsetEnabled;
    }

    void offsetEnabled(final boolean value) {
        this.offsetEnabled = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Scans MAPPERS for the first identifier equal to the stored format; a format equal to
     * MAPPERS[0].identifier() returns that mapper, while any other value, null included, leaves
     * the stream empty and orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormatValue = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormatValue)) //
                .findFirst() //
                .orElseThrow();
    }

}
