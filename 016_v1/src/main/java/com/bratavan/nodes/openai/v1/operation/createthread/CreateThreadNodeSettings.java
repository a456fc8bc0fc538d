/*
 * Holds the node's three string settings: the OpenAI-Beta header value, the JSON request body, and
 * the result-format identifier. It stores and loads them under fixed keys and checks that they are
 * complete and that the body fits a JSON schema. The default body is read from the resource
 * body_example.json when the class loads, and the schema comes from body_schema.json. The result
 * format is a mapper identifier that getResponseMapper resolves against MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.createthread;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateThreadNodeSettings {

  /**
   * These are the header values the dialog offers, and the first entry is the default.
   */
  static final String[] OPEN_AI_BETA_VALUES = new String[] {
      "assistants=v2"
  };
  private static final String OPEN_AI_BETA_KEY = "openAIBeta";
  private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
  private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

  private static final String BODY_KEY = "body";
  /**
   * The default body is read once, when the class is loaded, from a resource next to this class.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateThreadNodeSettings.class);
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
  private String body = BODY_DEFAULT_VALUE;

  /**
   * This is the only mapper the dialog offers. Its identifier is the default result format.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
      new SimpleResponseMapper.Builder()
          .withBody()
          .build(),
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;




  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
    settings.addString(BODY_KEY, body);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    // When a key is missing, the two-argument getString returns the given fallback, so settings
    // saved without that key still load.
    openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
    body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * The checks run in order and stop at the first failure. The body is checked for null or empty
   * before the schema check, so the schema check only receives non-empty text.
   */
  void validateSettings() throws InvalidSettingsException {
    if (openAIBeta == null || openAIBeta.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cOpenAI Beta\u201d is required.");
    }
    if (body == null || body.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
    }
    if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
      throw new InvalidSettingsException("\u201cBody\u201d does not conform to the JSON schema.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }
  }

  String openAIBeta() {
    return openAIBeta;
  }

  void openAIBeta(String value) {
    openAIBeta = value;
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
   * This is a linear search over MAPPERS by identifier. orElseThrow throws a
   * NoSuchElementException when no mapper's identifier equals the stored value.
   */
  ResponseMapper getResponseMapper() {
    var resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst().orElseThrow();
  }
}
