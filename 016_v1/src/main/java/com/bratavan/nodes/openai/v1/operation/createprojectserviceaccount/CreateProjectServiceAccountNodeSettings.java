/*
 * Holds the node's three string settings, writes and reads them under fixed keys, and checks them
 * before use. The body defaults to an example JSON resource and must pass a JSON schema resource.
 * The result format is an identifier string that is resolved to one of the mappers in MAPPERS on
 * demand.
 */
package com.bratavan.nodes.openai.v1.operation.createprojectserviceaccount;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateProjectServiceAccountNodeSettings {

  // projectId (mandatory)
  private static final String PROJECT_ID_KEY = "projectId";
  /**
   * With a null default, an unconfigured node fails validateSettings until a project id is
   * entered.
   */
  private static final String PROJECT_ID_DEFAULT_VALUE =
      null;
  private String projectId = PROJECT_ID_DEFAULT_VALUE;

  // body
private static final String BODY_KEY = "body";
/**
 * The example JSON is read once, when the class is initialized.
 */
private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateProjectServiceAccountNodeSettings.class);
private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
private String body = BODY_DEFAULT_VALUE;

  /**
   * Only one mapper is offered, so its identifier is also the default result format.
   */
  static final ResponseMapper[] MAPPERS =
      new ResponseMapper[] {new SimpleResponseMapper.Builder().withBody().build()};

  // result format
private static final String RESULT_FORMAT_KEY = "resultFormat";
private static final String RESULT_FORMAT_DEFAULT_VALUE =
        MAPPERS[0].identifier();
private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(PROJECT_ID_KEY, projectId);
    settings.addString(BODY_KEY, body);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
    body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
    // When the key is missing, the fallback is "raw_response" and not the default above.
    // getResponseMapper resolves it only if a mapper has that identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  void validateSettings() throws InvalidSettingsException {
    // The checks run in order, and the first failing check decides the message.
    if(projectId == null || projectId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Project Id” is required.");
    }
    if(body == null || body.isEmpty()) {
      throw new InvalidSettingsException("Value for “Body” is required.");
    }
    // The schema check runs only after the body is known to be non-empty.
    if(!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
      throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
    }
    if(resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }
  
  // getters/setters
  String projectId() {
    return projectId;
  }

  void projectId(String value) {
    projectId = value;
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

  ResponseMapper getResponseMapper() {
    final var resultFormat = resultFormat();
    // Linear search by identifier. orElseThrow throws NoSuchElementException when no mapper
    // matches the stored format.
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }
}
