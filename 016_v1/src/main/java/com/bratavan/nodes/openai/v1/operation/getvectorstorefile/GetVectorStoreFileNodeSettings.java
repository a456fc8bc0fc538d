/*
 * Keeps the four values the node needs, stores them as strings under fixed keys, and checks that
 * none is null or empty. The dialog and the model each hold their own instance, fill it through
 * the setters or loadSettingsFrom, and call validateSettings before use. Result Format is stored
 * as a mapper identifier and resolved back to a mapper object from MAPPERS on demand.
 */
package com.bratavan.nodes.openai.v1.operation.getvectorstorefile;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the GetVectorStoreFile node.
 * <p>
 * Returns a vector store file.
 * </p>
 *
 */
class GetVectorStoreFileNodeSettings {
    
    /**
     * The only values offered for the beta header; the dialog lists exactly these, and the default
     * is the first.
     */
    static final String[] OPEN_AI_BETA_VALUES = new String[] {"assistants=v2"};

    private static final String OPEN_AI_BETA_KEY = "openAIBeta";
    
    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
    
    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;
    
    private static final String VECTOR_STORE_ID_KEY = "vectorStoreId";
    
    /**
     * Both id defaults are null, so a fresh node fails validateSettings until both ids are
     * entered.
     */
    private static final String VECTOR_STORE_ID_DEFAULT_VALUE = null;
    
    private String vectorStoreId = VECTOR_STORE_ID_DEFAULT_VALUE;
    
    private static final String FILE_ID_KEY = "fileId";
    
    private static final String FILE_ID_DEFAULT_VALUE = null;
    
    private String fileId = FILE_ID_DEFAULT_VALUE;
    
    /**
     * The only mapper choice. Settings store just its identifier, not the object.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        // OpenAI Beta:
        settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
        // Vector Store Id:
        settings.addString(VECTOR_STORE_ID_KEY, vectorStoreId);
        // File Id:
        settings.addString(FILE_ID_KEY, fileId);
        // Result Format:
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each getString call returns the default given in that call when the key is absent, so
     * settings lacking a key still load.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // OpenAI Beta:
        openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
        // Vector Store Id:
        vectorStoreId = settings.getString(VECTOR_STORE_ID_KEY, VECTOR_STORE_ID_DEFAULT_VALUE);
        // File Id:
        fileId = settings.getString(FILE_ID_KEY, FILE_ID_DEFAULT_VALUE);
        // Result Format:
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in field order and the first null or empty value throws, so only one missing
     * field is reported at a time.
     */
    void validateSettings() throws InvalidSettingsException {
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (vectorStoreId == null || vectorStoreId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
        }
        if (fileId == null || fileId.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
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
     * Searches MAPPERS linearly for the stored identifier. An identifier that matches no mapper
     * makes orElseThrow throw NoSuchElementException, which reaches the dialog's load, configure
     * and execute alike.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
    
}
