/*
 * Holds the node's three settings with their keys and defaults, stores them as strings in KNIME
 * settings, validates them, and resolves the stored result format identifier to a response mapper.
 * The default body is read once from a bundled example resource. Validation checks the body
 * against a bundled JSON schema. The dialog and the model each keep their own instance and copy
 * values through the accessors.
 */
package com.bratavan.nodes.brevo.v3.operation.updatechildaccountstatus;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateChildAccountStatusNodeSettings {

    private static final String CHILD_IDENTIFIER_KEY = "childIdentifier";
    /**
     * With a null default, validation fails until the user enters an identifier.
     */
    private static final String CHILD_IDENTIFIER_DEFAULT_VALUE = null;
    private String childIdentifier = CHILD_IDENTIFIER_DEFAULT_VALUE;
    private static final String BODY_KEY = "body";
    /**
     * Read once when the class loads, from a resource that Utils.readToString locates through this
     * class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateChildAccountStatusNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Shared with the dialog's combo box. There is one mapper, so its identifier is the default
     * format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(CHILD_IDENTIFIER_KEY, childIdentifier);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        childIdentifier = settings.getString(CHILD_IDENTIFIER_KEY, CHILD_IDENTIFIER_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // When the key is absent, the literal "raw_response" is used here, not
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Checks run in order, and the first failure throws. The schema check is reached only once
        // the body is known to be non-empty.
        if (childIdentifier == null || childIdentifier.isEmpty()) {
            throw new InvalidSettingsException("Value for “Child Identifier” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // The schema file name is resolved relative to this class through getClass().
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String childIdentifier() {
        return childIdentifier;
    }

    void childIdentifier(final String value) {
        childIdentifier = value;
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
        String resultFormat = resultFormat();
        // Linear search over MAPPERS by identifier. orElseThrow raises NoSuchElementException when
        // no mapper matches the stored format. The local variable shadows the field with a copy
        // taken through the getter.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
