/*
 * Holds the query options and result format for the vector store usage request, and moves them to
 * and from the node's settings store. Each optional parameter pairs a value with an enabled flag;
 * the model reads the flag to decide whether to send the value, so a disabled value still survives
 * save and load. saveSettingsTo and loadSettingsFrom use the same keys, and loading falls back to
 * a per-field default whenever a key is missing. getResponseMapper resolves the stored result
 * format against the fixed mapper list.
 */
package com.bratavan.nodes.openai.v1.operation.usagevectorstores;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Helper class to load and save the settings of the node.
 */
class UsageVectorStoresNodeSettings {

    private static final String START_TIME_KEY = "startTime";
    static final Integer START_TIME_DEFAULT_VALUE = 0;
    /**
     * The minimum and maximum constants are null, meaning no bound is declared; none of them is
     * read in this class.
     */
    static final Integer START_TIME_MINIMUM_VALUE = null;
    static final Integer START_TIME_MAXIMUM_VALUE = null;
    /**
     * The Integer default is unboxed into an int once, when the object is created.
     */
    private int startTime = START_TIME_DEFAULT_VALUE;

    private static final String END_TIME_KEY = "endTime";
    static final Integer END_TIME_DEFAULT_VALUE = 0;
    static final Integer END_TIME_MINIMUM_VALUE = null;
    static final Integer END_TIME_MAXIMUM_VALUE = null;
    private int endTime = END_TIME_DEFAULT_VALUE;
    private static final String END_TIME_ENABLED_KEY = "endTimeEnabled";
    private boolean endTimeEnabled = false;

    /**
     * Allowed bucket widths; nothing in this class checks bucketWidth against this list, so a
     * loaded value is sent as it was stored.
     */
    static final String[] BUCKET_WIDTH_VALUES = {"1m", "1h", "1d"};
    private static final String BUCKET_WIDTH_KEY = "bucketWidth";
    private static final String BUCKET_WIDTH_DEFAULT_VALUE = "1d";
    private String bucketWidth = BUCKET_WIDTH_DEFAULT_VALUE;
    private static final String BUCKET_WIDTH_ENABLED_KEY = "bucketWidthEnabled";
    private boolean bucketWidthEnabled = false;

    private static final String PROJECT_IDS_KEY = "projectIds";
    /**
     * A one-element array whose single element is null, not an empty array.
     */
    private static final String[] PROJECT_IDS_DEFAULT_VALUE = new String[1];
    /**
     * The field starts out pointing at the shared static default array; setters and loading
     * replace the reference and do not copy it.
     */
    private String[] projectIds = PROJECT_IDS_DEFAULT_VALUE;
    private static final String PROJECT_IDS_ENABLED_KEY = "projectIdsEnabled";
    private boolean projectIdsEnabled = false;

    static final String[] GROUP_BY_VALUES = {"project_id"};
    private static final String GROUP_BY_KEY = "groupBy";
    /**
     * The default holds the only allowed grouping value.
     */
    private static final String[] GROUP_BY_DEFAULT_VALUE = new String[] {GROUP_BY_VALUES[0]};
    private String[] groupBy = GROUP_BY_DEFAULT_VALUE;
    private static final String GROUP_BY_ENABLED_KEY = "groupByEnabled";
    private boolean groupByEnabled = false;

    private static final String LIMIT_KEY = "limit";
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String PAGE_KEY = "page";
    /**
     * With the null default, a fresh node saves a null string under the page key.
     */
    private static final String PAGE_DEFAULT_VALUE = null;
    private String page = PAGE_DEFAULT_VALUE;
    private static final String PAGE_ENABLED_KEY = "pageEnabled";
    private boolean pageEnabled = false;

    /**
     * Only one mapper is registered, built to map the response body, and its identifier is the
     * default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            // apply response mappers
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    // ===== SAVE =====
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
        // Every field is saved, enabled or not, so toggling a flag off never loses the value
        // behind it.
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    // ===== LOAD =====
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each read falls back to its default when the key is absent, so settings saved without a
        // given key still load.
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
        // When the key is missing, the result format falls back to the literal raw_response, which
        // getResponseMapper must then match against a mapper identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked: null or empty fails, and every other field is accepted as
     * loaded.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Each accessor pair shares the field's name and is overloaded by arity: no argument reads,
     * one argument writes.
     */
    int startTime() {
        return startTime;
    }

    void startTime(final int startTime) {
        this.startTime = startTime;
    }

    int endTime() {
        return endTime;
    }

    void endTime(final int endTime) {
        this.endTime = endTime;
    }

    boolean endTimeEnabled() {
        return endTimeEnabled;
    }

    void endTimeEnabled(final boolean endTimeEnabled) {
        this.endTimeEnabled = endTimeEnabled;
    }

    String bucketWidth() {
        return bucketWidth;
    }

    void bucketWidth(final String bucketWidth) {
        this.bucketWidth = bucketWidth;
    }

    boolean bucketWidthEnabled() {
        return bucketWidthEnabled;
    }

    void bucketWidthEnabled(final boolean bucketWidthEnabled) {
        this.bucketWidthEnabled = bucketWidthEnabled;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes the settings.
     */
    String[] projectIds() {
        return projectIds;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show up in the request.
     */
    void projectIds(final String[] projectIds) {
        this.projectIds = projectIds;
    }

    boolean projectIdsEnabled() {
        return projectIdsEnabled;
    }

    void projectIdsEnabled(final boolean projectIdsEnabled) {
        this.projectIdsEnabled = projectIdsEnabled;
    }

    String[] groupBy() {
        return groupBy;
    }

    void groupBy(final String[] groupBy) {
        this.groupBy = groupBy;
    }

    boolean groupByEnabled() {
        return groupByEnabled;
    }

    void groupByEnabled(final boolean groupByEnabled) {
        this.groupByEnabled = groupByEnabled;
    }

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

    String page() {
        return page;
    }

    void page(final String page) {
        this.page = page;
    }

    boolean pageEnabled() {
        return pageEnabled;
    }

    void pageEnabled(final boolean pageEnabled) {
        this.pageEnabled = pageEnabled;
    }

    /**
     * Read by getResponseMapper, so changing this value changes which mapper both configure and
     * execute use.
     */
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Searches MAPPERS in order for the first identifier equal to the stored format; with no
     * match, orElseThrow throws NoSuchElementException, which configure and execute let propagate.
     */
    ResponseMapper getResponseMapper() {
        // The local copy is effectively final, which lets the filter lambda capture it.
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
