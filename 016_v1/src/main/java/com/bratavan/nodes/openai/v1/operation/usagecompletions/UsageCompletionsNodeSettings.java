package com.bratavan.nodes.openai.v1.operation.usagecompletions;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Node settings for the Usage Completions node.
 */
@SuppressWarnings("javadoc")
class UsageCompletionsNodeSettings {

    /**
     * Null minimum and maximum mean no bound when these are passed to a SpinnerNumberModel, so the
     * start time is unlimited on both sides.
     */
    static final Integer START_TIME_DEFAULT_VALUE = 0;
    static final Integer START_TIME_MINIMUM_VALUE = null;
    static final Integer START_TIME_MAXIMUM_VALUE = null;

    private static final String START_TIME_KEY = "startTime";

    /**
     * The field starts from the boxed default, which is unboxed here, so the default constant must
     * never be null.
     */
    private int startTime = START_TIME_DEFAULT_VALUE;

    static final Integer END_TIME_DEFAULT_VALUE = 0;
    static final Integer END_TIME_MINIMUM_VALUE = null;
    static final Integer END_TIME_MAXIMUM_VALUE = null;

    private static final String END_TIME_KEY = "endTime";

    private int endTime = END_TIME_DEFAULT_VALUE;

    /**
     * Each optional setting has a separate enabled flag that is saved and loaded with it. The
     * value is kept even while its flag is false.
     */
    private static final String END_TIME_ENABLED_KEY = "endTimeEnabled";

    private boolean endTimeEnabled = false;

    /**
     * A dialog combo box can offer only these choices. A loaded value that is not in this list is
     * still stored as it is.
     */
    static final String[] BUCKET_WIDTH_VALUES =
        { "1m", "1h", "1d" };
    private static final String BUCKET_WIDTH_KEY = "bucketWidth";
    private static final String BUCKET_WIDTH_DEFAULT_VALUE = "1d";

    private String bucketWidth = BUCKET_WIDTH_DEFAULT_VALUE;

    private static final String BUCKET_WIDTH_ENABLED_KEY = "bucketWidthEnabled";

    private boolean bucketWidthEnabled = false;

    private static final String PROJECT_IDS_KEY = "projectIds";
    /**
     * The default is a one-element array whose only element is null, not an empty array.
     */
    private static final String[] PROJECT_IDS_DEFAULT_VALUE = new String[1];

    /**
     * The field starts as the same array instance as the default constant, and the getters and
     * setters pass this reference without copying.
     */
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

    private static final String BATCH_KEY = "batch";
    private static final boolean BATCH_DEFAULT_VALUE = false;

    private boolean batch = BATCH_DEFAULT_VALUE;

    private static final String BATCH_ENABLED_KEY = "batchEnabled";

    private boolean batchEnabled = false;

    /**
     * The order matters because the default group below is taken from the first entry. With this
     * order that entry is "project_id".
     */
    static final String[] GROUP_BY_VALUES =
        { "project_id", "user_id", "api_key_id", "model", "batch" };
    private static final String GROUP_BY_KEY = "groupBy";
    private static final String[] GROUP_BY_DEFAULT_VALUE = new String[]{ GROUP_BY_VALUES[0] };

    private String[] groupBy = GROUP_BY_DEFAULT_VALUE;

    private static final String GROUP_BY_ENABLED_KEY = "groupByEnabled";

    private boolean groupByEnabled = false;

    static final Integer LIMIT_DEFAULT_VALUE = 0;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;

    private static final String LIMIT_KEY = "limit";

    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;

    private static final String PAGE_KEY = "page";
    /**
     * A null page default is saved with addString as null, and reading it back with the null
     * fallback gives null again.
     */
    private static final String PAGE_DEFAULT_VALUE = null;

    private String page = PAGE_DEFAULT_VALUE;

    private static final String PAGE_ENABLED_KEY = "pageEnabled";

    private boolean pageEnabled = false;

    /**
     * The result format stores a mapper's identifier, and getResponseMapper looks it up in this
     * array. Identifiers must therefore be unique and stable across saved workflows.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier of the first mapper, so reordering MAPPERS changes the
     * default for new nodes.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current node settings to the given node settings object.
     *
     * @param settings The node settings to save.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // Every key written here must match the key read in loadSettingsFrom. A renamed key makes
        // existing saved settings fall back to defaults silently.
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
        settings.addBoolean(BATCH_KEY, batch);
        settings.addBoolean(BATCH_ENABLED_KEY, batchEnabled);
        settings.addStringArray(GROUP_BY_KEY, groupBy);
        settings.addBoolean(GROUP_BY_ENABLED_KEY, groupByEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(PAGE_KEY, page);
        settings.addBoolean(PAGE_ENABLED_KEY, pageEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads node settings from the given settings object.
     *
     * @param settings The node settings to load.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing settings fall back to their default values.

        startTime = settings.getInt(START_TIME_KEY, START_TIME_DEFAULT_VALUE);
        // Each disabled-by-default flag is read with a literal false, which matches the initial
        // field values above.
        endTime = settings.getInt(END_TIME_KEY, END_TIME_DEFAULT_VALUE);
        endTimeEnabled = settings.getBoolean(END_TIME_ENABLED_KEY, false);
        bucketWidth = settings.getString(BUCKET_WIDTH_KEY, BUCKET_WIDTH_DEFAULT_VALUE);
        bucketWidthEnabled = settings.getBoolean(BUCKET_WIDTH_ENABLED_KEY, false);
        // A missing array key yields the shared default array instance, which holds a single null
        // element.
        projectIds = settings.getStringArray(PROJECT_IDS_KEY, PROJECT_IDS_DEFAULT_VALUE);
        projectIdsEnabled = settings.getBoolean(PROJECT_IDS_ENABLED_KEY, false);
        userIds = settings.getStringArray(USER_IDS_KEY, USER_IDS_DEFAULT_VALUE);
        userIdsEnabled = settings.getBoolean(USER_IDS_ENABLED_KEY, false);
        apiKeyIds = settings.getStringArray(API_KEY_IDS_KEY, API_KEY_IDS_DEFAULT_VALUE);
        apiKeyIdsEnabled = settings.getBoolean(API_KEY_IDS_ENABLED_KEY, false);
        models = settings.getStringArray(MODELS_KEY, MODELS_DEFAULT_VALUE);
        modelsEnabled = settings.getBoolean(MODELS_ENABLED_KEY, false);
        batch = settings.getBoolean(BATCH_KEY, BATCH_DEFAULT_VALUE);
        batchEnabled = settings.getBoolean(BATCH_ENABLED_KEY, false);
        groupBy = settings.getStringArray(GROUP_BY_KEY, GROUP_BY_DEFAULT_VALUE);
        groupByEnabled = settings.getBoolean(GROUP_BY_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        page = settings.getString(PAGE_KEY, PAGE_DEFAULT_VALUE);
        pageEnabled = settings.getBoolean(PAGE_ENABLED_KEY, false);
        // This fallback is a string literal, not RESULT_FORMAT_DEFAULT_VALUE. It must equal some
        // mapper identifier, or a later getResponseMapper call throws.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates the given node settings.
     */
    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked. A null or empty identifier is rejected here, so
        // getResponseMapper never has to look one up.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * {@code startTime} setting.
     *
     * @return The current setting value.
     */
    int startTime() {
        return startTime;
    }

    /**
     * Updates {@code startTime} setting.
     *
     * @param startTime The new value.
     */
    void startTime(final int startTime) {
        this.startTime = startTime;
    }

    /**
     * {@code endTime} setting.
     *
     * @return The current setting value.
     */
    int endTime() {
        return endTime;
    }

    /**
     * Updates {@code endTime} setting.
     *
     * @param endTime The new value.
     */
    void endTime(final int endTime) {
        this.endTime = endTime;
    }

    /**
     * {@code endTimeEnabled} setting.
     *
     * @return The current setting value.
     */
    boolean endTimeEnabled() {
        return endTimeEnabled;
    }

    /**
     * Updates {@code endTimeEnabled} setting.
     *
     * @param endTimeEnabled The new value.
     */
    void endTimeEnabled(final boolean endTimeEnabled) {
        this.endTimeEnabled = endTimeEnabled;
    }

    /**
     * {@code bucketWidth} setting.
     *
     * @return The current setting value.
     */
    String bucketWidth() {
        return bucketWidth;
    }

    /**
     * Updates {@code bucketWidth} setting.
     *
     * @param bucketWidth The new value.
     */
    void bucketWidth(final String bucketWidth) {
        this.bucketWidth = bucketWidth;
    }

    /**
     * {@code bucketWidthEnabled} setting.
     *
     * @return The current setting value.
     */
    boolean bucketWidthEnabled() {
        return bucketWidthEnabled;
    }

    /**
     * Updates {@code bucketWidthEnabled} setting.
     *
     * @param bucketWidthEnabled The new value.
     */
    void bucketWidthEnabled(final boolean bucketWidthEnabled) {
        this.bucketWidthEnabled = bucketWidthEnabled;
    }

    /**
     * {@code projectIds} setting.
     *
     * @return The current setting value.
     */
    String[] projectIds() {
        // This returns the stored array itself, so changes a caller makes to it change this
        // setting.
        return projectIds;
    }

    /**
     * Updates {@code projectIds} setting.
     *
     * @param projectIds The new value.
     */
    void projectIds(final String[] projectIds) {
        this.projectIds = projectIds;
    }

    /**
     * {@code projectIdsEnabled} setting.
     *
     * @return The current setting value.
     */
    boolean projectIdsEnabled() {
        return projectIdsEnabled;
    }

    /**
     * Updates {@code projectIdsEnabled} setting.
     *
     * @param projectIdsEnabled The new value.
     */
    void projectIdsEnabled(final boolean projectIdsEnabled) {
        this.projectIdsEnabled = projectIdsEnabled;
    }

    /**
     * {@code userIds} setting.
     *
     * @return The current setting value.
     */
    String[] userIds() {
        return userIds;
    }

    /**
     * Updates {@code userIds} setting.
     *
     * @param userIds The new value.
     */
    void userIds(final String[] userIds) {
        this.userIds = userIds;
    }

    /**
     * {@code userIdsEnabled} setting.
     *
     * @return The current setting value.
     */
    boolean userIdsEnabled() {
        return userIdsEnabled;
    }

    /**
     * Updates {@code userIdsEnabled} setting.
     *
     * @param userIdsEnabled The new value.
     */
    void userIdsEnabled(final boolean userIdsEnabled) {
        this.userIdsEnabled = userIdsEnabled;
    }

    /**
     * {@code apiKeyIds} setting.
     *
     * @return The current setting value.
     */
    String[] apiKeyIds() {
        return apiKeyIds;
    }

    /**
     * Updates {@code apiKeyIds} setting.
     *
     * @param apiKeyIds The new value.
     */
    void apiKeyIds(final String[] apiKeyIds) {
        this.apiKeyIds = apiKeyIds;
    }

    /**
     * {@code apiKeyIdsEnabled} setting.
     *
     * @return The current setting value.
     */
    boolean apiKeyIdsEnabled() {
        return apiKeyIdsEnabled;
    }

    /**
     * Updates {@code apiKeyIdsEnabled} setting.
     *
     * @param apiKeyIdsEnabled The new value.
     */
    void apiKeyIdsEnabled(final boolean apiKeyIdsEnabled) {
        this.apiKeyIdsEnabled = apiKeyIdsEnabled;
    }

    /**
     * {@code models} setting.
     *
     * @return The current setting value.
     */
    String[] models() {
        return models;
    }

    /**
     * Updates {@code models} setting.
     *
     * @param models The new value.
     */
    void models(final String[] models) {
        this.models = models;
    }

    /**
     * {@code modelsEnabled} setting.
     *
     * @return The current setting value.
     */
    boolean modelsEnabled() {
        return modelsEnabled;
    }

    /**
     * Updates {@code modelsEnabled} setting.
     *
     * @param modelsEnabled The new value.
     */
    void modelsEnabled(final boolean modelsEnabled) {
        this.modelsEnabled = modelsEnabled;
    }

    /**
     * {@code batch} setting.
     *
     * @return The current setting value.
     */
    boolean batch() {
        return batch;
    }

    /**
     * Updates {@code batch} setting.
     *
     * @param batch The new value.
     */
    void batch(final boolean batch) {
        this.batch = batch;
    }

    /**
     * {@code batchEnabled} setting.
     *
     * @return The current setting value.
     */
    boolean batchEnabled() {
        return batchEnabled;
    }

    /**
     * Updates {@code batchEnabled} setting.
     *
     * @param batchEnabled The new value.
     */
    void batchEnabled(final boolean batchEnabled) {
        this.batchEnabled = batchEnabled;
    }

    /**
     * {@code groupBy} setting.
     *
     * @return The current setting value.
     */
    String[] groupBy() {
        return groupBy;
    }

    /**
     * Updates {@code groupBy} setting.
     *
     * @param groupBy The new value.
     */
    void groupBy(final String[] groupBy) {
        this.groupBy = groupBy;
    }

    /**
     * {@code groupByEnabled} setting.
     *
     * @return The current setting value.
     */
    boolean groupByEnabled() {
        return groupByEnabled;
    }

    /**
     * Updates {@code groupByEnabled} setting.
     *
     * @param groupByEnabled The new value.
     */
    void groupByEnabled(final boolean groupByEnabled) {
        this.groupByEnabled = groupByEnabled;
    }

    /**
     * {@code limit} setting.
     *
     * @return The current setting value.
     */
    int limit() {
        return limit;
    }

    /**
     * Updates {@code limit} setting.
     *
     * @param limit The new value.
     */
    void limit(final int limit) {
        this.limit = limit;
    }

    /**
     * {@code limitEnabled} setting.
     *
     * @return The current setting value.
     */
    boolean limitEnabled() {
        return limitEnabled;
    }

    /**
     * Updates {@code limitEnabled} setting.
     *
     * @param limitEnabled The new value.
     */
    void limitEnabled(final boolean limitEnabled) {
        this.limitEnabled = limitEnabled;
    }

    /**
     * {@code page} setting.
     *
     * @return The current setting value.
     */
    String page() {
        return page;
    }

    /**
     * Updates {@code page} setting.
     *
     * @param page The new value.
     */
    void page(final String page) {
        this.page = page;
    }

    /**
     * {@code pageEnabled} setting.
     *
     * @return The current setting value.
     */
    boolean pageEnabled() {
        return pageEnabled;
    }

    /**
     * Updates {@code pageEnabled} setting.
     *
     * @param pageEnabled The new value.
     */
    void pageEnabled(final boolean pageEnabled) {
        this.pageEnabled = pageEnabled;
    }

    /**
     * {@code resultFormat} setting.
     *
     * @return The current setting value.
     */
    String resultFormat() {
        return resultFormat;
    }

    /**
     * Updates {@code resultFormat} setting.
     *
     * @param resultFormat The new value.
     */
    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }


    /**
     * This returns the first mapper whose identifier equals the stored result format. If none
     * matches, including when the format is null, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        // The field is copied into a local variable so that the filter lambda compares against one
        // value read once.
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

}
