/*
 * Holds the upload id, the JSON request body and the result format for completing an upload, and
 * moves them to and from KNIME settings under fixed keys. The body default is read once, when the
 * class loads, from a bundled example resource. Validation checks that each value is present and
 * also checks the body against a bundled JSON schema. getResponseMapper maps the stored format
 * identifier back to one of MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.completeupload;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * The settings.
 *
 */
class CompleteUploadNodeSettings {

    private static final String UPLOAD_ID_KEY = "uploadId";
    private static final String UPLOAD_ID_DEFAULT_VALUE = null;
    private String uploadId = UPLOAD_ID_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    /**
     * Read once, at class initialisation, with Utils.readToString from a resource located relative
     * to this class; every new instance, and every load without a body key, uses this text.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CompleteUploadNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Only a body mapper is defined; its identifier is the default format and the only value
     * getResponseMapper can match.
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
        settings.addString(UPLOAD_ID_KEY, uploadId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        uploadId = settings.getString(UPLOAD_ID_KEY, UPLOAD_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // An absent format key falls back to the literal "raw_response", not
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in the order id, body presence, body schema, then format. Body presence is
     * checked first, so schema validation never receives a null or empty body. The schema file is
     * resolved relative to getClass().
     */
    void validateSettings() throws InvalidSettingsException {
        if (uploadId == null || uploadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Upload Id” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (! Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String uploadId() {
        return uploadId;
    }

    void uploadId(final String uploadId) {
        this.uploadId = uploadId;
    }

    String body() {
        return body;
    }

    void body(final String body) {
        this.body = body;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * A linear scan for an equal identifier; a null or unknown format makes orElseThrow raise
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
