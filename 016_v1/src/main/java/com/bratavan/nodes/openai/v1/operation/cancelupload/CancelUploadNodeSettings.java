/*
 * Holds the upload id and the result-format identifier for the upload-cancel node and converts
 * them to and from KNIME settings under fixed keys. Dialog and model each use their own instance;
 * getResponseMapper turns the stored identifier back into a mapper.
 */
package com.bratavan.nodes.openai.v1.operation.cancelupload;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CancelUploadNodeSettings {
    private static final String UPLOAD_ID_KEY = "uploadId";
    private static final String UPLOAD_ID_DEFAULT_VALUE = null;


private String uploadId = UPLOAD_ID_DEFAULT_VALUE;

    /**
     * Only one mapper is offered, and its identifier becomes the default result format.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(UPLOAD_ID_KEY, uploadId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings){
        uploadId = settings.getString(UPLOAD_ID_KEY, UPLOAD_ID_DEFAULT_VALUE);
        // A missing upload id loads as null and a missing format loads as raw_response. That
        // format resolves only if some mapper in MAPPERS carries that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Both fields must be non-null and non-empty. The upload id is checked first, so its
        // message wins when both are missing.
        if (uploadId == null || uploadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Upload Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String uploadId() {
        return uploadId;
    }

    void uploadId(String value) {
        uploadId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored format. It throws
     * NoSuchElementException when none matches, including when the format is null.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
