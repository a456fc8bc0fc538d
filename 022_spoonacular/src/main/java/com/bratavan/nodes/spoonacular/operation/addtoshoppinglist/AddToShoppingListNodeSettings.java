/*
 * Holds the node's four settings (username, hash, JSON request body and result format identifier).
 * It saves and loads them under fixed string keys, validates them, and looks up the ResponseMapper
 * chosen by the result format. The dialog and the model each keep their own instance and exchange
 * values only through saveSettingsTo and loadSettingsFrom, so the keys here are the contract
 * between them. validateSettings checks the fields in declaration order and stops at the first
 * failure.
 */
package com.bratavan.nodes.spoonacular.operation.addtoshoppinglist;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;
import com.bratavan.nodes.spoonacular.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AddToShoppingListNodeSettings {

    // Username

    private static final String USERNAME_KEY = "username";

    /**
     * With a null default, a new node starts with no username, and validateSettings rejects it
     * until a value is entered.
     */
    private static final String USERNAME_DEFAULT_VALUE = null;

    private String username = USERNAME_DEFAULT_VALUE;

    // Hash

    private static final String HASH_KEY = "hash";

    private static final String HASH_DEFAULT_VALUE = null;

    private String hash = HASH_DEFAULT_VALUE;

    // Body

    private static final String BODY_KEY = "body";

    /**
     * Read once, when the class is initialized, from a resource next to this class; it serves as
     * both the initial body and the fallback when the key is missing.
     */
    private static final String BODY_DEFAULT_VALUE =
        Utils.readToString("body_example.json", AddToShoppingListNodeSettings.class);

    /**
     * The resource name is handed to Utils.validateJsonBySchema together with this class.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    // Result Format

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
          new SimpleResponseMapper.Builder()
              .withBody()
              .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default result format is the identifier of the first and only mapper in MAPPERS.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * All four values are written under their keys, including any that are null.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(AddToShoppingListNodeSettings.USERNAME_KEY, username);
        settings.addString(AddToShoppingListNodeSettings.HASH_KEY, hash);
        settings.addString(AddToShoppingListNodeSettings.BODY_KEY, body);
        settings.addString(AddToShoppingListNodeSettings.RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each missing key falls back on its own. For the result format the fallback is the literal
     * "raw_response", and getResponseMapper resolves it only if some mapper in MAPPERS has that
     * identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        username = settings.getString(AddToShoppingListNodeSettings.USERNAME_KEY, USERNAME_DEFAULT_VALUE);
        hash = settings.getString(AddToShoppingListNodeSettings.HASH_KEY, HASH_DEFAULT_VALUE);
        body = settings.getString(AddToShoppingListNodeSettings.BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(AddToShoppingListNodeSettings.RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * An empty string counts as missing. For example, a body of "{}" passes the non-empty check
     * and then goes on to schema validation.
     */
    void validateSettings() throws InvalidSettingsException {

        if (username == null || username.isEmpty()) {
            throw new InvalidSettingsException("Value for “Username” is required.");
        }

        if (hash == null || hash.isEmpty()) {
            throw new InvalidSettingsException("Value for “Hash” is required.");
        }

        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }

        // The schema check runs only once the body is known to be non-null and non-empty, and it
        // receives the raw string.
        if (!Utils.validateJsonBySchema(body, AddToShoppingListNodeSettings.BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String username() {
        return username;
    }

    void username(final String v) {
        username = v;
    }

    String hash() {
        return hash;
    }

    void hash(final String v) {
        hash = v;
    }

    String body() {
        return body;
    }

    void body(final String v) {
        body = v;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String v) {
        resultFormat = v;
    }

    /**
     * Searches MAPPERS in order by identifier. orElseThrow with no argument throws
     * NoSuchElementException when nothing matches, and that error reaches whichever of configure,
     * execute or the dialog's load made the call.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
