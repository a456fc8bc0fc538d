/*
 * Holds the node's two settings, the JSON request body and the result format identifier, and maps
 * them to and from NodeSettings under the keys body and resultFormat. The result format selects a
 * ResponseMapper from MAPPERS, which both the dialog's combo box and the model use.
 */
package com.bratavan.nodes.brevo.v3.operation.createupdatebatchcategory;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the CreateUpdateBatchCategory node. Create or Update categories in a single call
 *
 */
class CreateUpdateBatchCategoryNodeSettings {

    private static final String BODY_KEY = "body";
    /**
     * Read from body_example.json beside this class when the class loads; new instances and
     * settings missing the body key start with this text.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", CreateUpdateBatchCategoryNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Holds a single mapper, built to return the response body; its identifier is the default
     * result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody()
            .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(BODY_KEY, this.body);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing resultFormat key falls back to the literal raw_response, which
        // getResponseMapper must then find among the identifiers in MAPPERS.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; an empty body passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String body() {
        return this.body;
    }

    void body(String value) {
        this.body = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored value. With no match,
        // orElseThrow raises NoSuchElementException, which reaches both configure and the dialog's
        // load.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier()
                .equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
