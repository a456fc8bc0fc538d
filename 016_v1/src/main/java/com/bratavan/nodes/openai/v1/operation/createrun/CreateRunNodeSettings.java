/*
 * Holds the configuration of a run-creating node: a beta header value, a thread id, an optional
 * include list with its enable flag, a JSON request body and the chosen result format.
 * saveSettingsTo and loadSettingsFrom move these fields to and from the settings store under the
 * same keys. validateSettings checks the values before they are used. getResponseMapper turns the
 * stored result-format identifier back into an entry of MAPPERS, so that string must match one of
 * the mapper identifiers.
 */
package com.bratavan.nodes.openai.v1.operation.createrun;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateRunNodeSettings {

  /**
   * Choices offered for the beta value; the first element is also the default.
   */
  static final String[] OPEN_AI_BETA_VALUES = {"assistants=v2"};
  private static final String OPEN_AI_BETA_KEY = "openAIBeta";
  private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
  private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

  private static final String THREAD_ID_KEY = "threadId";
  private static final String THREAD_ID_DEFAULT_VALUE = null;
  private String threadId = THREAD_ID_DEFAULT_VALUE;

  /**
   * Choices for the include list; the default array holds only the first entry.
   */
  static final String[] INCLUDE_VALUES = {"step_details.tool_calls[*].file_search.results[*].content"};
  private static final String INCLUDE_KEY = "include";
  private static final String[] INCLUDE_DEFAULT_VALUE = {INCLUDE_VALUES[0]};
  private String[] include = INCLUDE_DEFAULT_VALUE;

  private static final String INCLUDE_ENABLED_KEY = "includeEnabled";
  /**
   * Starts out false; the include array is saved and loaded whether or not this flag is set.
   */
  private boolean includeEnabled = false;

  private static final String BODY_KEY = "body";
  /**
   * Read once at class load from a resource next to this class, so a sample body is the default.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateRunNodeSettings.class);
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
  private String body = BODY_DEFAULT_VALUE;

  /**
   * Only one mapper exists, so any stored format other than its identifier finds no match in
   * getResponseMapper.
   */
  static final ResponseMapper[] MAPPERS = {
          new SimpleResponseMapper.Builder().withBody().build(),
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Each field goes under its own key, and loadSettingsFrom must read the same keys back.
   */
  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
    settings.addString(THREAD_ID_KEY, threadId);
    settings.addStringArray(INCLUDE_KEY, include);
    settings.addBoolean(INCLUDE_ENABLED_KEY, includeEnabled);
    settings.addString(BODY_KEY, body);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Every read falls back to a default when its key is absent, so partial settings still load.
   */
  void loadSettingsFrom(NodeSettingsRO settings) {
    openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
    threadId = settings.getString(THREAD_ID_KEY, THREAD_ID_DEFAULT_VALUE);
    include = settings.getStringArray(INCLUDE_KEY, INCLUDE_DEFAULT_VALUE);
    includeEnabled = settings.getBoolean(INCLUDE_ENABLED_KEY, false);
    body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
    // When the key is missing, the literal "raw_response" is used as the format identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks run in order and stop at the first failure. The emptiness check runs before the schema
   * check, so the validator never gets a null or empty body. The include list and its flag are not
   * checked.
   */
  void validateSettings() throws InvalidSettingsException {
    if (openAIBeta == null || openAIBeta.isEmpty()) {
      throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
    }
    if (threadId == null || threadId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Thread Id” is required.");
    }
    if (body == null || body.isEmpty()) {
      throw new InvalidSettingsException("Value for “Body” is required.");
    }
    // The schema is loaded from the resource named by BODY_JSON_SCHEMA_FILE, relative to this
    // class.
    if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
      throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String openAIBeta() {
    return openAIBeta;
  }

  void openAIBeta(String value) {
    openAIBeta = value;
  }

  String threadId() {
    return threadId;
  }

  void threadId(String value) {
    threadId = value;
  }

  String[] include() {
    return include;
  }

  void include(String[] value) {
    include = value;
  }

  boolean includeEnabled() {
    return includeEnabled;
  }

  void includeEnabled(boolean value) {
    includeEnabled = value;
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
   * Returns the first mapper whose identifier equals the stored format. With no match, orElseThrow
   * raises NoSuchElementException. A null format also ends there, because equals(null) is false.
   */
  ResponseMapper getResponseMapper() {
    final var resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
  }

}
