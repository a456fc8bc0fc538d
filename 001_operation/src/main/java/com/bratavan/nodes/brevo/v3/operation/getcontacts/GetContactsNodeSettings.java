/*
 * Holds the options for a node that fetches contacts and stores them in KNIME node settings. Each
 * optional request parameter has a value and an "enabled" flag, and each is stored under its own
 * string key. saveSettingsTo writes every field and loadSettingsFrom reads them back, falling back
 * to the defaults declared here. validateSettings checks the result format before it is used.
 * getResponseMapper turns the stored result-format identifier back into one of the entries in
 * MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getcontacts;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetContactsNodeSettings {

    /**
     * The minimum, maximum and default are package-visible so that other classes in the package
     * can read them, for example as spinner bounds. The default of 50 lies inside the range 0 to
     * 1000.
     */
    private static final String LIMIT_KEY = "limit";
    static final Integer LIMIT_DEFAULT_VALUE = 50;
    static final Integer LIMIT_MINIMUM_VALUE = 0;
    static final Integer LIMIT_MAXIMUM_VALUE = 1000;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    /**
     * Every enabled flag starts as false, so a new settings object has all optional parameters
     * switched off.
     */
    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    /**
     * A null bound here means that side has no bound, for example when passed as a
     * SpinnerNumberModel minimum or maximum.
     */
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    private static final String MODIFIED_SINCE_KEY = "modifiedSince";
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
     * These are the only sort values offered, and the default "desc" is one of them.
     */
    static final String[] SORT_VALUES = new String[] { "asc", "desc" };
    private static final String SORT_KEY = "sort";
    private static final String SORT_DEFAULT_VALUE = "desc";
    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";
    private boolean sortEnabled = false;

    private static final String SEGMENT_ID_KEY = "segmentId";
    static final Integer SEGMENT_ID_DEFAULT_VALUE = 0;
    static final Integer SEGMENT_ID_MINIMUM_VALUE = null;
    static final Integer SEGMENT_ID_MAXIMUM_VALUE = null;
    private int segmentId = SEGMENT_ID_DEFAULT_VALUE;

    private static final String SEGMENT_ID_ENABLED_KEY = "segmentIdEnabled";
    private boolean segmentIdEnabled = false;

    private static final String LIST_IDS_KEY = "listIds";
    /**
     * The default is a one-element array whose only entry is null, not an empty array.
     */
    private static final String[] LIST_IDS_DEFAULT_VALUE = new String[1];
    private String[] listIds = LIST_IDS_DEFAULT_VALUE;

    private static final String LIST_IDS_ENABLED_KEY = "listIdsEnabled";
    private boolean listIdsEnabled = false;

    private static final String FILTER_KEY = "filter";
    private static final String FILTER_DEFAULT_VALUE = null;
    private String filter = FILTER_DEFAULT_VALUE;

    private static final String FILTER_ENABLED_KEY = "filterEnabled";
    private boolean filterEnabled = false;

    /**
     * There is a single mapper, which is built to return the response body.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static fields are initialized in the order they appear, so MAPPERS must be declared above
     * this line and must not be empty. Otherwise this initializer fails while the class loads.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Values are written whether or not their enabled flag is set, so a value the user switched
     * off is kept for when it is switched on again.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(MODIFIED_SINCE_KEY, modifiedSince);
        settings.addBoolean(MODIFIED_SINCE_ENABLED_KEY, modifiedSinceEnabled);
        settings.addString(CREATED_SINCE_KEY, createdSince);
        settings.addBoolean(CREATED_SINCE_ENABLED_KEY, createdSinceEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addInt(SEGMENT_ID_KEY, segmentId);
        settings.addBoolean(SEGMENT_ID_ENABLED_KEY, segmentIdEnabled);
        settings.addStringArray(LIST_IDS_KEY, listIds);
        settings.addBoolean(LIST_IDS_ENABLED_KEY, listIdsEnabled);
        settings.addString(FILTER_KEY, filter);
        settings.addBoolean(FILTER_ENABLED_KEY, filterEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read supplies a fallback, so a key that is missing from older stored settings gives a
     * default value instead of an exception.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        modifiedSince = settings.getString(MODIFIED_SINCE_KEY, MODIFIED_SINCE_DEFAULT_VALUE);
        modifiedSinceEnabled = settings.getBoolean(MODIFIED_SINCE_ENABLED_KEY, false);
        createdSince = settings.getString(CREATED_SINCE_KEY, CREATED_SINCE_DEFAULT_VALUE);
        createdSinceEnabled = settings.getBoolean(CREATED_SINCE_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        segmentId = settings.getInt(SEGMENT_ID_KEY, SEGMENT_ID_DEFAULT_VALUE);
        segmentIdEnabled = settings.getBoolean(SEGMENT_ID_ENABLED_KEY, false);
        listIds = settings.getStringArray(LIST_IDS_KEY, LIST_IDS_DEFAULT_VALUE);
        listIdsEnabled = settings.getBoolean(LIST_IDS_ENABLED_KEY, false);
        filter = settings.getString(FILTER_KEY, FILTER_DEFAULT_VALUE);
        filterEnabled = settings.getBoolean(FILTER_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked here. Limit, offset and the other values are not
     * range-checked by this method.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int limit() {
        return limit;
    }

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

    String sort() {
        return sort;
    }

    void sort(final String value) {
        sort = value;
    }

    boolean sortEnabled() {
        return sortEnabled;
    }

    void sortEnabled(final boolean value) {
        sortEnabled = value;
    }

    int segmentId() {
        return segmentId;
    }

    void segmentId(final int value) {
        segmentId = value;
    }

    boolean segmentIdEnabled() {
        return segmentIdEnabled;
    }

    void segmentIdEnabled(final boolean value) {
        segmentIdEnabled = value;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in these settings.
     */
    String[] listIds() {
        return listIds;
    }

    /**
     * Keeps a reference to the caller's array rather than a copy.
     */
    void listIds(final String[] value) {
        listIds = value;
    }

    boolean listIdsEnabled() {
        return listIdsEnabled;
    }

    void listIdsEnabled(final boolean value) {
        listIdsEnabled = value;
    }

    String filter() {
        return filter;
    }

    void filter(final String value) {
        filter = value;
    }

    boolean filterEnabled() {
        return filterEnabled;
    }

    void filterEnabled(final boolean value) {
        filterEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order for an identifier equal to the stored result format. orElseThrow
     * raises NoSuchElementException when nothing matches. With the single mapper, only
     * MAPPERS[0].identifier() resolves, and it returns that mapper.
     */
    ResponseMapper getResponseMapper() {
        // The value is copied into a local variable so the lambda captures an effectively final
        // value.
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
