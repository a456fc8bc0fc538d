/*
 * Holds the node's two settings, the raw JSON request body and the identifier of the response
 * mapper, with load, save and validation. The dialog and the model each create their own instance
 * and exchange values only through the "body" and "resultFormat" keys. The body defaults to a
 * bundled example. getResponseMapper turns the stored identifier back into one of the MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.updatebatchcontacts;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;
import java.util.Optional;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * 
 * Settings for "UpdateBatchContacts" node.
 *
 */
class UpdateBatchContactsNodeSettings {

    private static final String BODY_KEY = "body";
    /**
     * Read once when the class loads, from a resource found relative to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateBatchContactsNodeSettings.class);
    @SuppressWarnings("unused")
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body;

    /**
     * Only one mapper is defined. Both the dialog's combo box and the lookup use this array, and
     * the lookup takes the first identifier match, so identifiers must be unique.
     */
    static final ResponseMapper[] MAPPERS = { 
            new SimpleResponseMapper.Builder()
            .build(), 
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat;

    UpdateBatchContactsNodeSettings() {
        
        body = BODY_DEFAULT_VALUE;

        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString("body", body);
        settings.addString("resultFormat", resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        body = settings.getString("body", BODY_DEFAULT_VALUE);
        // Missing keys fall back: body to the example resource, resultFormat to the literal
        // "raw_response".
        resultFormat = settings.getString("resultFormat", "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
            // Only the result format is required; an empty body passes.
            if (resultFormat == null || resultFormat.isEmpty()) {
                throw new InvalidSettingsException("Value for “Result Format” is required.");
            }
    }

    String body() {
        return body;
    }

    void body(final String value) {
        body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Matches on identifier with equals; for example a stored value equal to
        // MAPPERS[0].identifier() resolves to that mapper.
        final Optional<ResponseMapper> mapper = Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst();
        // Throws NoSuchElementException when no mapper has the stored identifier, in configure,
        // execute or the dialog's load.
        return mapper.orElseThrow();
    }
}
