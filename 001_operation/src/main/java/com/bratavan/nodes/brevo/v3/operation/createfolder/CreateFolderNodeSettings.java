/*
 * Holds the node's two settings, the JSON request body and the result-format identifier, with
 * their storage keys and defaults. The dialog and the model each keep their own instance and
 * exchange values only through saveSettingsTo and loadSettingsFrom. getResponseMapper turns the
 * stored identifier back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.brevo.v3.operation.createfolder;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Stores and handles the configuration of a CreateFolder node.
 * 
 */
class CreateFolderNodeSettings {

  private static final String BODY_KEY = "body";  

  /**
   * Read once, when the class is initialised, from a bundled example resource next to this class.
   */
  private final static String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateFolderNodeSettings.class);

  private final static String BODY_JSON_SCHEMA_FILE = "body_schema.json";

  private String body = BODY_DEFAULT_VALUE;

  
  /**
   * A single mapper is offered; its identifier is the default format and the dialog's only choice.
   */
  static final ResponseMapper[] MAPPERS = {
    new SimpleResponseMapper.Builder()
    .withBody()
    .build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";

  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  
  /**
   * Saves this settings into the provided {@link NodeSettingsWO}.
   *
   * @param settings The settings to save to.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(BODY_KEY, this.body);

 
    settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
  }

  /**
   * Load the settings from the provided {@link NodeSettingsRO}.
   *
   * @param settings The settings to load from.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

    this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  void validateSettings() throws InvalidSettingsException {
    // Only the result format is checked, rejecting null or empty; the body may hold any text.
    if (this.resultFormat == null || this.resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String body() {
    return this.body;
  }

  void body(String value) {
    this.body = value;
  }

  String resultFormat() {
    return this.resultFormat;
  }

  void resultFormat(String value) {
    this.resultFormat = value;
  }
  
  ResponseMapper getResponseMapper() {
    final String resultFormat = this.resultFormat();
    // Linear search by identifier; orElseThrow throws NoSuchElementException when no entry
    // matches, so an identifier not in MAPPERS fails here, not in validateSettings.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
