/*
 * Holds the four string options for cancelling a vector-store file batch: beta header value,
 * vector store id, batch id and result format. It moves them to and from KNIME settings under
 * fixed keys. validateSettings rejects any null or empty value. getResponseMapper turns the stored
 * format identifier back into one of the MAPPERS entries. The store and batch ids start as null,
 * so a fresh instance fails validation until both are set.
 */
package com.bratavan.nodes.openai.v1.operation.cancelvectorstorefilebatch;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * The settings.
 *
 */
class CancelVectorStoreFileBatchNodeSettings {

    /**
     * Beta header values on offer; the first entry is the default, so reordering the array changes
     * what a fresh instance holds.
     */
    static final String[] OPEN_AI_BETA_VALUES = {
                                "assistants=v2"
                            };
    private static final String OPEN_AI_BETA_KEY = "openAIBeta";
    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

    private static final String VECTOR_STORE_ID_KEY = "vectorStoreId";
    private static final String VECTOR_STORE_ID_DEFAULT_VALUE = null;
    private String vectorStoreId = VECTOR_STORE_ID_DEFAULT_VALUE;

    private static final String BATCH_ID_KEY = "batchId";
    private static final String BATCH_ID_DEFAULT_VALUE = null;
    private String batchId = BATCH_ID_DEFAULT_VALUE;

    /**
     * Only a body mapper is defined here; its identifier is the default result format and is the
     * value getResponseMapper has to match.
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
        settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
        settings.addString(VECTOR_STORE_ID_KEY, vectorStoreId);
        settings.addString(BATCH_ID_KEY, batchId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Absent keys fall back to the field defaults, except the result format, which falls back to
     * the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper
     * afterwards succeeds only if some mapper carries that identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
        vectorStoreId = settings.getString(VECTOR_STORE_ID_KEY, VECTOR_STORE_ID_DEFAULT_VALUE);
        batchId = settings.getString(BATCH_ID_KEY, BATCH_ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Fields are checked in declaration order and the first null or empty one throws, so only one
     * message is reported per call; the beta value is not compared against OPEN_AI_BETA_VALUES.
     */
    void validateSettings() throws InvalidSettingsException {
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (vectorStoreId == null || vectorStoreId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
        }
        if (batchId == null || batchId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Batch Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String openAIBeta() {
        return openAIBeta;
    }

    void openAIBeta(final String openAIBeta) {
        this.openAIBeta = openAIBeta;
    }

    String vectorStoreId() {
        return vectorStoreId;
    }

    void vectorStoreId(final String vectorStoreId) {
        this.vectorStoreId = vectorStoreId;
    }

    String batchId() {
        return batchId;
    }

    void batchId(final String batchId) {
        this.batchId = batchId;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Scans MAPPERS in order for an identifier equal to the stored format; a null or unknown
     * format matches nothing, and orElseThrow then raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
