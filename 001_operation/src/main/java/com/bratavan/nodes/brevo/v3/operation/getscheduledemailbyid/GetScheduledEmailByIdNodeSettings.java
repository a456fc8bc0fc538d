/*
 * Holds the parameters of one request that fetches a scheduled email by identifier, and moves them
 * to and from a KNIME settings object. Each optional parameter is a value paired with an enabled
 * flag. The value is saved and restored whether or not its flag is set, so turning a flag back on
 * brings back the last value. saveSettingsTo and loadSettingsFrom use the same keys, and the load
 * side falls back to a default for any absent key. validateSettings checks only the identifier and
 * the result format, and getResponseMapper turns the stored result format back into one entry of
 * MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getscheduledemailbyid;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the GetScheduledEmailByIdNodeModel.
 */
class GetScheduledEmailByIdNodeSettings {
    
    /**
     * The identifier has no default, so a fresh instance fails validateSettings until one is set.
     */
    private static final String IDENTIFIER_KEY = "identifier";
    private static final String IDENTIFIER_DEFAULT_VALUE = null;
    private String identifier = IDENTIFIER_DEFAULT_VALUE;

    /**
     * Dates are held as plain strings; nothing in this class checks their format or that the start
     * comes before the end.
     */
    private static final String START_DATE_KEY = "startDate";
    private static final String START_DATE_DEFAULT_VALUE = null;
    private String startDate = START_DATE_DEFAULT_VALUE;

    private static final String START_DATE_ENABLED_KEY = "startDateEnabled";
    /**
     * Every enabled flag starts false, so in a fresh instance all optional parameters are switched
     * off.
     */
    private boolean startDateEnabled = false;

    private static final String END_DATE_KEY = "endDate";
    private static final String END_DATE_DEFAULT_VALUE = null;
    private String endDate = END_DATE_DEFAULT_VALUE;

    private static final String END_DATE_ENABLED_KEY = "endDateEnabled";
    private boolean endDateEnabled = false;

    /**
     * The allowed sort values; the default "desc" is one of them.
     */
    static final String[] SORT_VALUES = {"asc", "desc"};
    private static final String SORT_KEY = "sort";
    private static final String SORT_DEFAULT_VALUE = "desc";
    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";
    private boolean sortEnabled = false;

    /**
     * Status defaults to the first allowed value, "processed".
     */
    static final String[] STATUS_VALUES = {"processed", "inProgress", "queued"};
    private static final String STATUS_KEY = "status";
    private static final String STATUS_DEFAULT_VALUE = STATUS_VALUES[0];
    private String status = STATUS_DEFAULT_VALUE;

    private static final String STATUS_ENABLED_KEY = "statusEnabled";
    private boolean statusEnabled = false;

    private static final String LIMIT_KEY = "limit";
    /**
     * The limit bounds of 0 and 500 are package-visible for use outside this class; limit(int) and
     * loadSettingsFrom here accept any int without checking them.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 100;
    static final Integer LIMIT_MINIMUM_VALUE = 0;
    static final Integer LIMIT_MAXIMUM_VALUE = 500;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    /**
     * Null minimum and maximum mark the offset as having no declared bound on either side.
     */
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    /**
     * Only one mapper is offered, built to read the response body, and its identifier is the
     * default result format.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves the settings to the given settings object.
     * 
     * @param settings the settings object to save to
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // Keys written here must match those read in loadSettingsFrom; renaming one makes settings
        // saved under the old key load the default instead.
        settings.addString(IDENTIFIER_KEY, identifier);
        settings.addString(START_DATE_KEY, startDate);
        settings.addBoolean(START_DATE_ENABLED_KEY, startDateEnabled);
        settings.addString(END_DATE_KEY, endDate);
        settings.addBoolean(END_DATE_ENABLED_KEY, endDateEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addString(STATUS_KEY, status);
        settings.addBoolean(STATUS_ENABLED_KEY, statusEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads the settings from the given settings object.
     * 
     * @param settings the settings object to load from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each read supplies a default, so settings saved without a key load with the field
        // default instead of failing.
        this.identifier = settings.getString(IDENTIFIER_KEY, IDENTIFIER_DEFAULT_VALUE);
        this.startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
        this.startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
        this.endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
        this.endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
        this.sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        this.sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        this.status = settings.getString(STATUS_KEY, STATUS_DEFAULT_VALUE);
        this.statusEnabled = settings.getBoolean(STATUS_ENABLED_KEY, false);
        this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        this.offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        this.offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        // An absent result format loads as the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then matches it against the identifiers
        // in MAPPERS.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates the settings in this NodeSettings object.
     * This method checks if the `identifier` and `resultFormat` settings are provided and non-empty.
     * If either of these settings is missing or empty, an `InvalidSettingsException` is thrown.
     *
     * @throws InvalidSettingsException if the settings are missing or invalid.
     */
    void validateSettings() throws InvalidSettingsException {
        // Null and empty are both rejected; the optional dates, sort, status, limit and offset are
        // not checked here.
        if (identifier == null || identifier.isEmpty()) {
            throw new InvalidSettingsException("Value for “Identifier” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String identifier() {
        return this.identifier;
    }

    /**
     * Setters store the value as given with no check; call validateSettings afterwards to catch a
     * null or empty identifier or result format.
     */
    void identifier(final String identifier) {
        this.identifier = identifier;
    }

    String startDate() {
        return this.startDate;
    }

    void startDate(final String startDate) {
        this.startDate = startDate;
    }

    boolean startDateEnabled() {
        return this.startDateEnabled;
    }

    void startDateEnabled(final boolean startDateEnabled) {
        this.startDateEnabled = startDateEnabled;
    }

    String endDate() {
        return this.endDate;
    }

    void endDate(final String endDate) {
        this.endDate = endDate;
    }

    boolean endDateEnabled() {
        return this.endDateEnabled;
    }

    void endDateEnabled(final boolean endDateEnabled) {
        this.endDateEnabled = endDateEnabled;
    }

    String sort() {
        return this.sort;
    }

    void sort(final String sort) {
        this.sort = sort;
    }

    boolean sortEnabled() {
        return this.sortEnabled;
    }

    void sortEnabled(final boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    String status() {
        return this.status;
    }

    void status(final String status) {
        this.status = status;
    }

    boolean statusEnabled() {
        return this.statusEnabled;
    }

    void statusEnabled(final boolean statusEnabled) {
        this.statusEnabled = statusEnabled;
    }

    int limit() {
        return this.limit;
    }

    void limit(final int limit) {
        this.limit = limit;
    }

    boolean limitEnabled() {
        return this.limitEnabled;
    }

    void limitEnabled(final boolean limitEnabled) {
        this.limitEnabled = limitEnabled;
    }

    int offset() {
        return this.offset;
    }

    void offset(final int offset) {
        this.offset = offset;
    }

    boolean offsetEnabled() {
        return this.offsetEnabled;
    }

    void offsetEnabled(final boolean offsetEnabled) {
        this.offsetEnabled = offsetEnabled;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Finds the first mapper whose identifier equals the stored result format; orElseThrow throws
     * NoSuchElementException when none matches, which includes a null result format, since
     * equals(null) is false.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

}
