/*
 * Holds the invite node's two options, the JSON request body and the result-format identifier, and
 * reads and writes them under fixed keys in KNIME settings. Defaults come from a bundled example
 * body and from the first entry of MAPPERS. getResponseMapper turns the stored identifier back
 * into its mapper. The dialog and the model each own a separate instance and exchange values only
 * through saved settings.
 */
package com.bratavan.nodes.openai.v1.operation.inviteuser;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This is a class to save and retrieve option values from settings for the InviteUser node.
 * 
 * 
 */
class InviteUserNodeSettings {

  private static final String BODY_KEY = "body";

  /**
   * Read once, during class initialisation, from body_example.json through Utils.readToString
   * relative to this class.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", InviteUserNodeSettings.class);

  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

  private String body;

  /**
   * Holds a single mapper, so the dialog's combo box has exactly one entry and the default format
   * is that mapper's identifier.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    new SimpleResponseMapper.Builder().withBody().build()};

  private static final String RESULT_FORMAT_KEY = "resultFormat";

  /**
   * Static fields are initialised in textual order, so this field must stay below MAPPERS or it
   * would read a null array.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat;

  InviteUserNodeSettings() {
    body = BODY_DEFAULT_VALUE;
    resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
  }

  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(BODY_KEY, body);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    // A missing body key falls back to the bundled example body.
    body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only the result format is checked; an empty body passes.
   */
  void validateSettings() throws InvalidSettingsException {

    if ((resultFormat == null) || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String body() {
    return body;
  }

  void body(final String value) {
    body = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    resultFormat = value;
  }

  /**
   * Searches MAPPERS by identifier; if no mapper matches, orElseThrow raises
   * NoSuchElementException.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
