/*
 * Holds the node's four string settings with their defaults and moves them to and from KNIME
 * NodeSettings under fixed keys. OPEN_AI_BETA_VALUES and MAPPERS also serve as the dialog's combo
 * box choices, and the first entry of each is the default. The result format is kept as a mapper
 * identifier and resolved to a ResponseMapper object on each getResponseMapper call.
 * validateSettings is called by the dialog before saving and by the model in configure.
 */
package com.bratavan.nodes.openai.v1.operation.getvectorstorefilebatch;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Stores/loads settings for the node.
 *
 */
class GetVectorStoreFileBatchNodeSettings {
   /**
    * A single allowed value; it is also the default and is sent as the OpenAI-Beta request header.
    */
   static final String[] OPEN_AI_BETA_VALUES = {
      "assistants=v2"
   };
   private static final String OPEN_AI_BETA_KEY = "openAIBeta";
   private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
   private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

   private static final String VECTOR_STORE_ID_KEY = "vectorStoreId";
   /**
    * Both ids default to null, so a fresh settings object fails validateSettings until they are
    * set.
    */
   private static final String VECTOR_STORE_ID_DEFAULT_VALUE = null;
   private String vectorStoreId = VECTOR_STORE_ID_DEFAULT_VALUE;

   private static final String BATCH_ID_KEY = "batchId";
   private static final String BATCH_ID_DEFAULT_VALUE = null;
   private String batchId = BATCH_ID_DEFAULT_VALUE;

   /**
    * One mapper, built with the response body included; its identifier is the default result
    * format.
    */
   static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder().withBody().build()
       };
   private static final String RESULT_FORMAT_KEY = "resultFormat";
   private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
   private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


   /**
    * The keys written here must match those read in loadSettingsFrom, or saved values fall back to
    * defaults on load.
    */
   void saveSettingsTo(final NodeSettingsWO settings) {
      // Add settings to `settings` object
    settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
    settings.addString(VECTOR_STORE_ID_KEY, vectorStoreId);
    settings.addString(BATCH_ID_KEY, batchId);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);

  }

   void loadSettingsFrom(final NodeSettingsRO settings) {
      // Load settings from `settings` object (with default values)
    openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
    vectorStoreId = settings.getString(VECTOR_STORE_ID_KEY, VECTOR_STORE_ID_DEFAULT_VALUE);
    batchId = settings.getString(BATCH_ID_KEY, BATCH_ID_DEFAULT_VALUE);
    // Unlike the other keys, the fallback here is the literal "raw_response" rather than the
    // declared default; getResponseMapper resolves it only if a mapper in MAPPERS has that
    // identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

   /**
    * Checks run in order and throw at the first gap, so with both ids empty only the Vector Store
    * Id message is reported.
    */
   void validateSettings() throws InvalidSettingsException {     // Every setting is required
      if ((openAIBeta == null) || openAIBeta.isEmpty()) {
         throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
      }

      if ((vectorStoreId == null) || vectorStoreId.isEmpty()) {
         throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
      }

      if ((batchId == null) || batchId.isEmpty()) {
         throw new InvalidSettingsException("Value for “Batch Id” is required.");
      }

        // Only emptiness is checked here; whether the identifier matches a mapper is found out
        // only in getResponseMapper.
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

   }

    String openAIBeta() {
        return openAIBeta;
    }

    void openAIBeta(String value) {
        this.openAIBeta = value;
    }
    String vectorStoreId() {
        return vectorStoreId;
    }

    void vectorStoreId(String value) {
        this.vectorStoreId = value;
    }
    String batchId() {
        return batchId;
    }

    void batchId(String value) {
        this.batchId = value;
    }
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Linear search of MAPPERS by identifier equality; the no-argument orElseThrow throws
     * NoSuchElementException when nothing matches. The local variable shadows the field of the
     * same name.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

}
