/*
 * Holds the node's three string options (child identifier, JSON body and result format) and
 * converts them to and from KNIME settings under fixed keys. The dialog and the model each keep
 * their own instance. saveSettingsTo and loadSettingsFrom move the values, validateSettings checks
 * them, and getResponseMapper resolves the stored format identifier to one of the MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.dissociateipfromchild;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings holder.
 *
 */
class DissociateIpFromChildNodeSettings {

    private static final String CHILD_IDENTIFIER_KEY = "childIdentifier";
    /**
     * A null default leaves the identifier unset, so validateSettings rejects a fresh instance
     * until a value is given.
     */
    private static final String CHILD_IDENTIFIER_DEFAULT_VALUE = null;
    private String childIdentifier = CHILD_IDENTIFIER_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    /**
     * The default body is read once, when the class loads, from the body_example.json resource
     * next to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", DissociateIpFromChildNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    static final ResponseMapper[] MAPPERS;

    static {
        // MAPPERS holds a single SimpleResponseMapper, so the default result format is that
        // mapper's identifier.
        MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder().build()
        };
    }

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    DissociateIpFromChildNodeSettings() {
    }

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(CHILD_IDENTIFIER_KEY, childIdentifier);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        childIdentifier = settings.getString(CHILD_IDENTIFIER_KEY, CHILD_IDENTIFIER_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing result-format key falls back to the literal raw_response rather than to
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in this order and stop at the first failure: identifier present, body present,
     * body valid against body_schema.json, result format present; an empty string fails just as
     * null does.
     */
    void validateSettings() throws InvalidSettingsException {
        if (childIdentifier == null || childIdentifier.isEmpty()) {
            throw new InvalidSettingsException("Value for “Child Identifier” is required.");
        }

        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }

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

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored format; orElseThrow throws
        // NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
