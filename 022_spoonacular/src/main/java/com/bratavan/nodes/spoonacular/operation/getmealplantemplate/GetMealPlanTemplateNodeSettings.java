/*
 * Holds the four values of a meal-plan template request with their defaults, storage keys and the
 * list of response mappers, and writes them to or reads them from KNIME settings. Loading falls
 * back to defaults for absent keys; validation requires username, hash and result format but
 * accepts any id.
 */
package com.bratavan.nodes.spoonacular.operation.getmealplantemplate;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetMealPlanTemplateNodeSettings {

  private static final String USERNAME_KEY = "username";
  private static final String USERNAME_DEFAULT_VALUE = null;
  private String username = USERNAME_DEFAULT_VALUE;

  private static final String ID_KEY = "id";
  static final Integer ID_DEFAULT_VALUE = Integer.valueOf(0);
  /**
   * Null bounds are handed to the dialog's spinner and leave it unbounded.
   */
  static final Integer ID_MINIMUM_VALUE = null;
  static final Integer ID_MAXIMUM_VALUE = null;
  private int id = ID_DEFAULT_VALUE.intValue();

  private static final String HASH_KEY = "hash";
  private static final String HASH_DEFAULT_VALUE = null;
  private String hash = HASH_DEFAULT_VALUE;

  /**
   * The only mapper; its identifier is the default result format and the key getResponseMapper
   * searches for.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    new SimpleResponseMapper.Builder().withBody().build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(USERNAME_KEY, username);
    settings.addInt(ID_KEY, id);
    settings.addString(HASH_KEY, hash);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    username = settings.getString(USERNAME_KEY, USERNAME_DEFAULT_VALUE);
    id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE.intValue());
    hash = settings.getString(HASH_KEY, HASH_DEFAULT_VALUE);
    // An absent key falls back to the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE; it
    // resolves only if some entry of MAPPERS has that identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  void validateSettings() throws InvalidSettingsException {
    // Checks run in field order, so only the first missing value is reported; an id of 0 or any
    // negative value passes.
    if (username == null || username.isEmpty()) {
      throw new InvalidSettingsException("Value for “Username” is required.");
    }
    if (hash == null || hash.isEmpty()) {
      throw new InvalidSettingsException("Value for “Hash” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String username() {
    return username;
  }

  void username(String value) {
    username = value;
  }

  int id() {
    return id;
  }

  void id(int value) {
    id = value;
  }

  String hash() {
    return hash;
  }

  void hash(String value) {
    hash = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    // Returns the first mapper whose identifier equals the stored format; with no match, including
    // a null format, orElseThrow throws NoSuchElementException.
    return Arrays.stream(MAPPERS)
      .filter(m -> m.identifier().equals(resultFormat))
      .findFirst()
      .orElseThrow();
  }
}
