/*
 * Holds the vector-store deletion node's three string settings: the OpenAI-Beta header value, the
 * vector store id and the result-format identifier. It reads and writes them under fixed keys in
 * KNIME settings. The dialog and the model each own an instance, fill it through the setters or
 * loadSettingsFrom, and call validateSettings before relying on it. The static OPEN_AI_BETA_VALUES
 * and MAPPERS arrays supply both the dialog's choices and the defaults. getResponseMapper turns
 * the stored identifier back into a mapper object.
 */
package com.bratavan.nodes.openai.v1.operation.deletevectorstore;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteVectorStoreNodeSettings {

    // region OpenAI-Beta

    static final String[] OPEN_AI_BETA_VALUES = new String[] { "assistants=v2" };

    /**
     * The keys name entries in the stored settings. Changing one means previously saved workflows
     * no longer find the value and fall back to the default.
     */
    private static final String OPEN_AI_BETA_KEY = "openAIBeta";

    /**
     * The default header value is the first and only entry of OPEN_AI_BETA_VALUES.
     */
    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];

    private String openAIBeta;

    // endregion

    // region vector_store_id

    private static final String VECTOR_STORE_ID_KEY = "vectorStoreId";

    /**
     * A null default leaves a new node invalid until a vector store id is entered.
     */
    private static final String VECTOR_STORE_ID_DEFAULT_VALUE = null;

    private String vectorStoreId;

    // endregion

    // region result format

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default format is the identifier of the single mapper in MAPPERS.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat;

    // endregion

    DeleteVectorStoreNodeSettings() {
        // region OpenAI-Beta

        openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

        // endregion

        // region vector_store_id

        vectorStoreId = VECTOR_STORE_ID_DEFAULT_VALUE;

        // endregion

        // region result format

        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

        // endregion
    }

    void saveSettingsTo(final NodeSettingsWO settings) {
        // region OpenAI-Beta

        settings.addString(OPEN_AI_BETA_KEY, openAIBeta);

        // endregion

        // region vector_store_id

        settings.addString(VECTOR_STORE_ID_KEY, vectorStoreId);

        // endregion

        // region result format

        settings.addString(RESULT_FORMAT_KEY, resultFormat);

        // endregion
    }

    /**
     * Each missing key yields the given default. For the result format that fallback is the
     * literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // region OpenAI-Beta

        openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);

        // endregion

        // region vector_store_id

        vectorStoreId = settings.getString(VECTOR_STORE_ID_KEY, VECTOR_STORE_ID_DEFAULT_VALUE);

        // endregion

        // region result format

        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");

        // endregion
    }

    /**
     * Fields are checked in the order beta value, vector store id, result format; the first null
     * or empty one decides the message.
     */
    void validateSettings() throws InvalidSettingsException {
        // region OpenAI-Beta

        if (openAIBeta == null || openAIBeta.isEmpty())
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");

        // endregion

        //region vector_store_id

        if (vectorStoreId == null || vectorStoreId.isEmpty())
            throw new InvalidSettingsException("Value for “Vector Store Id” is required.");

        // endregion

        // region result format

        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");

        // endregion
    }

    // region Getters & Setters

    String openAIBeta() {
        return openAIBeta;
    }

    void openAIBeta(String value) {
        openAIBeta = value;
    }

    String vectorStoreId() {
        return vectorStoreId;
    }

    void vectorStoreId(String value) {
        vectorStoreId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored one; with no match,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    // endregion

}
