/*
 * Holds the node's four string settings, each stored under its own key, with username, hash and
 * body starting as null. Only username, hash and result format are required by validation. The
 * result format is kept as a mapper identifier and turned back into a mapper object by searching
 * MAPPERS. The dialog and the model each own an instance and exchange values only through
 * saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.spoonacular.operation.addmealplantemplate;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AddMealPlanTemplateNodeSettings {
    // parameter 'username'
    private static final String USERNAME_KEY = "username";
    /**
     * Null defaults mean a freshly created node fails validation until a username and hash are
     * entered.
     */
    private static final String USERNAME_DEFAULT_VALUE = null;
    private String username = USERNAME_DEFAULT_VALUE;
    // parameter 'hash'
    private static final String HASH_KEY = "hash";
    private static final String HASH_DEFAULT_VALUE = null;
    private String hash = HASH_DEFAULT_VALUE;
    // parameter 'body'
    private static final String BODY_KEY = "body";
    private static final String BODY_DEFAULT_VALUE = null;
    private String body = BODY_DEFAULT_VALUE;
    // response mappers
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * A fresh instance selects the first mapper, so getResponseMapper succeeds before any load.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(USERNAME_KEY, username);
        settings.addString(HASH_KEY, hash);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back to the defaults above, except the result format, which falls back
        // to the literal identifier "raw_response".
        username = settings.getString(USERNAME_KEY, USERNAME_DEFAULT_VALUE);
        hash = settings.getString(HASH_KEY, HASH_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Empty strings count as missing, so "" fails exactly like null.
        if (username == null || username.isEmpty()) {
            throw new InvalidSettingsException("Value for “Username” is required.");
        }
        if (hash == null || hash.isEmpty()) {
            throw new InvalidSettingsException("Value for “Hash” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String username() {
        return username;
    }

    void username(final String value) {
        username = value;
    }

    String hash() {
        return hash;
    }

    void hash(final String value) {
        hash = value;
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
     * Returns the first mapper whose identifier equals the stored one; if none matches,
     * orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        // Copied into a local so the lambda captures a fixed value rather than the field.
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
