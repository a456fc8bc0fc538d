/*
 * Holds the settings of a KNIME node that queries embeddings usage: a start time, optional
 * filters, grouping, paging and the chosen result format. Most optional property pairs a value
 * with an "Enabled" flag, and saveSettingsTo and loadSettingsFrom write and read every value and
 * flag under matching string keys. validateSettings checks only that a result format is set, and
 * getResponseMapper turns that format into one of the MAPPERS. The getters and setters are how
 * other code reads and changes each value between save and load.
 */
package com.bratavan.nodes.openai.v1.operation.usageembeddings;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UsageEmbeddingsNodeSettings {

    /**
     * The start_time property
     */
    private static final String START_TIME_KEY = "startTime";
    static final Integer START_TIME_DEFAULT_VALUE = 0;
    /**
     * The minimum and maximum constants are null Integer objects, so any caller that reads them
     * must check for null before unboxing to int.
     */
    static final Integer START_TIME_MINIMUM_VALUE  = null;
    static final Integer START_TIME_MAXIMUM_VALUE  = null;
    /**
     * Start time has no enabled flag, so it is always saved and loaded, unlike the properties
     * below.
     */
    private int startTime = START_TIME_DEFAULT_VALUE;

    /**
     * The end_time property
     */
    private static final String END_TIME_KEY = "endTime";
    static final Integer END_TIME_DEFAULT_VALUE = 0;
    static final Integer END_TIME_MINIMUM_VALUE  = null;
    static final Integer END_TIME_MAXIMUM_VALUE  = null;
    private int endTime = END_TIME_DEFAULT_VALUE;
    /**
     * Each Enabled flag defaults to false here and in loadSettingsFrom, so a property stays off
     * until it is turned on explicitly.
     */
    private static final String END_TIME_ENABLED_KEY = "endTimeEnabled";
    private boolean endTimeEnabled = false;

    /**
     * The bucket_width property
     */
    static final String[] BUCKET_WIDTH_VALUES = {
            "1m", "1h", "1d"
    };
    private static final String BUCKET_WIDTH_KEY = "bucketWidth";
    /**
     * The default "1d" is the last entry of BUCKET_WIDTH_VALUES; nothing in this class checks that
     * a loaded or set width is one of those values.
     */
    private static final String BUCKET_WIDTH_DEFAULT_VALUE = "1d";
    private String bucketWidth = BUCKET_WIDTH_DEFAULT_VALUE;
    private static final String BUCKET_WIDTH_ENABLED_KEY = "bucketWidthEnabled";
    private boolean bucketWidthEnabled = false;

    /**
     * The project_ids property
     */
    private static final String PROJECT_IDS_KEY = "projectIds";
    /**
     * A one-element array whose only entry is null; the field below starts out pointing at this
     * shared static array, so writing into the array returned by projectIds() before any setter
     * call changes the default for every instance.
     */
    private static final String[] PROJECT_IDS_DEFAULT_VALUE = new String[1];
    private String[] projectIds = PROJECT_IDS_DEFAULT_VALUE;
    private static final String PROJECT_IDS_ENABLED_KEY = "projectIdsEnabled";
    private boolean projectIdsEnabled = false;

    /**
     * The user_ids property
     */
    private static final String USER_IDS_KEY = "userIds";
    private static final String[] USER_IDS_DEFAULT_VALUE = new String[1];
    private String[] userIds = USER_IDS_DEFAULT_VALUE;
    private static final String USER_IDS_ENABLED_KEY = "userIdsEnabled";
    private boolean userIdsEnabled = false;

    /**
     * The api_key_ids property
     */
    private static final String API_KEY_IDS_KEY = "apiKeyIds";
    private static final String[] API_KEY_IDS_DEFAULT_VALUE = new String[1];
    private String[] apiKeyIds = API_KEY_IDS_DEFAULT_VALUE;
    private static final String API_KEY_IDS_ENABLED_KEY = "apiKeyIdsEnabled";
    private boolean apiKeyIdsEnabled = false;

    /**
     * The models property
     */
    private static final String MODELS_KEY = "models";
    private static final String[] MODELS_DEFAULT_VALUE = new String[1];
    private String[] models = MODELS_DEFAULT_VALUE;
    private static final String MODELS_ENABLED_KEY = "modelsEnabled";
    private boolean modelsEnabled = false;

    /**
     * The group_by property
     */
    static final String[] GROUP_BY_VALUES = {
            "project_id", "user_id", "api_key_id", "model"
    };
    private static final String GROUP_BY_KEY = "groupBy";
    /**
     * The default grouping is the single entry "project_id", the first of GROUP_BY_VALUES.
     */
    private static final String[] GROUP_BY_DEFAULT_VALUE = {GROUP_BY_VALUES[0]};
    private String[] groupBy = GROUP_BY_DEFAULT_VALUE;
    private static final String GROUP_BY_ENABLED_KEY = "groupByEnabled";
    private boolean groupByEnabled = false;

    /**
     * The limit property
     */
    private static final String LIMIT_KEY = "limit";
    /**
     * A limit of 0 is the default; limitEnabled decides separately whether the limit is used.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    static final Integer LIMIT_MINIMUM_VALUE  = null;
    static final Integer LIMIT_MAXIMUM_VALUE  = null;
    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    /**
     * The page property
     */
    private static final String PAGE_KEY = "page";
    /**
     * Page has no default value, so page() returns null until a value is set or loaded.
     */
    private static final String PAGE_DEFAULT_VALUE = null;
    private String page = PAGE_DEFAULT_VALUE;
    private static final String PAGE_ENABLED_KEY = "pageEnabled";
    private boolean pageEnabled = false;

    /**
     * Result Format property
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is computed once, at class load, from the first mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every value and every flag is written under its own key; a new property needs a key constant
     * here and a matching read in loadSettingsFrom, or it will not persist.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(START_TIME_KEY, startTime);
        settings.addInt(END_TIME_KEY, endTime);
        settings.addBoolean(END_TIME_ENABLED_KEY, endTimeEnabled);
        settings.addString(BUCKET_WIDTH_KEY, bucketWidth);
        settings.addBoolean(BUCKET_WIDTH_ENABLED_KEY, bucketWidthEnabled);
        settings.addStringArray(PROJECT_IDS_KEY, projectIds);
        settings.addBoolean(PROJECT_IDS_ENABLED_KEY, projectIdsEnabled);
        settings.addStringArray(USER_IDS_KEY, userIds);
        settings.addBoolean(USER_IDS_ENABLED_KEY, userIdsEnabled);
        settings.addStringArray(API_KEY_IDS_KEY, apiKeyIds);
        settings.addBoolean(API_KEY_IDS_ENABLED_KEY, apiKeyIdsEnabled);
        settings.addStringArray(MODELS_KEY, models);
        settings.addBoolean(MODELS_ENABLED_KEY, modelsEnabled);
        settings.addStringArray(GROUP_BY_KEY, groupBy);
        settings.addBoolean(GROUP_BY_ENABLED_KEY, groupByEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(PAGE_KEY, page);
        settings.addBoolean(PAGE_ENABLED_KEY, pageEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read passes a default, so a settings object missing any key loads that default instead
     * of failing; the keys must match those written in saveSettingsTo.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        this.startTime = settings.getInt(START_TIME_KEY, START_TIME_DEFAULT_VALUE);
        this.endTime = settings.getInt(END_TIME_KEY, END_TIME_DEFAULT_VALUE);
        this.endTimeEnabled = settings.getBoolean(END_TIME_ENABLED_KEY, false);
        this.bucketWidth = settings.getString(BUCKET_WIDTH_KEY, BUCKET_WIDTH_DEFAULT_VALUE);
        this.bucketWidthEnabled = settings.getBoolean(BUCKET_WIDTH_ENABLED_KEY, false);
        // The returned array is stored as-is, and the default is the shared static array rather
        // than a copy.
        this.projectIds = settings.getStringArray(PROJECT_IDS_KEY, PROJECT_IDS_DEFAULT_VALUE);
        this.projectIdsEnabled = settings.getBoolean(PROJECT_IDS_ENABLED_KEY, false);
        this.userIds = settings.getStringArray(USER_IDS_KEY, USER_IDS_DEFAULT_VALUE);
        this.userIdsEnabled = settings.getBoolean(USER_IDS_ENABLED_KEY, false);
        this.apiKeyIds = settings.getStringArray(API_KEY_IDS_KEY, API_KEY_IDS_DEFAULT_VALUE);
        this.apiKeyIdsEnabled = settings.getBoolean(API_KEY_IDS_ENABLED_KEY, false);
        this.models = settings.getStringArray(MODELS_KEY, MODELS_DEFAULT_VALUE);
        this.modelsEnabled = settings.getBoolean(MODELS_ENABLED_KEY, false);
        this.groupBy = settings.getStringArray(GROUP_BY_KEY, GROUP_BY_DEFAULT_VALUE);
        this.groupByEnabled = settings.getBoolean(GROUP_BY_ENABLED_KEY, false);
        this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        // An absent page key yields null, the same as PAGE_DEFAULT_VALUE.
        this.page = settings.getString(PAGE_KEY, PAGE_DEFAULT_VALUE);
        this.pageEnabled = settings.getBoolean(PAGE_ENABLED_KEY, false);
        // When the key is absent the format becomes the literal "raw_response", not
        // RESULT_FORMAT_DEFAULT_VALUE, so getResponseMapper succeeds afterwards only if some
        // mapper's identifier equals that string.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked, for null or empty; times, limits, bucket width and
     * group-by values pass through unchecked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int startTime() {
        return startTime;
    }

    /**
     * Setters store the value directly, with no range or enabled-flag checks, since the minimum
     * and maximum constants are null.
     */
    void startTime(int value) {
        this.startTime = value;
    }

    int endTime() {
        return endTime;
    }

    void endTime(int value) {
        this.endTime = value;
    }

    boolean endTimeEnabled() {
        return endTimeEnabled;
    }

    void endTimeEnabled(boolean value) {
        this.endTimeEnabled = value;
    }

    String bucketWidth() {
        return bucketWidth;
    }

    void bucketWidth(String value) {
        this.bucketWidth = value;
    }

    boolean bucketWidthEnabled() {
        return bucketWidthEnabled;
    }

    void bucketWidthEnabled(boolean value) {
        this.bucketWidthEnabled = value;
    }

    String[] projectIds() {
        return projectIds;
    }

    /**
     * The caller's array is kept by reference, so later changes the caller makes to it show up in
     * these settings.
     */
    void projectIds(String[] value) {
        this.projectIds = value;
    }

    boolean projectIdsEnabled() {
        return projectIdsEnabled;
    }

    void projectIdsEnabled(boolean value) {
        this.projectIdsEnabled = value;
    }

    String[] userIds() {
        return userIds;
    }

    void userIds(String[] value) {
        this.userIds = value;
    }

    boolean userIdsEnabled() {
        return userIdsEnabled;
    }

    void userIdsEnabled(boolean value) {
        this.userIdsEnabled = value;
    }

    String[] apiKeyIds() {
        return apiKeyIds;
    }

    void apiKeyIds(String[] value) {
        this.apiKeyIds = value;
    }

    boolean apiKeyIdsEnabled() {
        return apiKeyIdsEnabled;
    }

    void apiKeyIdsEnabled(boolean value) {
        this.apiKeyIdsEnabled = value;
    }

    String[] models() {
        return models;
    }

    void models(String[] value) {
        this.models = value;
    }

    boolean modelsEnabled() {
        return modelsEnabled;
    }

    void modelsEnabled(boolean value) {
        this.modelsEnabled = value;
    }

    String[] groupBy() {
        return groupBy;
    }

    /**
     * Entries are not checked against GROUP_BY_VALUES.
     */
    void groupBy(String[] value) {
        this.groupBy = value;
    }

    boolean groupByEnabled() {
        return groupByEnabled;
    }

    void groupByEnabled(boolean value) {
        this.groupByEnabled = value;
    }

    int limit() {
        return limit;
    }

    void limit(int value) {
        this.limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(boolean value) {
        this.limitEnabled = value;
    }

    String page() {
        return page;
    }

    void page(String value) {
        this.page = value;
    }

    boolean pageEnabled() {
        return pageEnabled;
    }

    void pageEnabled(boolean value) {
        this.pageEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Reads the format into a local so the lambda captures a single value; call validateSettings
     * first, because a null format never matches and ends in the orElseThrow below.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the format; with no match, orElseThrow
        // throws NoSuchElementException, for example when the format is "raw_response" and no
        // mapper has that identifier.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }

}
