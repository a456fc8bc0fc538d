/*
 * Holds the child identifier, the JSON request body and the result format, all stored as strings
 * under fixed keys. Each key falls back to its own default when it is missing on load.
 * validateSettings checks that each value is present and that the body conforms to a JSON schema
 * resource. The result format is stored as a mapper identifier that getResponseMapper resolves
 * against MAPPERS, the same array the dialog lists.
 */
package com.bratavan.nodes.brevo.v3.operation.addcredits;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AddCreditsNodeSettings {

    private static final String CHILD_IDENTIFIER_KEY = "childIdentifier";

    /**
     * With a null default, a freshly created node fails validation until a child identifier is
     * entered.
     */
    private static final String CHILD_IDENTIFIER_DEFAULT_VALUE = null;

    private String childIdentifier = CHILD_IDENTIFIER_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";

    /**
     * Read once, when the class loads, from a resource located relative to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", AddCreditsNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * Holds exactly one mapper, so the default result format and the only choice in the dialog are
     * the same entry.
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
        settings.addString(CHILD_IDENTIFIER_KEY, this.childIdentifier);
        settings.addString(BODY_KEY, this.body);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.childIdentifier = settings.getString(CHILD_IDENTIFIER_KEY, CHILD_IDENTIFIER_DEFAULT_VALUE);

        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

        // A missing result format key falls back to the literal raw_response, not to
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then succeeds only if some mapper has
        // that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in order and the first failure is thrown, so the schema check runs only on a
     * non-empty body.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.childIdentifier == null || this.childIdentifier.isEmpty()) {
            throw new InvalidSettingsException("Value for “Child Identifier” is required.");
        }
        if (this.body == null || this.body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }

        if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if ((this.resultFormat == null) || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String childIdentifier() {
        return this.childIdentifier;
    }

    void childIdentifier(final String value) {
        this.childIdentifier = value;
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

    /**
     * Linear search for the first mapper whose identifier equals the stored value; if none
     * matches, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
