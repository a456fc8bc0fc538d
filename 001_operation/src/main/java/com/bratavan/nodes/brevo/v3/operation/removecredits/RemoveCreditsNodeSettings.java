/*
 * Holds the node's three settings: child identifier, JSON body and result-format identifier. It
 * provides their defaults, saves and loads them under fixed keys, validates them, and looks up the
 * mapper for the chosen format. The dialog and the model each keep their own instance and exchange
 * values through KNIME settings.
 */
package com.bratavan.nodes.brevo.v3.operation.removecredits;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RemoveCreditsNodeSettings {

    private static final String CHILD_IDENTIFIER_KEY = "childIdentifier";

    /**
     * With a null default, a freshly created node fails validation until an identifier is entered.
     */
    private static final String CHILD_IDENTIFIER_DEFAULT_VALUE = null;

    private String childIdentifier = CHILD_IDENTIFIER_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";

    /**
     * Read once when the class loads, from the body_example.json resource next to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", RemoveCreditsNodeSettings.class);

    /**
     * Schema resource that validateSettings checks the body against.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * A single mapper is offered; the dialog lists this array, and its first entry supplies the
     * default format.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(CHILD_IDENTIFIER_KEY, childIdentifier);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        childIdentifier = settings.getString(CHILD_IDENTIFIER_KEY, CHILD_IDENTIFIER_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing key yields the literal "raw_response". getResponseMapper succeeds later only
        // if a mapper carries that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Checks run in order and the first failure throws. An empty string counts as missing,
        // just like null.
        if (childIdentifier == null || childIdentifier.isEmpty()) {
            throw new InvalidSettingsException("Value for “Child Identifier” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // The schema check runs only after the body is known to be non-empty.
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

    void childIdentifier(String value) {
        childIdentifier = value;
    }

    String body() {
        return body;
    }

    void body(String value) {
        body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS linearly for the first identifier equal to resultFormat. orElseThrow throws
     * NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
