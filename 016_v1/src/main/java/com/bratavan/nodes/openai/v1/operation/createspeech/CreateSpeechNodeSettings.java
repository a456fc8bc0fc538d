/*
 * Stores the speech node's settings under fixed keys: a JSON request body, which defaults to a
 * bundled example, and the result-format identifier. The single mapper keeps the response body
 * plus a Transfer-Encoding header column, and getResponseMapper finds it again by identifier.
 */
package com.bratavan.nodes.openai.v1.operation.createspeech;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateSpeechNodeSettings {

  private static final String BODY_KEY = "body";
  /**
   * Read once at class load from a resource next to this class.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateSpeechNodeSettings.class);
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
  private String body = BODY_DEFAULT_VALUE;

  /**
   * This mapper keeps the response body and adds a string column filled from the Transfer-Encoding
   * response header.
   */
  static final ResponseMapper[] MAPPERS = {
          new SimpleResponseMapper.Builder()
                  .withBody()
                  .addHeaderColumn(new DataColumnSpecCreator("Transfer-Encoding", StringCell.TYPE).createSpec())
                  .build(),
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(BODY_KEY, body);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Missing keys fall back to defaults, with the literal "raw_response" used for the format.
   */
  void loadSettingsFrom(NodeSettingsRO settings) {
    body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only the result format is checked; an empty or null body passes.
   */
  void validateSettings() throws InvalidSettingsException {
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String body() {
    return body;
  }

  void body(String value) {
    body = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  /**
   * Returns the first mapper whose identifier equals the stored format; with no match, orElseThrow
   * raises NoSuchElementException.
   */
  ResponseMapper getResponseMapper() {
    final var resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
  }

}
