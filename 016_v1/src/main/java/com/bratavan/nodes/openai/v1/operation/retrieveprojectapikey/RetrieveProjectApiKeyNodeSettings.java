/*
 * Holds the node's three string settings: project id, key id and result-format identifier. It
 * writes them to and reads them from KNIME settings under fixed keys. The dialog and the model
 * each keep their own instance and exchange values only through stored settings. getResponseMapper
 * turns the stored identifier into one of the MAPPERS, and validateSettings rejects any null or
 * empty value before use.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveprojectapikey;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveProjectApiKeyNodeSettings {

  private static final String PROJECT_ID_KEY = "projectId";
  private static final String PROJECT_ID_DEFAULT_VALUE = null;
  private String projectId = PROJECT_ID_DEFAULT_VALUE;

  private static final String KEY_ID_KEY = "keyId";
  private static final String KEY_ID_DEFAULT_VALUE = null;
  private String keyId = KEY_ID_DEFAULT_VALUE;

  /**
   * Only one mapper is defined, so the dialog's format list has a single entry. Its identifier is
   * also the default format.
   */
  static final ResponseMapper[] MAPPERS = {
      new SimpleResponseMapper.Builder().withBody().build()
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(final NodeSettingsWO settings) {
    
    settings.addString(PROJECT_ID_KEY, projectId);
    
    settings.addString(KEY_ID_KEY, keyId);
    
    settings.addString(RESULT_FORMAT_KEY, resultFormat);

  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    
    // A missing key yields null for each id, which validateSettings later rejects.
    projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
    
    keyId = settings.getString(KEY_ID_KEY, KEY_ID_DEFAULT_VALUE);
    
    // "raw_response" is used when no result format is stored
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    
  }

  /**
   * Fields are checked in order and only the first failure is reported. Null and "" are both
   * rejected.
   */
  void validateSettings() throws InvalidSettingsException {
    
    if (projectId == null || projectId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Project Id” is required.");
    }
    
    if (keyId == null || keyId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Key Id” is required.");
    }
    
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  
  String projectId() {
    return projectId;
  }
  void projectId(final String value) {
    projectId = value;
  }
  
  String keyId() {
    return keyId;
  }
  void keyId(final String value) {
    keyId = value;
  }
  
  String resultFormat() {
    return resultFormat;
  }
  void resultFormat(final String value) {
    resultFormat = value;
  }
  

  /**
   * Finds the first mapper whose identifier equals the stored format. If none matches, including
   * when the format is null, orElseThrow raises NoSuchElementException.
   */
  ResponseMapper getResponseMapper() {
    var identifier = resultFormat();
    return Arrays.stream(MAPPERS)
      .filter(mapper -> mapper.identifier().equals(identifier))
      .findFirst()
      .orElseThrow();
  }

}
