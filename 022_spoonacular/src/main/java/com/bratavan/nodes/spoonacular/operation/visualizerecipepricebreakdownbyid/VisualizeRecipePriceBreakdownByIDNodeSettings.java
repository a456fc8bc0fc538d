/*
 * Holds the node's four parameters with their defaults and settings keys, saves and loads them,
 * and resolves the stored result-format identifier to a ResponseMapper. Loading supplies a
 * fallback for every missing key, so settings without some keys still load. MAPPERS has exactly
 * one entry, so only one result format can ever be chosen.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipepricebreakdownbyid;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class VisualizeRecipePriceBreakdownByIDNodeSettings {
  private static final String ID_KEY = "id";
  static final Integer ID_DEFAULT_VALUE = 0;
  /**
   * Null bounds leave the dialog's spinner unbounded.
   */
  static final Integer ID_MINIMUM_VALUE = null;
  static final Integer ID_MAXIMUM_VALUE = null;
  /**
   * Unboxes the Integer default, so it is 0 here.
   */
  private int id = VisualizeRecipePriceBreakdownByIDNodeSettings.ID_DEFAULT_VALUE;
  private static final String DEFAULT_CSS_KEY = "defaultCss";
  private static final boolean DEFAULT_CSS_DEFAULT_VALUE = true;
  private boolean defaultCss = DEFAULT_CSS_DEFAULT_VALUE;
  private static final String DEFAULT_CSS_ENABLED_KEY = "defaultCssEnabled";
  /**
   * Off by default, so defaultCss is not sent unless it is enabled.
   */
  private boolean defaultCssEnabled = false;

  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
          new SimpleResponseMapper.Builder()
                  .withBody()
                  .build()
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * Identifier of the only mapper, used as the default for a new instance.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addInt(ID_KEY, id);
    settings.addBoolean(DEFAULT_CSS_KEY, defaultCss);
    settings.addBoolean(DEFAULT_CSS_ENABLED_KEY, defaultCssEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
    defaultCss = settings.getBoolean(DEFAULT_CSS_KEY, DEFAULT_CSS_DEFAULT_VALUE);
    defaultCssEnabled = settings.getBoolean(DEFAULT_CSS_ENABLED_KEY, false);
    // The fallback for a missing key is the literal "raw_response", not
    // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper resolves it only if some mapper's identifier
    // equals that string.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  void validateSettings() throws InvalidSettingsException {
    // Only resultFormat is checked. Any id and either flag value are accepted.
    if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
  }

  int id() {
    return id;
  }

  void id(int value) {
    id = value;
  }

  boolean defaultCss() {
    return defaultCss;
  }

  void defaultCss(boolean value) {
    defaultCss = value;
  }

  boolean defaultCssEnabled() {
    return defaultCssEnabled;
  }

  void defaultCssEnabled(boolean value) {
    defaultCssEnabled = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    // The first matching mapper is returned. If none matches, orElseThrow throws
    // NoSuchElementException.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
