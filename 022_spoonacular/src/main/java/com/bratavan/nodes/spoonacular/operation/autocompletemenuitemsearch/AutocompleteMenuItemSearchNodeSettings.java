/*
 * Keeps the node's four configuration values and moves them to and from KNIME settings under fixed
 * keys; the dialog and the model each own an instance. Query and number are strings with null
 * defaults. numberEnabled is a boolean that decides whether number is sent. resultFormat is an
 * identifier that getResponseMapper resolves against MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.autocompletemenuitemsearch;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This holds the settings for the "AutocompleteMenuItemSearch" Node. Returns
 * menu ítems that match with the query.
 */
class AutocompleteMenuItemSearchNodeSettings {

  private static final String QUERY_KEY = "query";
  private static final String QUERY_DEFAULT_VALUE = null;
  private String query = QUERY_DEFAULT_VALUE;

  private static final String NUMBER_KEY = "number";
  private static final String NUMBER_DEFAULT_VALUE = null;
  private String number = NUMBER_DEFAULT_VALUE;

  private static final String NUMBER_ENABLED_KEY = "numberEnabled";
  private boolean numberEnabled = false;

  /**
   * Holds a single mapper, built to return the body; its identifier is the default result format.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new SimpleResponseMapper.Builder().withBody().build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(QUERY_KEY, query);
    settings.addString(NUMBER_KEY, number);
    settings.addBoolean(NUMBER_ENABLED_KEY, numberEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    // Missing keys fall back to defaults, so settings without these entries still load without
    // error.
    query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
    number = settings.getString(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
    numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  void validateSettings() throws InvalidSettingsException {
    // Only query and resultFormat are required; number may be null or empty and is not checked
    // even when it is enabled.
    if (query == null || query.isEmpty()) {
      throw new InvalidSettingsException("Value for “Query” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String query() {
    return query;
  }

  void query(final String value) {
    this.query = value;
  }

  String number() {
    return number;
  }

  void number(final String value) {
    this.number = value;
  }

  boolean numberEnabled() {
    return numberEnabled;
  }

  void numberEnabled(final boolean value) {
    this.numberEnabled = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    this.resultFormat = value;
  }

  /**
   * A linear search by identifier; orElseThrow throws NoSuchElementException when no mapper
   * matches, for example a stored format that is not in MAPPERS.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }
}
