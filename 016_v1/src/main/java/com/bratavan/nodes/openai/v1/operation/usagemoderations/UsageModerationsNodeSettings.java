/*
 * Holds the options of a moderations usage query in plain fields and moves them to and from the
 * node settings store under fixed keys. Every option after the start time pairs its value with a
 * boolean flag, and both are saved and loaded whether the flag is on or off. saveSettingsTo and
 * loadSettingsFrom use the same key set. For any key that is missing, load falls back to that
 * option's default. validateSettings checks only the result format, and getResponseMapper turns
 * that stored identifier back into an entry of MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.usagemoderations;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * The object is mutable, and each setter overwrites its field with no check, so rules on values
 * apply only in validateSettings or in the caller.
 */
class UsageModerationsNodeSettings {

    /**
     * This is a settings key: renaming any of these key strings makes previously stored values
     * unreachable, and loadSettingsFrom then silently uses the default instead.
     */
    private static final String START_TIME_KEY = "startTime";

    /**
     * The Integer constants unbox into the int fields, and 0 is what a fresh instance holds and
     * what a missing key loads as.
     */
    static final Integer START_TIME_DEFAULT_VALUE = 0;

    /**
     * Both bounds are null, so no range is declared for the start time and nothing in this class
     * range-checks it; the same holds for end time and limit.
     */
    static final Integer START_TIME_MINIMUM_VALUE = null;

    static final Integer START_TIME_MAXIMUM_VALUE = null;

    /**
     * Unlike the options that follow, the start time has no enabled flag, so its value is always
     * part of the stored settings.
     */
    private int startTime = START_TIME_DEFAULT_VALUE;

    private static final String END_TIME_KEY = "endTime";

    static final Integer END_TIME_DEFAULT_VALUE = 0;

    static final Integer END_TIME_MINIMUM_VALUE = null;

    static final Integer END_TIME_MAXIMUM_VALUE = null;

    private int endTime = END_TIME_DEFAULT_VALUE;

    private static final String END_TIME_ENABLED_KEY = "endTimeEnabled";

    /**
     * This flag defaults to false both here and when its key is missing on load, while endTime
     * keeps its own value either way; the other enabled flags follow the same rule.
     */
    private boolean endTimeEnabled = false;

    /**
     * These are the allowed bucket widths, but nothing here checks that bucketWidth is one of
     * them, so a loaded value outside the list is kept as is.
     */
    static final String[] BUCKET_WIDTH_VALUES = { "1m", "1h", "1d" };

    private static final String BUCKET_WIDTH_KEY = "bucketWidth";

    /**
     * The default "1d" is the last entry of BUCKET_WIDTH_VALUES.
     */
    private static final String BUCKET_WIDTH_DEFAULT_VALUE = "1d";

    private String bucketWidth = BUCKET_WIDTH_DEFAULT_VALUE;

    private static final String BUCKET_WIDTH_ENABLED_KEY = "bucketWidthEnabled";

    private boolean bucketWidthEnabled = false;

    private static final String PROJECT_IDS_KEY = "projectIds";

    /**
     * new String[1] is a one-element array whose only element is null, not an empty array; user
     * ids, API key ids and models use the same default shape.
     */
    private static final String[] PROJECT_IDS_DEFAULT_VALUE = new String[1];

    /**
     * The field starts as the very same array object as the static default, shared by every
     * instance until a setter or loadSettingsFrom assigns another array, so writing into the array
     * returned by projectIds() also changes the default.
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

    static final String[] GROUP_BY_VALUES = { "project_id", "user_id", "api_key_id", "model" };

    private static final String GROUP_BY_KEY = "groupBy";

    /**
     * The default is a one-element array holding GROUP_BY_VALUES[0], "project_id", so reordering
     * GROUP_BY_VALUES changes the default grouping.
     */
    private static final String[] GROUP_BY_DEFAULT_VALUE = { GROUP_BY_VALUES[0] };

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
     * With a null default, a new instance, or one loaded without this key, saves a null string
     * under PAGE_KEY.
     */
    private static final String PAGE_DEFAULT_VALUE = null;

    private String page = PAGE_DEFAULT_VALUE;

    private static final String PAGE_ENABLED_KEY = "pageEnabled";

    private boolean pageEnabled = false;

    /**
     * MAPPERS has exactly one entry, a mapper built to take the response body, and being entry 0
     * makes it the default result format.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Static fields initialize in text order, so MAPPERS must stay declared above this line; the
     * default is whatever identifier that single mapper reports.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every field is written, flags included, so a disabled option's value survives a save and
     * reload; the keys must match those read in loadSettingsFrom one for one.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(START_TIME_KEY, this.startTime);
        settings.addInt(END_TIME_KEY, this.endTime);
        settings.addBoolean(END_TIME_ENABLED_KEY, this.endTimeEnabled);
        settings.addString(BUCKET_WIDTH_KEY, this.bucketWidth);
        settings.addBoolean(BUCKET_WIDTH_ENABLED_KEY, this.bucketWidthEnabled);
        settings.addStringArray(PROJECT_IDS_KEY, this.projectIds);
        settings.addBoolean(PROJECT_IDS_ENABLED_KEY, this.projectIdsEnabled);
        settings.addStringArray(USER_IDS_KEY, this.userIds);
        settings.addBoolean(USER_IDS_ENABLED_KEY, this.userIdsEnabled);
        settings.addStringArray(API_KEY_IDS_KEY, this.apiKeyIds);
        settings.addBoolean(API_KEY_IDS_ENABLED_KEY, this.apiKeyIdsEnabled);
        settings.addStringArray(MODELS_KEY, this.models);
        settings.addBoolean(MODELS_ENABLED_KEY, this.modelsEnabled);
        settings.addStringArray(GROUP_BY_KEY, this.groupBy);
        settings.addBoolean(GROUP_BY_ENABLED_KEY, this.groupByEnabled);
        settings.addInt(LIMIT_KEY, this.limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, this.limitEnabled);
        settings.addString(PAGE_KEY, this.page);
        settings.addBoolean(PAGE_ENABLED_KEY, this.pageEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Each key is read back with the field's default when it is absent, so settings stored before
     * an option existed still load; values are not checked here.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.startTime = settings.getInt(START_TIME_KEY, START_TIME_DEFAULT_VALUE);
        this.endTime = settings.getInt(END_TIME_KEY, END_TIME_DEFAULT_VALUE);
        this.endTimeEnabled = settings.getBoolean(END_TIME_ENABLED_KEY, false);
        this.bucketWidth = settings.getString(BUCKET_WIDTH_KEY, BUCKET_WIDTH_DEFAULT_VALUE);
        this.bucketWidthEnabled = settings.getBoolean(BUCKET_WIDTH_ENABLED_KEY, false);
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
        this.page = settings.getString(PAGE_KEY, PAGE_DEFAULT_VALUE);
        this.pageEnabled = settings.getBoolean(PAGE_ENABLED_KEY, false);
        // A missing result format becomes the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper then succeeds only if some MAPPERS
        // entry reports that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only resultFormat is required, and null or empty throws; times, limit, bucket width and the
     * arrays pass unchecked, whether their flags are on or off.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    /**
     * The accessors below read and write the fields directly, with no validation, and hand arrays
     * over by reference.
     */
    int startTime() {
        return this.startTime;
    }

    void startTime(int value) {
        this.startTime = value;
    }

    int endTime() {
        return this.endTime;
    }

    void endTime(int value) {
        this.endTime = value;
    }

    boolean endTimeEnabled() {
        return this.endTimeEnabled;
    }

    void endTimeEnabled(boolean value) {
        this.endTimeEnabled = value;
    }

    String bucketWidth() {
        return this.bucketWidth;
    }

    void bucketWidth(final String value) {
        this.bucketWidth = value;
    }

    boolean bucketWidthEnabled() {
        return this.bucketWidthEnabled;
    }

    void bucketWidthEnabled(boolean value) {
        this.bucketWidthEnabled = value;
    }

    String[] projectIds() {
        return this.projectIds;
    }

    void projectIds(final String[] value) {
        this.projectIds = value;
    }

    boolean projectIdsEnabled() {
        return this.projectIdsEnabled;
    }

    void projectIdsEnabled(boolean value) {
        this.projectIdsEnabled = value;
    }

    String[] userIds() {
        return this.userIds;
    }

    void userIds(final String[] value) {
        this.userIds = value;
    }

    boolean userIdsEnabled() {
        return this.userIdsEnabled;
    }

    void userIdsEnabled(boolean value) {
        this.userIdsEnabled = value;
    }

    String[] apiKeyIds() {
        return this.apiKeyIds;
    }

    void apiKeyIds(final String[] value) {
        this.apiKeyIds = value;
    }

    boolean apiKeyIdsEnabled() {
        return this.apiKeyIdsEnabled;
    }

    void apiKeyIdsEnabled(boolean value) {
        this.apiKeyIdsEnabled = value;
    }

    String[] models() {
        return this.models;
    }

    void models(final String[] value) {
        this.models = value;
    }

    boolean modelsEnabled() {
        return this.modelsEnabled;
    }

    void modelsEnabled(boolean value) {
        this.modelsEnabled = value;
    }

    String[] groupBy() {
        return this.groupBy;
    }

    void groupBy(final String[] value) {
        this.groupBy = value;
    }

    boolean groupByEnabled() {
        return this.groupByEnabled;
    }

    void groupByEnabled(boolean value) {
        this.groupByEnabled = value;
    }

    int limit() {
        return this.limit;
    }

    void limit(int value) {
        this.limit = value;
    }

    boolean limitEnabled() {
        return this.limitEnabled;
    }

    void limitEnabled(boolean value) {
        this.limitEnabled = value;
    }

    String page() {
        return this.page;
    }

    void page(final String value) {
        this.page = value;
    }

    boolean pageEnabled() {
        return this.pageEnabled;
    }

    void pageEnabled(boolean value) {
        this.pageEnabled = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper in MAPPERS order whose identifier equals the stored resultFormat;
     * for example, a resultFormat equal to MAPPERS[0].identifier() returns MAPPERS[0]. With no
     * match, orElseThrow throws NoSuchElementException, so an unknown format fails here and not in
     * validateSettings.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
