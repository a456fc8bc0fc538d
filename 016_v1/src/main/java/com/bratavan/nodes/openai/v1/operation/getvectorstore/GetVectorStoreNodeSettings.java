/*
 * Holds the node's three string settings with their keys and defaults, and is used by both the
 * dialog and the model. Values are written and read through the NodeSettings API and checked by
 * validateSettings. getResponseMapper turns resultFormat into a ResponseMapper by looking up its
 * identifier in MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.getvectorstore;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetVectorStoreNodeSettings {

    /**
     * The only allowed header value. The dialog lists these choices, and the first one is the
     * default.
     */
    static final String[] OPEN_AI_BETA_VALUES = new String[] {"assistants=v2"};

    private static final String OPEN_AI_BETA_KEY = "openAIBeta";
    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

    private static final String VECTOR_STORE_ID_KEY = "vectorStoreId";
    /**
     * There is no default id, so validateSettings fails until one is entered.
     */
    private static final String VECTOR_STORE_ID_DEFAULT_VALUE = null;
    private String vectorStoreId = VECTOR_STORE_ID_DEFAULT_VALUE;

    /**
     * Only one mapper is offered. resultFormat stores a mapper's identifier, and the first entry
     * supplies the default.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
         new SimpleResponseMapper.Builder() //
             .withBody() //
             .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
        settings.addString(VECTOR_STORE_ID_KEY, vectorStoreId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each missing key falls back to a default instead of throwing, so partial settings still
     * load. A missing resultFormat becomes raw_response.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
        vectorStoreId = settings.getString(VECTOR_STORE_ID_KEY, VECTOR_STORE_ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() //
            throws InvalidSettingsException {
        // Checks run in field order and the first failure is thrown. An empty string counts as
        // missing.
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (vectorStoreId == null || vectorStoreId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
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
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }
    /**
     * Linear search by identifier in which findFirst takes the first match. The no-argument
     * orElseThrow throws NoSuchElementException when nothing matches.
     */
    ResponseMapper getResponseMapper(){
        final String identifier = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(e -> e.identifier().equals(identifier)) //
                .findFirst() //
                .orElseThrow();
    }
}
