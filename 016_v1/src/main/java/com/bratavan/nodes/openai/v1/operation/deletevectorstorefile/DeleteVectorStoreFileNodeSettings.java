/*
 * Holds the node's four string settings: the OpenAI-Beta value, vector store id, file id and
 * result format identifier. Each one has a persistence key and a default. The dialog and the model
 * each own an instance and move values through saveSettingsTo and loadSettingsFrom.
 * validateSettings requires every value to be non-null and non-empty. getResponseMapper turns the
 * stored identifier back into an entry of MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.deletevectorstorefile;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteVectorStoreFileNodeSettings {

  /**
   * Also the dialog's combo items; the first entry is the default.
   */
  static final String[] OPEN_AI_BETA_VALUES = {"assistants=v2"};

  private static final String OPEN_AI_BETA_KEY = "openAIBeta";
  
  private static final String OPEN_AI_BETA_DEFAULT_VALUE =
      DeleteVectorStoreFileNodeSettings.OPEN_AI_BETA_VALUES[0];

  private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;
  
  private static final String VECTOR_STORE_ID_KEY = "vectorStoreId";
  
  /**
   * A null default means the id is unset until the user enters one, and it fails validateSettings
   * until then.
   */
  private static final String VECTOR_STORE_ID_DEFAULT_VALUE =
      null;

  private String vectorStoreId = VECTOR_STORE_ID_DEFAULT_VALUE;
  
  private static final String FILE_ID_KEY = "fileId";
  
  private static final String FILE_ID_DEFAULT_VALUE =
      null;
  
  private String fileId = FILE_ID_DEFAULT_VALUE;
  
  /**
   * The only mapper, built to include the response body; its identifier is the default result
   * format.
   */
  static final ResponseMapper[] MAPPERS = { //
              new SimpleResponseMapper.Builder()
                          .withBody()
                          .build()
          };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  
  private static final String RESULT_FORMAT_DEFAULT_VALUE =
      MAPPERS[0].identifier();
  
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
  
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
    settings.addString(VECTOR_STORE_ID_KEY, vectorStoreId);
    settings.addString(FILE_ID_KEY, fileId);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
    vectorStoreId = settings.getString(VECTOR_STORE_ID_KEY, VECTOR_STORE_ID_DEFAULT_VALUE);
    fileId = settings.getString(FILE_ID_KEY, FILE_ID_DEFAULT_VALUE);
    // A missing key falls back to "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE. If that
    // string matches no mapper identifier, getResponseMapper throws.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks the fields in declaration order and throws on the first null or empty one, so only one
   * problem is reported per call. Whitespace-only values pass.
   */
  void validateSettings() throws InvalidSettingsException {
    if(openAIBeta == null || openAIBeta.isEmpty()) {
      throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
    }
    if(vectorStoreId == null || vectorStoreId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
    }
    if(fileId == null || fileId.isEmpty()) {
      throw new InvalidSettingsException("Value for “File Id” is required.");
    }
    if(resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
    
  }

  String openAIBeta() {
    return openAIBeta;
  }

  void openAIBeta(final String value) {
    openAIBeta = value;
  }
  
  String vectorStoreId() {
    return vectorStoreId;
  }

  void vectorStoreId(final String value) {
    vectorStoreId = value;
  }
  
  String fileId() {
    return fileId;
  }

  void fileId(final String value) {
    fileId = value;
  }
  
  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    resultFormat = value;
  }

  /**
   * Linear search of MAPPERS by identifier. orElseThrow raises NoSuchElementException when nothing
   * matches, for example when the stored format is unknown.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays.stream(DeleteVectorStoreFileNodeSettings.MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }
  
  
}
