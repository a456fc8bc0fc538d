/*
 * Holds the batch-cancel node's two settings, the batch id and a result-format identifier, and
 * persists them under the keys batchId and resultFormat. The dialog and the model each own an
 * instance and both call loadSettingsFrom and saveSettingsTo. getResponseMapper turns the stored
 * identifier back into an entry of MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.cancelbatch;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CancelBatchNodeSettings {
    private static final String BATCH_ID_KEY = "batchId";

    private static final String BATCH_ID_DEFAULT_VALUE = null;

    private String batchId = BATCH_ID_DEFAULT_VALUE;

    /**
     * Only one mapper is offered. The dialog's combo box and getResponseMapper both draw from this
     * array, and its first entry sets the default identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BATCH_ID_KEY, batchId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // When a key is missing, the id falls back to null and the format falls back to the fixed
        // identifier raw_response, not to RESULT_FORMAT_DEFAULT_VALUE.
        batchId = settings.getString(BATCH_ID_KEY, BATCH_ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Null and empty strings are rejected; a string of spaces passes.
        if (batchId == null || batchId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cBatch Id\u201d is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    String batchId() {
        return batchId;
    }

    void batchId(final String value) {
        this.batchId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Picks the first mapper whose identifier equals the stored string exactly. If none
        // matches, orElseThrow raises NoSuchElementException, which reaches configure, execute and
        // the dialog's load.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst().orElseThrow();
    }
}
