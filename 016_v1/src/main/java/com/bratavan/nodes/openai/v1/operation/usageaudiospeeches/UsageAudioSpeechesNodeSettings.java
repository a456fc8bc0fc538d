/*
 * Holds the query settings for a KNIME node: a start time, optional end time, bucket width, four
 * id or name filter lists, group-by keys, limit and page cursor, plus the chosen result format.
 * Each optional value has its own enabled flag stored next to it. saveSettingsTo writes every
 * value and flag under fixed keys, and loadSettingsFrom reads them back, falling back to the
 * declared defaults. validateSettings checks only the result format. getResponseMapper turns that
 * format into one of the entries in MAPPERS, so it should run only after settings are loaded and
 * validated.
 */
package com.bratavan.nodes.openai.v1.operation.usageaudiospeeches;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UsageAudioSpeechesNodeSettings {

    /**
     * startTime has no enabled flag, so it is always saved and loaded. The null minimum and
     * maximum constants declare no bound, and validateSettings never checks startTime against
     * them.
     */
    private static final String START_TIME_KEY = "startTime";
    static final Integer START_TIME_DEFAULT_VALUE = 0;
    static final Integer START_TIME_MINIMUM_VALUE = null;
    static final Integer START_TIME_MAXIMUM_VALUE = null;
    private int startTime = START_TIME_DEFAULT_VALUE;

    private static final String END_TIME_KEY = "endTime";
    static final Integer END_TIME_DEFAULT_VALUE = 0;
    static final Integer END_TIME_MINIMUM_VALUE = null;
    static final Integer END_TIME_MAXIMUM_VALUE = null;
    private int endTime = END_TIME_DEFAULT_VALUE;
    /**
     * The enabled flag is stored separately from endTime, and both are saved and loaded whatever
     * the flag's value, so a value is kept while its flag is off.
     */
    private static final String END_TIME_ENABLED_KEY = "endTimeEnabled";
    private boolean endTimeEnabled = false;

    /**
     * The allowed bucket widths; the default "1d" is one of them. loadSettingsFrom does not check
     * that a loaded value appears in this list.
     */
    static final String[] BUCKET_WIDTH_VALUES = new String[]{"1m","1h","1d"};
    private static final String BUCKET_WIDTH_KEY = "bucketWidth";
    private static final String BUCKET_WIDTH_DEFAULT_VALUE = "1d";
    private String bucketWidth = BUCKET_WIDTH_DEFAULT_VALUE;
    private static final String BUCKET_WIDTH_ENABLED_KEY = "bucketWidthEnabled";
    private boolean bucketWidthEnabled = false;

    private static final String PROJECT_IDS_KEY = "projectIds";
    /**
     * The default is a one-element array whose only element is null. The field starts out
     * referencing this same static array, so writing an element through the getter also changes
     * the default seen by other instances.
     */
    private static final String[] PROJECT_IDS_DEFAULT_VALUE = new String[1];
    private String[] projectIds = PROJECT_IDS_DEFAULT_VALUE;
    private static final String PROJECT_IDS_ENABLED_KEY = "projectIdsEnabled";
    private boolean projectIdsEnabled = false;

    private static final String USER_IDS_KEY = "userIds";
    private static final String[] USER_IDS_DEFAULT_VALUE = new String[1];
    private String[] userIds = USER_IDS_DEFAULT_VALUE;
    private static final String USER_IDS_ENABLED_KEY = "userIdsEnabled";
    private boolean userIdsEnabled = false;

    private static final String API_KEY_IDS_KEY = "apiKeyIds";
    private static final String[] API_KEY_IDS_DEFAULT_VALUE = new String[1];
    private String[] apiKeyIds = API_KEY_IDS_DEFAULT_VALUE;
    private static final String API_KEY_IDS_ENABLED_KEY = "apiKeyIdsEnabled";
    private boolean apiKeyIdsEnabled = false;

    private static final String MODELS_KEY = "models";
    private static final String[] MODELS_DEFAULT_VALUE = new String[1];
    private String[] models = MODELS_DEFAULT_VALUE;
    private static final String MODELS_ENABLED_KEY = "modelsEnabled";
    private boolean modelsEnabled = false;

    static final String[] GROUP_BY_VALUES = new String[]{"project_id","user_id","api_key_id","model"};
    private static final String GROUP_BY_KEY = "groupBy";
    /**
     * The default group-by holds only the first allowed value, "project_id".
     */
    private static final String[] GROUP_BY_DEFAULT_VALUE = new String[]{GROUP_BY_VALUES[0]};
    private String[] groupBy = GROUP_BY_DEFAULT_VALUE;
    private static final String GROUP_BY_ENABLED_KEY = "groupByEnabled";
    private boolean groupByEnabled = false;

    private static final String LIMIT_KEY = "limit";
    /**
     * With no minimum or maximum declared, any int, including the default 0, passes through
     * unchecked.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 0;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String PAGE_KEY = "page";
    /**
     * page defaults to null, and saveSettingsTo writes that null under PAGE_KEY as it stands.
     */
    private static final String PAGE_DEFAULT_VALUE = null;
    private String page = PAGE_DEFAULT_VALUE;
    private static final String PAGE_ENABLED_KEY = "pageEnabled";
    private boolean pageEnabled = false;
    /**
     * Only one mapper is defined, built to map the response body. Its identifier is the default
     * result format.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static fields are initialised in textual order, so MAPPERS must stay declared above this
     * line. If it moved below, MAPPERS would still be null here and class initialisation would
     * fail.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE =
        MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all fields, including those whose enabled flag is false. loadSettingsFrom depends on
     * these exact keys.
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
     * Each getter falls back to the matching default when its key is missing, so older or partial
     * settings still load without throwing.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        startTime = settings.getInt(START_TIME_KEY, START_TIME_DEFAULT_VALUE);
        endTime = settings.getInt(END_TIME_KEY, END_TIME_DEFAULT_VALUE);
        endTimeEnabled = settings.getBoolean(END_TIME_ENABLED_KEY, false);
        bucketWidth = settings.getString(BUCKET_WIDTH_KEY, BUCKET_WIDTH_DEFAULT_VALUE);
        bucketWidthEnabled = settings.getBoolean(BUCKET_WIDTH_ENABLED_KEY, false);
        projectIds = settings.getStringArray(PROJECT_IDS_KEY, PROJECT_IDS_DEFAULT_VALUE);
        projectIdsEnabled = settings.getBoolean(PROJECT_IDS_ENABLED_KEY, false);
        userIds = settings.getStringArray(USER_IDS_KEY, USER_IDS_DEFAULT_VALUE);
        userIdsEnabled = settings.getBoolean(USER_IDS_ENABLED_KEY, false);
        apiKeyIds = settings.getStringArray(API_KEY_IDS_KEY, API_KEY_IDS_DEFAULT_VALUE);
        apiKeyIdsEnabled = settings.getBoolean(API_KEY_IDS_ENABLED_KEY, false);
        models = settings.getStringArray(MODELS_KEY, MODELS_DEFAULT_VALUE);
        modelsEnabled = settings.getBoolean(MODELS_ENABLED_KEY, false);
        groupBy = settings.getStringArray(GROUP_BY_KEY, GROUP_BY_DEFAULT_VALUE);
        groupByEnabled = settings.getBoolean(GROUP_BY_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        page = settings.getString(PAGE_KEY, PAGE_DEFAULT_VALUE);
        pageEnabled = settings.getBoolean(PAGE_ENABLED_KEY, false);
        // A missing key yields the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
        // getResponseMapper only succeeds if this string equals an identifier in MAPPERS.
        resultFormat = settings.getString(RESULT_FORMAT_KEY,
            "raw_response");
    }

    /**
     * Rejects only a null or empty result format. A non-empty format that matches no mapper passes
     * this check and fails later in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {

        // The null check must come first: calling isEmpty on a null format would throw
        // NullPointerException instead of the intended settings error.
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

    /**
     * Returns the stored array itself, so changes to its elements change this object's state. The
     * same holds for the other array getters.
     */
    String[] projectIds() {
        return projectIds;
    }

    /**
     * Stores the caller's array reference directly. A later change to that array by the caller
     * changes what saveSettingsTo writes.
     */
    void projectIds(String[] value) {
        projectIds = value;
    }

    boolean projectIdsEnabled() {
        return projectIdsEnabled;
    }

    void projectIdsEnabled(boolean value) {
        projectIdsEnabled = value;
    }

    String[] userIds() {
        return userIds;
    }

    void userIds(String[] value) {
        userIds = value;
    }

    boolean userIdsEnabled() {
        return userIdsEnabled;
    }

    void userIdsEnabled(boolean value) {
        userIdsEnabled = value;
    }

    String[] apiKeyIds() {
        return apiKeyIds;
    }

    void apiKeyIds(String[] value) {
        apiKeyIds = value;
    }

    boolean apiKeyIdsEnabled() {
        return apiKeyIdsEnabled;
    }

    void apiKeyIdsEnabled(boolean value) {
        apiKeyIdsEnabled = value;
    }

    String[] models() {
        return models;
    }

    void models(String[] value) {
        models = value;
    }

    boolean modelsEnabled() {
        return modelsEnabled;
    }

    void modelsEnabled(boolean value) {
        modelsEnabled = value;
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

    /**
     * Scans MAPPERS in order and returns the first mapper whose identifier equals the current
     * format. If none matches, orElseThrow throws NoSuchElementException. For example, after
     * default construction resultFormat equals MAPPERS[0].identifier(), so MAPPERS[0] is returned.
     */
    ResponseMapper getResponseMapper() {
        // The format is read once into a local, so every comparison in the stream uses the same
        // value.
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
        }

}
