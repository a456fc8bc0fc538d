/*
 * Holds the request parameters and the result format for the node. Each optional parameter is
 * paired with an enabled flag, and the model sends a parameter only when its flag is true.
 * saveSettingsTo and loadSettingsFrom round-trip every value under a fixed key, and loading falls
 * back to a default for any missing key. resultFormat selects an entry of MAPPERS by identifier,
 * and getResponseMapper throws when none matches.
 */
package com.bratavan.nodes.openai.v1.operation.usagecodeinterpretersessions;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UsageCodeInterpreterSessionsNodeSettings {
    private static final String START_TIME_KEY = "startTime";
    final static Integer START_TIME_DEFAULT_VALUE = 0;
    /**
     * Both bounds are null, and nothing in this class checks startTime against them.
     */
    final static Integer START_TIME_MINIMUM_VALUE = null;
    final static Integer START_TIME_MAXIMUM_VALUE = null;
    private int startTime = START_TIME_DEFAULT_VALUE;

    private static final String END_TIME_KEY = "endTime";
    /**
     * The default of 0 is sent only when endTimeEnabled is true. startTime, by contrast, is sent
     * unconditionally by the model.
     */
    final static Integer END_TIME_DEFAULT_VALUE = 0;
    final static Integer END_TIME_MINIMUM_VALUE = null;
    final static Integer END_TIME_MAXIMUM_VALUE = null;
    private int endTime = END_TIME_DEFAULT_VALUE;

    private static final String END_TIME_ENABLED_KEY = "endTimeEnabled";
    private boolean endTimeEnabled = false;

    /**
     * This lists the bucket width choices exposed to the package. Neither the setter nor
     * loadSettingsFrom checks bucketWidth against this list.
     */
    final static String[] BUCKET_WIDTH_VALUES = new String[]{"1m", "1h", "1d"};
    private static final String BUCKET_WIDTH_KEY = "bucketWidth";
    private static final String BUCKET_WIDTH_DEFAULT_VALUE = "1d";
    private String bucketWidth = BUCKET_WIDTH_DEFAULT_VALUE;

    private static final String BUCKET_WIDTH_ENABLED_KEY = "bucketWidthEnabled";
    private boolean bucketWidthEnabled = false;

    private static final String PROJECT_IDS_KEY = "projectIds";
    /**
     * The default is an array of length one whose single element is null, not an empty array.
     */
    private static final String[] PROJECT_IDS_DEFAULT_VALUE = new String[1];
    private String[] projectIds = PROJECT_IDS_DEFAULT_VALUE;

    private static final String PROJECT_IDS_ENABLED_KEY = "projectIdsEnabled";
    private boolean projectIdsEnabled = false;

    final static String[] GROUP_BY_VALUES = new String[]{"project_id"};
    private static final String GROUP_BY_KEY = "groupBy";
    /**
     * The default takes the first allowed value, so it stays in line with GROUP_BY_VALUES.
     */
    private static final String[] GROUP_BY_DEFAULT_VALUE = new String[]{GROUP_BY_VALUES[0]};
    private String[] groupBy = GROUP_BY_DEFAULT_VALUE;

    private static final String GROUP_BY_ENABLED_KEY = "groupByEnabled";
    private boolean groupByEnabled = false;

    private static final String LIMIT_KEY = "limit";
    final static Integer LIMIT_DEFAULT_VALUE = 0;
    final static Integer LIMIT_MINIMUM_VALUE = null;
    final static Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String PAGE_KEY = "page";
    /**
     * page starts as null, so saveSettingsTo stores a null string until a value is set.
     */
    private static final String PAGE_DEFAULT_VALUE = null;
    private String page = PAGE_DEFAULT_VALUE;

    private static final String PAGE_ENABLED_KEY = "pageEnabled";
    private boolean pageEnabled = false;

    /**
     * MAPPERS has a single mapper, which returns the response body. Its identifier also serves as
     * the default result format.
     */
    final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private final static String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings)
    {
        // Every key written here must match the key read in loadSettingsFrom, or the value resets
        // to its default on reload.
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

    void loadSettingsFrom(NodeSettingsRO settings)
    {
        // Each getter with a default returns that default when the key is absent, so settings
        // without a key still load.
        startTime = settings.getInt(START_TIME_KEY, START_TIME_DEFAULT_VALUE);
        endTime = settings.getInt(END_TIME_KEY, END_TIME_DEFAULT_VALUE);
        endTimeEnabled = settings.getBoolean(END_TIME_ENABLED_KEY, false);
        bucketWidth = settings.getString(BUCKET_WIDTH_KEY, BUCKET_WIDTH_DEFAULT_VALUE);
        bucketWidthEnabled = settings.getBoolean(BUCKET_WIDTH_ENABLED_KEY, false);
        // The projectIds and groupBy arrays are used as returned, so a missing key leaves the
        // shared default array in place.
        projectIds = settings.getStringArray(PROJECT_IDS_KEY, PROJECT_IDS_DEFAULT_VALUE);
        projectIdsEnabled = settings.getBoolean(PROJECT_IDS_ENABLED_KEY, false);
        groupBy = settings.getStringArray(GROUP_BY_KEY, GROUP_BY_DEFAULT_VALUE);
        groupByEnabled = settings.getBoolean(GROUP_BY_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        page = settings.getString(PAGE_KEY, PAGE_DEFAULT_VALUE);
        pageEnabled = settings.getBoolean(PAGE_ENABLED_KEY, false);
        // A missing key yields "raw_response", not RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper
        // then finds a mapper only if one has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException
    {
        // Only resultFormat is checked. A null or empty value fails, while every other field
        // passes as is.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    int startTime() {
        return startTime;
    }

    void startTime(int value) {
        startTime = value;
    }

    int endTime() {
        return endTime;
    }

    void endTime(int value) {
        endTime = value;
    }

    boolean endTimeEnabled() {
        return endTimeEnabled;
    }

    void endTimeEnabled(boolean value) {
        endTimeEnabled = value;
    }

    String bucketWidth() {
        return bucketWidth;
    }

    void bucketWidth(String value) {
        bucketWidth = value;
    }

    boolean bucketWidthEnabled() {
        return bucketWidthEnabled;
    }

    void bucketWidthEnabled(boolean value) {
        bucketWidthEnabled = value;
    }

    String[] projectIds() {
        // This returns the stored array itself, so changes by a caller alter the settings.
        return projectIds;
    }

    void projectIds(String[] value) {
        // The given array is kept by reference and not copied.
        projectIds = value;
    }

    boolean projectIdsEnabled() {
        return projectIdsEnabled;
    }

    void projectIdsEnabled(boolean value) {
        projectIdsEnabled = value;
    }

    String[] groupBy() {
        return groupBy;
    }

    void groupBy(String[] value) {
        groupBy = value;
    }

    boolean groupByEnabled() {
        return groupByEnabled;
    }

    void groupByEnabled(boolean value) {
        groupByEnabled = value;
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

    String page() {
        return page;
    }

    void page(String value) {
        page = value;
    }

    boolean pageEnabled() {
        return pageEnabled;
    }

    void pageEnabled(boolean value) {
        pageEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        // The local variable shadows the field so the lambda can capture it.
        String resultFormat = this.resultFormat();
        // This returns the first mapper whose identifier equals resultFormat. For example, if the
        // value is "raw_response" and no mapper has that identifier, orElseThrow throws
        // NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
