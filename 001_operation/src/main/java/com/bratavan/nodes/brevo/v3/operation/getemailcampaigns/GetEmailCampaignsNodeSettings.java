/*
 * Holds the query options and result format for the email-campaign request, most options stored as
 * a value plus an enabled flag that decides whether the model sends it. saveSettingsTo and
 * loadSettingsFrom write and read every field under a fixed string key, and a missing key loads as
 * that field's default. The allowed-value arrays and limit bounds are package-visible for other
 * code in the package. getResponseMapper turns the stored result-format identifier into one of the
 * MAPPERS entries, and validateSettings checks only that a result format is set.
 */
package com.bratavan.nodes.brevo.v3.operation.getemailcampaigns;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetEmailCampaignsNodeSettings {

  /**
   * The allowed type values; the first entry serves as the default.
   */
  static final String[] TYPE_VALUES = new String[] {
      "classic",
      "trigger"
  };

  private static final String TYPE_KEY = "type";

  /**
   * A default taken from index 0 follows the array's order, so reordering TYPE_VALUES changes the
   * default to classic's replacement.
   */
  private static final String TYPE_DEFAULT_VALUE = TYPE_VALUES[0];

  private String type = TYPE_DEFAULT_VALUE;

  private static final String TYPE_ENABLED_KEY = "typeEnabled";

  /**
   * Flags start disabled, so a fresh node sends no type parameter.
   */
  private boolean typeEnabled = false;

  static final String[] STATUS_VALUES = new String[] {
      "suspended",
      "archive",
      "sent",
      "queued",
      "draft",
      "inProcess"
  };

  private static final String STATUS_KEY = "status";

  private static final String STATUS_DEFAULT_VALUE = STATUS_VALUES[0];

  private String status = STATUS_DEFAULT_VALUE;

  private static final String STATUS_ENABLED_KEY = "statusEnabled";

  private boolean statusEnabled = false;

  static final String[] STATISTICS_VALUES = new String[] {
      "globalStats",
      "linksStats",
      "statsByDomain"
  };

  private static final String STATISTICS_KEY = "statistics";

  private static final String STATISTICS_DEFAULT_VALUE = STATISTICS_VALUES[0];

  private String statistics = STATISTICS_DEFAULT_VALUE;

  private static final String STATISTICS_ENABLED_KEY = "statisticsEnabled";

  private boolean statisticsEnabled = false;

  private static final String START_DATE_KEY = "startDate";

  /**
   * No default date exists; while the flag is off the null is never sent, but saving still writes
   * the null under the key.
   */
  private static final String START_DATE_DEFAULT_VALUE = null;

  private String startDate = START_DATE_DEFAULT_VALUE;

  private static final String START_DATE_ENABLED_KEY = "startDateEnabled";

  private boolean startDateEnabled = false;

  private static final String END_DATE_KEY = "endDate";

  private static final String END_DATE_DEFAULT_VALUE = null;

  private String endDate = END_DATE_DEFAULT_VALUE;

  private static final String END_DATE_ENABLED_KEY = "endDateEnabled";

  private boolean endDateEnabled = false;

  private static final String LIMIT_KEY = "limit";

  /**
   * The limit defaults to 50, with bounds 0 to 100 declared as Integer objects that are unboxed
   * where ints are needed.
   */
  static final Integer LIMIT_DEFAULT_VALUE = 50;

  static final Integer LIMIT_MINIMUM_VALUE = 0;

  static final Integer LIMIT_MAXIMUM_VALUE = 100;

  private int limit = LIMIT_DEFAULT_VALUE;

  private static final String LIMIT_ENABLED_KEY = "limitEnabled";

  private boolean limitEnabled = false;

  private static final String OFFSET_KEY = "offset";

  static final Integer OFFSET_DEFAULT_VALUE = 0;

  /**
   * The offset has no declared bounds, so both bound constants are null.
   */
  static final Integer OFFSET_MINIMUM_VALUE = null;

  static final Integer OFFSET_MAXIMUM_VALUE = null;

  private int offset = OFFSET_DEFAULT_VALUE;

  private static final String OFFSET_ENABLED_KEY = "offsetEnabled";

  private boolean offsetEnabled = false;

  static final String[] SORT_VALUES = new String[] {
      "asc",
      "desc"
  };

  private static final String SORT_KEY = "sort";

  /**
   * Unlike the other choice fields, the sort default is named directly rather than taken from
   * index 0, so it is desc, the second entry.
   */
  private static final String SORT_DEFAULT_VALUE = "desc";

  private String sort = SORT_DEFAULT_VALUE;

  private static final String SORT_ENABLED_KEY = "sortEnabled";

  private boolean sortEnabled = false;

  private static final String EXCLUDE_HTML_CONTENT_KEY = "excludeHtmlContent";

  private static final boolean EXCLUDE_HTML_CONTENT_DEFAULT_VALUE = false;

  /**
   * Paired with its own enabled flag, this boolean can be sent as false, sent as true, or left out
   * of the query entirely.
   */
  private boolean excludeHtmlContent = EXCLUDE_HTML_CONTENT_DEFAULT_VALUE;

  private static final String EXCLUDE_HTML_CONTENT_ENABLED_KEY = "excludeHtmlContentEnabled";

  private boolean excludeHtmlContentEnabled = false;

  /**
   * A single mapper, built to read the response body; its identifier becomes the default result
   * format.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder()
      .withBody()
      .build() };

  private static final String RESULT_FORMAT_KEY = "resultFormat";

  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes every field, flags included, under its key; each key here must match the one read back
   * in loadSettingsFrom.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(TYPE_KEY, type);
    settings.addBoolean(TYPE_ENABLED_KEY, typeEnabled);
    settings.addString(STATUS_KEY, status);
    settings.addBoolean(STATUS_ENABLED_KEY, statusEnabled);
    settings.addString(STATISTICS_KEY, statistics);
    settings.addBoolean(STATISTICS_ENABLED_KEY, statisticsEnabled);
    settings.addString(START_DATE_KEY, startDate);
    settings.addBoolean(START_DATE_ENABLED_KEY, startDateEnabled);
    settings.addString(END_DATE_KEY, endDate);
    settings.addBoolean(END_DATE_ENABLED_KEY, endDateEnabled);
    settings.addInt(LIMIT_KEY, limit);
    settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
    settings.addInt(OFFSET_KEY, offset);
    settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
    settings.addString(SORT_KEY, sort);
    settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
    settings.addBoolean(EXCLUDE_HTML_CONTENT_KEY, excludeHtmlContent);
    settings.addBoolean(EXCLUDE_HTML_CONTENT_ENABLED_KEY, excludeHtmlContentEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Each read falls back to the field's default when its key is absent, and every enabled flag
   * falls back to false.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    type = settings.getString(TYPE_KEY, TYPE_DEFAULT_VALUE);
    typeEnabled = settings.getBoolean(TYPE_ENABLED_KEY, false);
    status = settings.getString(STATUS_KEY, STATUS_DEFAULT_VALUE);
    statusEnabled = settings.getBoolean(STATUS_ENABLED_KEY, false);
    statistics = settings.getString(STATISTICS_KEY, STATISTICS_DEFAULT_VALUE);
    statisticsEnabled = settings.getBoolean(STATISTICS_ENABLED_KEY, false);
    startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
    startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
    endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
    endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
    limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
    limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
    offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
    offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
    sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
    sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
    excludeHtmlContent = settings.getBoolean(EXCLUDE_HTML_CONTENT_KEY, EXCLUDE_HTML_CONTENT_DEFAULT_VALUE);
    excludeHtmlContentEnabled = settings.getBoolean(EXCLUDE_HTML_CONTENT_ENABLED_KEY, false);
    // The result-format fallback is the literal raw_response rather than
    // RESULT_FORMAT_DEFAULT_VALUE, so settings lacking this key yield that identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * A null or empty result format throws, which the model turns into its missing-configuration
   * message; no other field is checked.
   */
  void validateSettings() throws InvalidSettingsException {
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  /**
   * Plain getter and setter pairs follow, one per field; none compares the value with the allowed
   * arrays or the limit bounds.
   */
  String type() {
    return type;
  }

  void type(String value) {
    type = value;
  }

  boolean typeEnabled() {
    return typeEnabled;
  }

  void typeEnabled(boolean value) {
    typeEnabled = value;
  }

  String status() {
    return status;
  }

  void status(String value) {
    status = value;
  }

  boolean statusEnabled() {
    return statusEnabled;
  }

  void statusEnabled(boolean value) {
    statusEnabled = value;
  }

  String statistics() {
    return statistics;
  }

  void statistics(String value) {
    statistics = value;
  }

  boolean statisticsEnabled() {
    return statisticsEnabled;
  }

  void statisticsEnabled(boolean value) {
    statisticsEnabled = value;
  }

  String startDate() {
    return startDate;
  }

  void startDate(String value) {
    startDate = value;
  }

  boolean startDateEnabled() {
    return startDateEnabled;
  }

  void startDateEnabled(boolean value) {
    startDateEnabled = value;
  }

  String endDate() {
    return endDate;
  }

  void endDate(String value) {
    endDate = value;
  }

  boolean endDateEnabled() {
    return endDateEnabled;
  }

  void endDateEnabled(boolean value) {
    endDateEnabled = value;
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

  int offset() {
    return offset;
  }

  void offset(int value) {
    offset = value;
  }

  boolean offsetEnabled() {
    return offsetEnabled;
  }

  void offsetEnabled(boolean value) {
    offsetEnabled = value;
  }

  String sort() {
    return sort;
  }

  void sort(String value) {
    sort = value;
  }

  boolean sortEnabled() {
    return sortEnabled;
  }

  void sortEnabled(boolean value) {
    sortEnabled = value;
  }

  boolean excludeHtmlContent() {
    return excludeHtmlContent;
  }

  void excludeHtmlContent(boolean value) {
    excludeHtmlContent = value;
  }

  boolean excludeHtmlContentEnabled() {
    return excludeHtmlContentEnabled;
  }

  void excludeHtmlContentEnabled(boolean value) {
    excludeHtmlContentEnabled = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  /**
   * Returns the first MAPPERS entry whose identifier equals the stored result format; when none
   * matches, orElseThrow throws NoSuchElementException, which fails configure or execute.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier()
            .equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }
}
