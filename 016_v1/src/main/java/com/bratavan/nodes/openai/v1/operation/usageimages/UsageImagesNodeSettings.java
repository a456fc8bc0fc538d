/*
 * Holds the parameters of an image usage request node: a start time, optional filters and
 * grouping, paging, and a result format. Each optional parameter is kept as a value plus a boolean
 * enabled flag, and every flag starts out false. saveSettingsTo writes each field under a fixed
 * string key and loadSettingsFrom reads the same keys back, so any field added or renamed must
 * change in both methods. validateSettings checks only the result format, and getResponseMapper
 * turns that format string into one of the MAPPERS entries.
 */
package com.bratavan.nodes.openai.v1.operation.usageimages;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * A plain mutable holder whose getters and setters read and replace fields directly with no
 * checks. Only validateSettings enforces anything.
 */
class UsageImagesNodeSettings {
  // Start time
  private static final String START_TIME_KEY = "startTime";
  static final Integer START_TIME_DEFAULT_VALUE = 0;
  /**
   * The minimum and maximum are null, so this class sets no bound on the start time. startTime has
   * no enabled flag, unlike the other parameters.
   */
  static final Integer START_TIME_MINIMUM_VALUE = null;
  static final Integer START_TIME_MAXIMUM_VALUE = null;
  /**
   * The Integer default is auto-unboxed into the int field. This is safe because the default is 0,
   * not null.
   */
  private int startTime = START_TIME_DEFAULT_VALUE;
  private static final String END_TIME_KEY = "endTime";
  static final Integer END_TIME_DEFAULT_VALUE = 0;
  static final Integer END_TIME_MINIMUM_VALUE = null;
  static final Integer END_TIME_MAXIMUM_VALUE = null;
  private int endTime = END_TIME_DEFAULT_VALUE;
  /**
   * The end time is optional. Its value is saved and loaded even while this flag is false, so a
   * user's entry survives being switched off and on again.
   */
  private static final String END_TIME_ENABLED_KEY = "endTimeEnabled";
  private boolean endTimeEnabled = false;
  // Bucket width
  static final String[] BUCKET_WIDTH_VALUES = {"1m","1h","1d",};
  private static final String BUCKET_WIDTH_KEY = "bucketWidth";
  private static final String BUCKET_WIDTH_DEFAULT_VALUE = "1d";
  private String bucketWidth = BUCKET_WIDTH_DEFAULT_VALUE;
  private static final String BUCKET_WIDTH_ENABLED_KEY = "bucketWidthEnabled";
  private boolean bucketWidthEnabled = false;
  // Sources
  static final String[] SOURCES_VALUES = {"image.generation","image.edit","image.variation",};
  private static final String SOURCES_KEY = "sources";
  /**
   * The default selection is a one-element array holding only the first allowed source,
   * "image.generation".
   */
  private static final String[] SOURCES_DEFAULT_VALUE = {SOURCES_VALUES[0],};
  private String[] sources = SOURCES_DEFAULT_VALUE;
  private static final String SOURCES_ENABLED_KEY = "sourcesEnabled";
  private boolean sourcesEnabled = false;
  // Sizes
  static final String[] SIZES_VALUES = {"256x256","512x512","1024x1024","1792x1792","1024x1792",};
  private static final String SIZES_KEY = "sizes";
  /**
   * As with sources, the default selects only the first size, "256x256".
   */
  private static final String[] SIZES_DEFAULT_VALUE = {SIZES_VALUES[0],};
  private String[] sizes = SIZES_DEFAULT_VALUE;
  private static final String SIZES_ENABLED_KEY = "sizesEnabled";
  private boolean sizesEnabled = false;
  // Project IDs
  private static final String PROJECT_IDS_KEY = "projectIds";
  /**
   * new String[1] makes a one-element array whose single entry is null, not an empty array. So a
   * fresh node saves and loads a list of length one containing null.
   */
  private static final String[] PROJECT_IDS_DEFAULT_VALUE = new String[1];
  private String[] projectIds = PROJECT_IDS_DEFAULT_VALUE;
  private static final String PROJECT_IDS_ENABLED_KEY = "projectIdsEnabled";
  private boolean projectIdsEnabled = false;
  // User IDs
  private static final String USER_IDS_KEY = "userIds";
  private static final String[] USER_IDS_DEFAULT_VALUE = new String[1];
  private String[] userIds = USER_IDS_DEFAULT_VALUE;
  private static final String USER_IDS_ENABLED_KEY = "userIdsEnabled";
  private boolean userIdsEnabled = false;
  // API Key IDs
  private static final String API_KEY_IDS_KEY = "apiKeyIds";
  private static final String[] API_KEY_IDS_DEFAULT_VALUE = new String[1];
  private String[] apiKeyIds = API_KEY_IDS_DEFAULT_VALUE;
  private static final String API_KEY_IDS_ENABLED_KEY = "apiKeyIdsEnabled";
  private boolean apiKeyIdsEnabled = false;
  // Models
  private static final String MODELS_KEY = "models";
  private static final String[] MODELS_DEFAULT_VALUE = new String[1];
  private String[] models = MODELS_DEFAULT_VALUE;
  private static final String MODELS_ENABLED_KEY = "modelsEnabled";
  private boolean modelsEnabled = false;
  // Group by
  static final String[] GROUP_BY_VALUES = {"project_id","user_id","api_key_id","model","size","source",};
  private static final String GROUP_BY_KEY = "groupBy";
  /**
   * Grouping defaults to the first allowed key only, "project_id". Any subset of GROUP_BY_VALUES
   * can be stored through the setter, because no check is made here.
   */
  private static final String[] GROUP_BY_DEFAULT_VALUE = {GROUP_BY_VALUES[0],};
  private String[] groupBy = GROUP_BY_DEFAULT_VALUE;
  private static final String GROUP_BY_ENABLED_KEY = "groupByEnabled";
  private boolean groupByEnabled = false;
  // Limit
  private static final String LIMIT_KEY = "limit";
  /**
   * The limit has no bounds declared here. A default of 0 is only meaningful together with
   * limitEnabled, which also starts false.
   */
  static final Integer LIMIT_DEFAULT_VALUE = 0;
  static final Integer LIMIT_MINIMUM_VALUE = null;
  static final Integer LIMIT_MAXIMUM_VALUE = null;
  private int limit = LIMIT_DEFAULT_VALUE;
  private static final String LIMIT_ENABLED_KEY = "limitEnabled";
  private boolean limitEnabled = false;
  // Page
  private static final String PAGE_KEY = "page";
  /**
   * The page value starts as null rather than an empty string. saveSettingsTo writes that null
   * through addString, and loadSettingsFrom returns null when the key is absent.
   */
  private static final String PAGE_DEFAULT_VALUE = null;
  private String page = PAGE_DEFAULT_VALUE;
  private static final String PAGE_ENABLED_KEY = "pageEnabled";
  private boolean pageEnabled = false;

  /**
   * There is exactly one mapper, built to expose the response body. Its identifier is both the
   * default result format and the only value getResponseMapper can match.
   */
  static final ResponseMapper[] MAPPERS =
      new ResponseMapper[] {new SimpleResponseMapper.Builder().withBody().build()};

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * The default result format is taken from the first mapper at class initialisation, so MAPPERS
   * must be declared above this line or the array would still be null.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes every field, including disabled ones, under its key. Each value is stored next to its
   * enabled flag, so a later load restores both together.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addInt(START_TIME_KEY, startTime);
    settings.addInt(END_TIME_KEY, endTime);
    settings.addBoolean(END_TIME_ENABLED_KEY, endTimeEnabled);
    settings.addString(BUCKET_WIDTH_KEY, bucketWidth);
    settings.addBoolean(BUCKET_WIDTH_ENABLED_KEY, bucketWidthEnabled);
    settings.addStringArray(SOURCES_KEY, sources);
    settings.addBoolean(SOURCES_ENABLED_KEY, sourcesEnabled);
    settings.addStringArray(SIZES_KEY, sizes);
    settings.addBoolean(SIZES_ENABLED_KEY, sizesEnabled);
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
   * Reads each key written by saveSettingsTo. When a key is missing, for example in settings saved
   * before that field existed, it falls back to the declared default or false instead of throwing.
   * Array defaults are the shared static arrays themselves.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    startTime = settings.getInt(START_TIME_KEY, START_TIME_DEFAULT_VALUE);
    endTime = settings.getInt(END_TIME_KEY, END_TIME_DEFAULT_VALUE);
    endTimeEnabled = settings.getBoolean(END_TIME_ENABLED_KEY, false);
    bucketWidth = settings.getString(BUCKET_WIDTH_KEY, "1d");
    bucketWidthEnabled = settings.getBoolean(BUCKET_WIDTH_ENABLED_KEY, false);
    sources = settings.getStringArray(SOURCES_KEY, SOURCES_DEFAULT_VALUE);
    sourcesEnabled = settings.getBoolean(SOURCES_ENABLED_KEY, false);
    sizes = settings.getStringArray(SIZES_KEY, SIZES_DEFAULT_VALUE);
    sizesEnabled = settings.getBoolean(SIZES_ENABLED_KEY, false);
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
    
    // A missing result format falls back to the literal "raw_response" rather than
    // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper succeeds only if this matches a mapper
    // identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Returns as soon as the result format is non-null and non-empty, and throws otherwise. No other
   * field, including array contents or time ranges, is checked here.
   */
  void validateSettings() throws InvalidSettingsException {
    if (resultFormat != null && !resultFormat.isEmpty()) {
        return;
    }
    throw new InvalidSettingsException("Value for “Result Format” is required.");
}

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
   * Returns the stored array reference itself. Changing its elements changes this object's state,
   * and after a fresh construction or a load with the key missing, it also changes the shared
   * default array.
   */
  String[] sources() {
    return sources;
  }

  /**
   * The given array is stored by reference with no check against SOURCES_VALUES. Callers must keep
   * entries within the allowed list themselves.
   */
  void sources(final String[] value) {
    sources = value;
  }

  boolean sourcesEnabled() {
    return sourcesEnabled;
  }

  void sourcesEnabled(final boolean value) {
    sourcesEnabled = value;
  }

  String[] sizes() {
    return sizes;
  }

  void sizes(final String[] value) {
    sizes = value;
  }

  boolean sizesEnabled() {
    return sizesEnabled;
  }

  void sizesEnabled(final boolean value) {
    sizesEnabled = value;
  }

  String[] projectIds() {
    return projectIds;
  }

  void projectIds(final String[] value) {
    projectIds = value;
  }

  boolean projectIdsEnabled() {
    return projectIdsEnabled;
  }

  void projectIdsEnabled(final boolean value) {
    projectIdsEnabled = value;
  }

  String[] userIds() {
    return userIds;
  }

  void userIds(final String[] value) {
    userIds = value;
  }

  boolean userIdsEnabled() {
    return userIdsEnabled;
  }

  void userIdsEnabled(final boolean value) {
    userIdsEnabled = value;
  }

  String[] apiKeyIds() {
    return apiKeyIds;
  }

  void apiKeyIds(final String[] value) {
    apiKeyIds = value;
  }

  boolean apiKeyIdsEnabled() {
    return apiKeyIdsEnabled;
  }

  void apiKeyIdsEnabled(final boolean value) {
    apiKeyIdsEnabled = value;
  }

  String[] models() {
    return models;
  }

  void models(final String[] value) {
    models = value;
  }

  boolean modelsEnabled() {
    return modelsEnabled;
  }

  void modelsEnabled(final boolean value) {
    modelsEnabled = value;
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

  /**
   * Finds the first mapper whose identifier equals the current result format. For example, the
   * default format taken from MAPPERS[0] matches index 0. Any other string leaves the stream
   * empty, so orElseThrow raises NoSuchElementException, and a null format also fails at
   * equals-matching because no identifier equals null.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }
}
