package com.bratavan.nodes.spoonacular.operation.recipenutritionbyidimage;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Contains the settings for the node.
 * This class drives both the node model and the corresponding dialog pane.
 */
class RecipeNutritionByIDImageNodeSettings {
  private static final String ID_KEY = "id";
  /**
   * The id stays null until a value is saved from the dialog.
   */
  private static final String ID_DEFAULT_VALUE = null;
  private String id = ID_DEFAULT_VALUE;

  /**
   * There is only one mapper, and it returns the response body. Its identifier is the default
   * result format.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new SimpleResponseMapper.Builder().withBody().build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Adds the parameters to the node settings.
   *
   * @param settings The {@link NodeSettingsWO} to save the node settings.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(ID_KEY, id);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Reads the parameters into the internals, or uses the default value, if not
   * yet set. Does not validate the settings.
   *
   * @param settings The {@link NodeSettingsRO} to read from.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
    // Missing keys fall back as follows: id to null, and result format to "raw_response".
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Validates the current parameters.
   *
   * @throws InvalidSettingsException if validation failed
   */
  void validateSettings() throws InvalidSettingsException {
    // Only the result format is required. The id may stay null or empty.
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String id() {
    return id;
  }

  void id(String value) {
    id = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    // Takes the first mapper whose identifier is equal. If none matches, it throws
    // NoSuchElementException.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }

}
