/*
 * Holds the JSON request body and the result format for the POST to "/contacts/import", saving and
 * loading them under "body" and "resultFormat" and resolving the format to an entry of MAPPERS.
 * The default body is read once, when the class initializes, from the resource body_example.json
 * located next to this class.
 */
package com.bratavan.nodes.brevo.v3.operation.importcontacts;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ImportContactsNodeSettings {

    private static final String BODY_KEY = "body";

    /**
     * Read when the class initializes; every new instance, and every load where the "body" key is
     * missing, gets this same text.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            ImportContactsNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * A single mapper built with no options, so its identifier is both the default and the only
     * value getResponseMapper can return.
     */
    static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder() //
            .build() //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

        // The fallback is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE; resolution
        // succeeds only if MAPPERS[0] has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only the result format; the body may be empty or hold any text.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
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

    /**
     * Returns the first mapper whose identifier equals the stored format; no match, including a
     * null format, throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
}
