/*
 * Holds the node's four string settings (username, hash, JSON body and result format identifier)
 * with their stored keys and defaults, and moves them to and from KNIME settings objects.
 * validateSettings checks them in a fixed order. getResponseMapper turns the stored identifier
 * back into one of the MAPPERS entries. The dialog and the model each keep their own instance.
 */
package com.bratavan.nodes.spoonacular.operation.addtomealplan;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;
import com.bratavan.nodes.spoonacular.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the "AddToMealPlan" node settings.
 * 
 *
 */
class AddToMealPlanNodeSettings {

    private static final String USERNAME_KEY = "username";
    /**
     * A null default leaves username unset until configured, and validateSettings rejects it.
     */
    private static final String USERNAME_DEFAULT_VALUE = null;
    private String username = USERNAME_DEFAULT_VALUE;
	
    private static final String HASH_KEY = "hash";
    private static final String HASH_DEFAULT_VALUE = null;
    private String hash = HASH_DEFAULT_VALUE;
	
    private static final String BODY_KEY = "body";
    /**
     * The default body is the text Utils.readToString returns for body_example.json and this
     * class, computed once at class initialization.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", AddToMealPlanNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Only one mapper exists, built with the response body included. Its identifier is the default
     * result format, and the dialog offers exactly these entries.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().withBody().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current settings into given {@link NodeSettingsWO} object.
     * 
     * @param settings the object to write settings into
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(USERNAME_KEY, username);
        settings.addString(HASH_KEY, hash);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Load settings from given {@link NodeSettingsRO} object.
     * Missing settings fall back to their default values.
     *
     * @param settings the object to load settings from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        username = settings.getString(USERNAME_KEY, USERNAME_DEFAULT_VALUE);
        hash = settings.getString(HASH_KEY, HASH_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing result format key yields the identifier raw_response, which getResponseMapper
        // resolves only if a mapper in MAPPERS carries that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates the current settings.
     * 
     * @throws InvalidSettingsException thrown when the current settings can not be used by the node
     */
    void validateSettings() throws InvalidSettingsException {
        // Checks run in order and the first failure is thrown, so with both username and hash
        // empty only the username message appears.
        if (username == null || username.isEmpty()) {
            throw new InvalidSettingsException("Value for “Username” is required.");
        }
        if (hash == null || hash.isEmpty()) {
            throw new InvalidSettingsException("Value for “Hash” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Schema validation comes after the null and empty check, so Utils.validateJsonBySchema
        // always receives a non-empty body, checked against body_schema.json.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String username() {
        return username;
    }

    void username(String value) {
        username = value;
    }

    String hash() {
        return hash;
    }

    void hash(String value) {
        hash = value;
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

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // The first mapper whose identifier equals the stored value wins. When none matches,
        // orElseThrow throws NoSuchElementException, and configure and the dialog's load do not
        // catch it.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
