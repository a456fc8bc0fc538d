/*
 * Holds the fine-tuning-job cancel node's settings, a job id and a result-format identifier,
 * stored under the keys fineTuningJobId and resultFormat. Separate instances in the dialog and the
 * model are filled by loadSettingsFrom and written by saveSettingsTo. getResponseMapper resolves
 * the stored identifier to an entry of MAPPERS, which both configure and execute use.
 */
package com.bratavan.nodes.openai.v1.operation.cancelfinetuningjob;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CancelFineTuningJobNodeSettings {
    private static final String FINE_TUNING_JOB_ID_KEY = "fineTuningJobId";

    private static final String FINE_TUNING_JOB_ID_DEFAULT_VALUE = null;

    private String fineTuningJobId = FINE_TUNING_JOB_ID_DEFAULT_VALUE;

    /**
     * A single mapper is offered. The dialog's combo box and getResponseMapper both read this
     * array, and its first entry supplies the default identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FINE_TUNING_JOB_ID_KEY, fineTuningJobId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // When a key is absent, the job id falls back to null and the format to the literal
        // raw_response, not to RESULT_FORMAT_DEFAULT_VALUE.
        fineTuningJobId = settings.getString(FINE_TUNING_JOB_ID_KEY, FINE_TUNING_JOB_ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Rejects null and empty strings only; whitespace-only ids pass.
        if (fineTuningJobId == null || fineTuningJobId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cFine Tuning Job Id\u201d is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    String fineTuningJobId() {
        return fineTuningJobId;
    }

    void fineTuningJobId(final String value) {
        this.fineTuningJobId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored string exactly. An unmatched
        // identifier makes orElseThrow raise NoSuchElementException, which surfaces in configure,
        // execute and the dialog's load.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst().orElseThrow();
    }
}
