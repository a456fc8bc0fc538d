/*
 * Holds the node's two settings, the JSON request body and the identifier of the response mapper.
 * It supplies defaults, persists both values under fixed keys, validates them, and resolves the
 * identifier to a mapper object. The dialog and the model each keep their own instance and
 * exchange values through NodeSettings.
 */
package com.bratavan.nodes.brevo.v3.operation.createlist;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateListNodeSettings {

    private static final String BODY_KEY = "body";
    /**
     * The default body is read from a resource located next to this class when the class is
     * initialised.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateListNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;


    /**
     * MAPPERS has a single entry, so the dialog offers one choice and index 0 supplies the default
     * format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, this.body);

        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

        // A missing key yields the literal "raw_response" rather than the default identifier;
        // getResponseMapper resolves it only if some mapper carries that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked, for null or empty; the body is accepted as it is, even
     * when empty.
     */
    void validateSettings() throws InvalidSettingsException {

        if ((this.resultFormat != null) && !this.resultFormat.isEmpty()) {
            //No problem
        } else {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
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
        final var resultFormat = this.resultFormat();

        // Returns the first mapper whose identifier equals the stored format. When nothing
        // matches, orElseThrow throws NoSuchElementException, and a null format also ends there,
        // since equals(null) is false.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
