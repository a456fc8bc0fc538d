/*
 * Holds the two settings of the batch order node, the JSON request body and the result format
 * identifier, and the list of response mappers to choose from. Dialog and model each keep their
 * own instance and exchange values only through NodeSettings under the "body" and "resultFormat"
 * keys. The result format identifier is resolved to a mapper on demand.
 */
package com.bratavan.nodes.brevo.v3.operation.createbatchorder;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateBatchOrderNodeSettings {

    private static final String BODY_KEY = "body";
    /**
     * The default body is read once, when the class loads, from the body_example.json resource
     * resolved against this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateBatchOrderNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Holds a single simple mapper. Its order matters, since the first entry supplies the default
     * format.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, this.body);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys do not throw: the body falls back to the bundled example, and the format
        // falls back to the literal "raw_response".
        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the format is checked; an empty or non-JSON body passes validation.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
    }

    String body() {
        return this.body;
    }

    void body(final String value) {
        this.body = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        // Finds the first mapper whose identifier equals the stored format; orElseThrow raises
        // NoSuchElementException when none matches.
        final String resultFormat = this.resultFormat();
        return Arrays.stream(CreateBatchOrderNodeSettings.MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
