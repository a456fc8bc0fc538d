/*
 * Holds the query options for the costs request plus the chosen result format, and persists them
 * under fixed keys. Most options pair a value with an enabled flag; every flag defaults to false,
 * so a fresh object makes execute send only start_time=0. saveSettingsTo and loadSettingsFrom must
 * use the same keys, and each load falls back to a default when a key is absent. getResponseMapper
 * resolves the stored result format against the MAPPERS table.
 */
package com.bratavan.nodes.openai.v1.operation.usagecosts;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UsageCostsNodeSettings {

    private static final String START_TIME_KEY = "startTime";
    static final Integer START_TIME_DEFAULT_VALUE = 0;
    /**
     * Minimum and maximum are null, so no bound is defined here for start time.
     */
    static final Integer START_TIME_MINIMUM_VALUE = null;
    static final Integer START_TIME_MAXIMUM_VALUE = null;
    private int startTime = START_TIME_DEFAULT_VALUE;

    private static final String END_TIME_KEY = "endTime";
    static final Integer END_TIME_DEFAULT_VALUE = 0;
    static final Integer END_TIME_MINIMUM_VALUE = null;
    static final Integer END_TIME_MAXIMUM_VALUE = null;
    private int endTime = END_TIME_DEFAULT_VALUE;

    private static final String END_TIME_ENABLED_KEY = "endTimeEnabled";
    private boolean endTimeEnabled = false;

    /**
     * Allowed bucket widths; there is one entry, which is also the default.
     */
    static final String[] BUCKET_WIDTH_VALUES = new String[] {"1d"};
    private static final String BUCKET_WIDTH_KEY = "bucketWidth";
    private static final String BUCKET_WIDTH_DEFAULT_VALUE = "1d";
    private String bucketWidth = BUCKET_WIDTH_DEFAULT_VALUE;

    private static final String BUCKET_WIDTH_ENABLED_KEY = "bucketWidthEnabled";
    private boolean bucketWidthEnabled = false;

    private static final String PROJECT_IDS_KEY = "projectIds";
    /**
     * One-element array whose single entry is null; projectIds starts out referring to this same
     * array until a setter or load replaces the reference.
     */
    private static final String[] PROJECT_IDS_DEFAULT_VALUE = new String[1];
    private String[] projectIds = PROJECT_IDS_DEFAULT_VALUE;

    private static final String PROJECT_IDS_ENABLED_KEY = "projectIdsEnabled";
    private boolean projectIdsEnabled = false;

    /**
     * Selectable grouping keys; the default array holds only the first, project_id.
     */
    static final String[] GROUP_BY_VALUES = new String[] {"project_id", "line_item"};
    private static final String GROUP_BY_KEY = "groupBy";
    private static final String[] GROUP_BY_DEFAULT_VALUE = new String[] {GROUP_BY_VALUES[0]};
    private String[] groupBy = GROUP_BY_DEFAULT_VALUE;

    private static final String GROUP_BY_ENABLED_KEY = "groupByEnabled";
    private boolean groupByEnabled = false;

    private static final String LIMIT_KEY = "limit";
    /**
     * The default limit of 7 reaches the URL only when limitEnabled is true.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 7;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String PAGE_KEY = "page";
    /**
     * Page has no default text; with pageEnabled false it never enters the URL.
     */
    private static final String PAGE_DEFAULT_VALUE = null;
    private String page = PAGE_DEFAULT_VALUE;

    private static final String PAGE_ENABLED_KEY = "pageEnabled";
    private boolean pageEnabled = false;

    /**
     * A single mapper that returns the response body; its identifier becomes the default result
     * format below.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build() //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, flags included, so loading after a save restores the same state.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(START_TIME_KEY, startTime);
        settings.addInt(END_TIME_KEY, endTime);
        settings.addBoolean(END_TIME_ENABLED_KEY, endTimeEnabled);
        settings.addString(BUCKET_WIDTH_KEY, bucketWidth);
        settings.addBoolean(BUCKET_WIDTH_ENABLED_KEY, bucketWidthEnabled);
        settings.addStringArray(PROJECT_IDS_KEY, projectIds);
        settings.addBoolean(PROJECT_IDS_ENABLED_KEY, projectIdsEnabled);
        settings.addStringArray(GROUP_BY_KEY, groupBy);
        settings.addBoolean(GROUP_BY_ENABLED_KEY, groupByEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(PAGE_KEY, page);
        settings.addBoolean(PAGE_ENABLED_KEY, pageEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        startTime = settings.getInt(START_TIME_KEY, START_TIME_DEFAULT_VALUE);
        endTime = settings.getInt(END_TIME_KEY, END_TIME_DEFAULT_VALUE);
        endTimeEnabled = settings.getBoolean(END_TIME_ENABLED_KEY, false);
        bucketWidth = settings.getString(BUCKET_WIDTH_KEY, BUCKET_WIDTH_DEFAULT_VALUE);
        bucketWidthEnabled = settings.getBoolean(BUCKET_WIDTH_ENABLED_KEY, false);
        projectIds = settings.getStringArray(PROJECT_IDS_KEY, PROJECT_IDS_DEFAULT_VALUE);
        projectIdsEnabled = settings.getBoolean(PROJECT_IDS_ENABLED_KEY, false);
        groupBy = settings.getStringArray(GROUP_BY_KEY, GROUP_BY_DEFAULT_VALUE);
        groupByEnabled = settings.getBoolean(GROUP_BY_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        page = settings.getString(PAGE_KEY, PAGE_DEFAULT_VALUE);
        pageEnabled = settings.getBoolean(PAGE_ENABLED_KEY, false);
        // A missing result format falls back to the literal "raw_response"; getResponseMapper then
        // succeeds only if a mapper in MAPPERS reports that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; null or empty fails, while numeric and list options
        // are accepted as stored.
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Accessors come in getter and setter pairs named after their field; setters store values
     * without range checks.
     */
    int startTime() {
        return startTime;
    }

    void startTime(final int value) {
        startTime = value;
    }

    int endTime() {
        return endTime;
    }

    void endTime(final int value) {
        endTime = value;
    }

    boolean endTimeEnabled() {
        return endTimeEnabled;
    }

    void endTimeEnabled(final boolean value) {
        endTimeEnabled = value;
    }

    String bucketWidth() {
        return bucketWidth;
    }

    void bucketWidth(final String value) {
        bucketWidth = value;
    }

    boolean bucketWidthEnabled() {
        return bucketWidthEnabled;
    }

    void bucketWidthEnabled(final boolean value) {
        bucketWidthEnabled = value;
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter these settings.
     */
    String[] projectIds() {
        return projectIds;
    }

    /**
     * Keeps the passed array by reference.
     */
    void projectIds(final String[] value) {
        projectIds = value;
    }

    boolean projectIdsEnabled() {
        return projectIdsEnabled;
    }

    void projectIdsEnabled(final boolean value) {
        projectIdsEnabled = value;
    }

    String[] groupBy() {
        return groupBy;
    }

    void groupBy(final String[] value) {
        groupBy = value;
    }

    boolean groupByEnabled() {
        return groupByEnabled;
    }

    void groupByEnabled(final boolean value) {
        groupByEnabled = value;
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

    String page() {
        return page;
    }

    void page(final String value) {
        page = value;
    }

    boolean pageEnabled() {
        return pageEnabled;
    }

    void pageEnabled(final boolean value) {
        pageEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Picks the first mapper whose identifier equals the stored format; if none matches,
        // orElseThrow throws NoSuchElementException, which neither configure nor execute catches.
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
