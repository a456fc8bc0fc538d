/*
 * Holds the node's three string settings — project id, user id and result format — and persists
 * them under fixed keys. Both ids default to null and the format defaults to the first mapper's
 * identifier. validateSettings requires all three to be non-empty. getResponseMapper turns the
 * stored format into one of the MAPPERS entries.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveprojectuser;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveProjectUserNodeSettings {

  private static final String PROJECT_ID_KEY = "projectId";
  /**
   * With a null default, freshly created settings fail validateSettings until both ids are set.
   */
  private static final String PROJECT_ID_DEFAULT_VALUE = null;

  private String projectId = PROJECT_ID_DEFAULT_VALUE;

  private static final String USER_ID_KEY = "userId";
  private static final String USER_ID_DEFAULT_VALUE = null;

  private String userId = USER_ID_DEFAULT_VALUE;

  /**
   * The order matters: index 0 supplies the default format, and the dialog lists the entries in
   * this order.
   */
  static final ResponseMapper[] MAPPERS = {
    new SimpleResponseMapper.Builder().withBody().build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(PROJECT_ID_KEY, projectId);
    settings.addString(USER_ID_KEY, userId);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    // getString returns the given default when the key is absent.
    projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
    userId = settings.getString(USER_ID_KEY, USER_ID_DEFAULT_VALUE);
    // For a missing key, the fallback is the literal "raw_response", not
    // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper resolves it only if a mapper has that
    // identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * The fields are checked in order and the first failure is thrown; a whitespace-only value
   * passes, since only isEmpty is tested.
   */
  void validateSettings() throws InvalidSettingsException {
    if (projectId == null || projectId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Project Id” is required.");
    }
    if (userId == null || userId.isEmpty()) {
      throw new InvalidSettingsException("Value for “User Id” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String projectId() {
    return projectId;
  }

  void projectId(String value) {
    projectId = value;
  }

  String userId() {
    return userId;
  }

  void userId(String value) {
    userId = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  /**
   * Linear search for the first mapper whose identifier equals the stored format. A null or
   * unknown format matches nothing, because equals(null) is false, and orElseThrow then raises
   * NoSuchElementException.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }

}
