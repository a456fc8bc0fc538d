/*
 * Holds the values for the orders request. These are optional limit, offset, sort, modified-since
 * and created-since parameters, each with a flag deciding whether it is sent, plus the identifier
 * of the response mapper. saveSettingsTo and loadSettingsFrom write and read them under fixed
 * keys, and loading falls back to a default for each absent key. The dialog and the model each
 * keep their own instance and exchange values only through saved settings.
 */
package com.bratavan.nodes.brevo.v3.operation.getorders;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetOrdersNodeSettings {

  private static final String LIMIT_KEY = "limit";
  /**
   * Limit starts at 50, and the dialog's spinner caps it at 100; a null minimum means the spinner
   * sets no lower bound.
   */
  static final Integer LIMIT_DEFAULT_VALUE = 50;
  static final Integer LIMIT_MINIMUM_VALUE = null;
  static final Integer LIMIT_MAXIMUM_VALUE = 100;
  private int limit = LIMIT_DEFAULT_VALUE;

  private static final String LIMIT_ENABLED_KEY = "limitEnabled";
  private boolean limitEnabled = false;

  private static final String OFFSET_KEY = "offset";
  /**
   * Both offset bounds are null, so the dialog's spinner leaves offset unbounded on both sides.
   */
  static final Integer OFFSET_DEFAULT_VALUE = 0;
  static final Integer OFFSET_MINIMUM_VALUE = null;
  static final Integer OFFSET_MAXIMUM_VALUE = null;
  private int offset = OFFSET_DEFAULT_VALUE;

  private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
  private boolean offsetEnabled = false;

  /**
   * Allowed sort values in the order the dialog lists them; the default desc is one of them.
   */
  static final String[] SORT_VALUES = {"asc", "desc"};

  private static final String SORT_KEY = "sort";
  private static final String SORT_DEFAULT_VALUE = "desc";
  private String sort = SORT_DEFAULT_VALUE;

  private static final String SORT_ENABLED_KEY = "sortEnabled";
  private boolean sortEnabled = false;

  private static final String MODIFIED_SINCE_KEY = "modifiedSince";
  /**
   * Null until the user enters text. The enabled flag, not the value, decides whether the model
   * sends this parameter.
   */
  private static final String MODIFIED_SINCE_DEFAULT_VALUE = null;
  private String modifiedSince = MODIFIED_SINCE_DEFAULT_VALUE;

  private static final String MODIFIED_SINCE_ENABLED_KEY = "modifiedSinceEnabled";
  private boolean modifiedSinceEnabled = false;

  private static final String CREATED_SINCE_KEY = "createdSince";
  private static final String CREATED_SINCE_DEFAULT_VALUE = null;
  private String createdSince = CREATED_SINCE_DEFAULT_VALUE;

  private static final String CREATED_SINCE_ENABLED_KEY = "createdSinceEnabled";
  private boolean createdSinceEnabled = false;

  /**
   * Available response mappers: a single mapper built with withBody(). Its identifier is the
   * default result format, and the dialog's combo lists exactly these entries.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new SimpleResponseMapper.Builder().withBody().build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Writes every field, including values whose flag is off, so a parameter keeps its value while
   * switched off.
   */
  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addInt(LIMIT_KEY, limit);
    settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
    settings.addInt(OFFSET_KEY, offset);
    settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
    settings.addString(SORT_KEY, sort);
    settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
    settings.addString(MODIFIED_SINCE_KEY, modifiedSince);
    settings.addBoolean(MODIFIED_SINCE_ENABLED_KEY, modifiedSinceEnabled);
    settings.addString(CREATED_SINCE_KEY, createdSince);
    settings.addBoolean(CREATED_SINCE_ENABLED_KEY, createdSinceEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Each key falls back to a default when absent. For example, an empty settings object yields
   * limit 50, offset 0, sort desc and every enabled flag false.
   */
  void loadSettingsFrom(NodeSettingsRO settings) {
    limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
    limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
    offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
    offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
    sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
    sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
    modifiedSince = settings.getString(MODIFIED_SINCE_KEY, MODIFIED_SINCE_DEFAULT_VALUE);
    modifiedSinceEnabled = settings.getBoolean(MODIFIED_SINCE_ENABLED_KEY, false);
    createdSince = settings.getString(CREATED_SINCE_KEY, CREATED_SINCE_DEFAULT_VALUE);
    createdSinceEnabled = settings.getBoolean(CREATED_SINCE_ENABLED_KEY, false);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only the result format is checked, and null or empty is rejected; numbers and the date text
   * fields pass unchecked.
   */
  void validateSettings() throws InvalidSettingsException {
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  int limit() { return limit; }

  void limit(int value) { limit = value; }

  boolean limitEnabled() { return limitEnabled; }

  void limitEnabled(boolean value) { limitEnabled = value; }

  int offset() { return offset; }

  void offset(int value) { offset = value; }

  boolean offsetEnabled() { return offsetEnabled; }

  void offsetEnabled(boolean value) { offsetEnabled = value; }

  String sort() { return sort; }

  void sort(String value) { sort = value; }

  boolean sortEnabled() { return sortEnabled; }

  void sortEnabled(boolean value) { sortEnabled = value; }

  String modifiedSince() { return modifiedSince; }

  void modifiedSince(String value) { modifiedSince = value; }

  boolean modifiedSinceEnabled() { return modifiedSinceEnabled; }

  void modifiedSinceEnabled(boolean value) { modifiedSinceEnabled = value; }

  String createdSince() { return createdSince; }

  void createdSince(String value) { createdSince = value; }

  boolean createdSinceEnabled() { return createdSinceEnabled; }

  void createdSinceEnabled(boolean value) { createdSinceEnabled = value; }

  String resultFormat() { return resultFormat; }

  void resultFormat(String value) { resultFormat = value; }

  /**
   * Resolves the stored identifier to the first mapper in MAPPERS whose identifier is equal.
   * orElseThrow raises NoSuchElementException when none matches.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }
}
