/*
 * Holds a set of optional query values: a status, start and end dates, limit, offset and sort
 * option, each paired with its own enabled flag, plus the chosen result format. saveSettingsTo and
 * loadSettingsFrom write and read every field under matching keys, and loading falls back to each
 * field's default when a key is absent. validateSettings checks only the result format.
 * getResponseMapper turns that stored identifier back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmscampaigns;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetSmsCampaignsNodeSettings {

  /**
   * Allowed status choices; the first entry doubles as the default, so reordering this array
   * changes the default status.
   */
  static final String[] STATUS_VALUES = {"suspended", "archive", "sent", "queued", "draft", "inProcess"};
  private static final String STATUS_KEY = "status";
  private static final String STATUS_DEFAULT_VALUE = STATUS_VALUES[0];
  private String status = STATUS_DEFAULT_VALUE;

  private static final String STATUS_ENABLED_KEY = "statusEnabled";
  /**
   * Every value has its own enabled flag, and each starts false, so a fresh instance has all
   * optional values switched off while still carrying a default.
   */
  private boolean statusEnabled = false;

  private static final String START_DATE_KEY = "startDate";
  /**
   * A null default means a missing key loads as null rather than as an empty string.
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
   * The default of 500 lies inside the declared range of 0 to 1000; this class only declares the
   * bounds and never compares limit against them.
   */
  static final Integer LIMIT_DEFAULT_VALUE = 500;
  static final Integer LIMIT_MINIMUM_VALUE = 0;
  static final Integer LIMIT_MAXIMUM_VALUE = 1000;
  private int limit = LIMIT_DEFAULT_VALUE;

  private static final String LIMIT_ENABLED_KEY = "limitEnabled";
  private boolean limitEnabled = false;

  private static final String OFFSET_KEY = "offset";
  static final Integer OFFSET_DEFAULT_VALUE = 0;
  /**
   * Both offset bounds are null, so no range is declared for the offset.
   */
  static final Integer OFFSET_MINIMUM_VALUE = null;
  static final Integer OFFSET_MAXIMUM_VALUE = null;
  private int offset = OFFSET_DEFAULT_VALUE;

  private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
  private boolean offsetEnabled = false;

  static final String[] SORT_VALUES = {"asc", "desc"};
  private static final String SORT_KEY = "sort";
  /**
   * Sort defaults to desc by value rather than by index, unlike status, which takes the first
   * array entry.
   */
  private static final String SORT_DEFAULT_VALUE = "desc";
  private String sort = SORT_DEFAULT_VALUE;

  private static final String SORT_ENABLED_KEY = "sortEnabled";
  private boolean sortEnabled = false;

  /**
   * Only one mapper is listed, so its identifier is the only result format that getResponseMapper
   * can match.
   */
  static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().withBody().build()};

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * The default result format is taken from the mapper itself, so it always equals an identifier
   * that getResponseMapper can find.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes every field, disabled ones included, so a value kept while its flag is off survives a
   * save and load round trip.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {

    settings.addString(STATUS_KEY, status);
    settings.addBoolean(STATUS_ENABLED_KEY, statusEnabled);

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

    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Each key is read with a fallback so that settings saved without that key still load; every
   * enabled flag falls back to false.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {

    status = settings.getString(STATUS_KEY, STATUS_DEFAULT_VALUE);
    statusEnabled = settings.getBoolean(STATUS_ENABLED_KEY, false);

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

    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only the result format is checked: null or empty is rejected, and no other field is examined.
   */
  void validateSettings() throws InvalidSettingsException {

    if (resultFormat == null || resultFormat.isEmpty())
      throw new InvalidSettingsException("Value for “Result Format” is required.");
  }

  String status() {
    return status;
  }

  void status(final String value) {
    status = value;
  }

  boolean statusEnabled() {
    return statusEnabled;
  }

  void statusEnabled(final boolean value) {
    statusEnabled = value;
  }

  String startDate() {
    return startDate;
  }

  void startDate(final String value) {
    startDate = value;
  }

  boolean startDateEnabled() {
    return startDateEnabled;
  }

  void startDateEnabled(final boolean value) {
    startDateEnabled = value;
  }

  String endDate() {
    return endDate;
  }

  void endDate(final String value) {
    endDate = value;
  }

  boolean endDateEnabled() {
    return endDateEnabled;
  }

  void endDateEnabled(final boolean value) {
    endDateEnabled = value;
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

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    resultFormat = value;
  }

  /**
   * Returns the mapper whose identifier equals the stored result format. With one mapper, any
   * other string, or null, leaves the stream empty, and orElseThrow throws NoSuchElementException.
   */
  ResponseMapper getResponseMapper() {

    String resultFormat = resultFormat();

    return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
  }
}
