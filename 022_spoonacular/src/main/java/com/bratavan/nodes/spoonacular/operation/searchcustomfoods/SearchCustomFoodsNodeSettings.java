/*
 * Holds the node's parameters, each with a settings key, a default and a getter/setter pair; the
 * dialog and the model each use their own instance. saveSettingsTo and loadSettingsFrom write and
 * read all nine values under fixed keys, and missing keys fall back to defaults. validateSettings
 * checks only username, hash and result format, and getResponseMapper turns the stored identifier
 * back into one of MAPPERS. The setters do no range checks, so the offset and number bounds are
 * enforced only by the dialog's spinners.
 */
package com.bratavan.nodes.spoonacular.operation.searchcustomfoods;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchCustomFoodsNodeSettings {

    private static final String QUERY_KEY = "query";
    /**
     * Null default, so the text fields start blank. For the required strings, validateSettings
     * treats null and empty the same.
     */
    private static final String QUERY_DEFAULT_VALUE = null;
    private String query = QUERY_DEFAULT_VALUE;

    private static final String QUERY_ENABLED_KEY = "queryEnabled";
    /**
     * Every enabled flag defaults to false, so a fresh node sends only username and hash.
     */
    private boolean queryEnabled = false;

    private static final String USERNAME_KEY = "username";
    private static final String USERNAME_DEFAULT_VALUE = null;
    private String username = USERNAME_DEFAULT_VALUE;

    private static final String HASH_KEY = "hash";
    private static final String HASH_DEFAULT_VALUE = null;
    private String hash = HASH_DEFAULT_VALUE;

    private static final String OFFSET_KEY = "offset";
    /**
     * Boxed so the dialog can pass these straight to SpinnerNumberModel's Number constructor; the
     * int field unboxes the default.
     */
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    static final Integer OFFSET_MINIMUM_VALUE = 0;
    static final Integer OFFSET_MAXIMUM_VALUE = 900;
    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    private static final String NUMBER_KEY = "number";
    static final Integer NUMBER_DEFAULT_VALUE = 10;
    static final Integer NUMBER_MINIMUM_VALUE = 1;
    static final Integer NUMBER_MAXIMUM_VALUE = 100;
    private int number = NUMBER_DEFAULT_VALUE;

    private static final String NUMBER_ENABLED_KEY = "numberEnabled";
    private boolean numberEnabled = false;

    /**
     * The single available mapper. Its identifier is the default result format, and the dialog's
     * combo box lists exactly this array.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new SimpleResponseMapper.Builder().
            withBody().
            build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Strings are written as they are, null included.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(QUERY_KEY, query);
        settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
        settings.addString(USERNAME_KEY, username);
        settings.addString(HASH_KEY, hash);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addInt(NUMBER_KEY, number);
        settings.addBoolean(NUMBER_ENABLED_KEY, numberEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read passes a fallback, so a missing key yields a default instead of an exception.
     * Values are taken as stored, with no range or emptiness check.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
        queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
        username = settings.getString(USERNAME_KEY, USERNAME_DEFAULT_VALUE);
        hash = settings.getString(HASH_KEY, HASH_DEFAULT_VALUE);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        number = settings.getInt(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
        numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in order and stop at the first problem, so the message names only the first
     * missing field. Query, offset and number are not checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if ((username == null) || (username.isEmpty())) {
            throw new InvalidSettingsException("Value for “Username” is required.");
        }
        if ((hash == null) || (hash.isEmpty())) {
            throw new InvalidSettingsException("Value for “Hash” is required.");
        }
        if ((resultFormat == null) || (resultFormat.isEmpty())) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String query() {
        return query;
    }

    void query(final String value) {
        query = value;
    }

    boolean queryEnabled() {
        return queryEnabled;
    }

    void queryEnabled(final boolean value) {
        queryEnabled = value;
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

    int offset() {
        return offset;
    }

    void offset(final int value) {
        offset = value;
    }

    boolean offsetEnabled() {
        return offsetEnabled;
    }

    void offsetEnabled(final boolean value) {
        offsetEnabled = value;
    }

    int number() {
        return number;
    }

    void number(final int value) {
        number = value;
    }

    boolean numberEnabled() {
        return numberEnabled;
    }

    void numberEnabled(final boolean value) {
        numberEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS by identifier. If none matches, orElseThrow throws NoSuchElementException,
     * which configure, execute and the dialog's load do not catch.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter((m) -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
