/*
 * Holds the node's five string settings, maps each to a NodeSettings key for saving and loading,
 * and checks the required ones. The dialog and the model each own a separate instance and exchange
 * values only through saved NodeSettings. The result format is stored as a mapper identifier and
 * resolved against MAPPERS whenever a mapper is needed.
 */
package com.bratavan.nodes.spoonacular.operation.clearmealplanday;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings of ClearMealPlanDay. This class is shared by
 * {@link ClearMealPlanDayNodeModel}, {@link ClearMealPlanDayNodeDialog} 
 */
class ClearMealPlanDayNodeSettings {

    private static final String USERNAME_KEY = "username";

    /**
     * Null defaults mean a fresh instance fails validateSettings until Username, Date and Hash are
     * set.
     */
    private static final String USERNAME_DEFAULT_VALUE = null;

    private String username = USERNAME_DEFAULT_VALUE;

    private static final String DATE_KEY = "date";

    private static final String DATE_DEFAULT_VALUE = null;

    private String date = DATE_DEFAULT_VALUE;

    private static final String HASH_KEY = "hash";

    private static final String HASH_DEFAULT_VALUE = null;

    private String hash = HASH_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";

    private static final String BODY_DEFAULT_VALUE = null;

    private String body = BODY_DEFAULT_VALUE;

    /**
     * A single mapper that returns the response body; it is both the default and the only choice
     * offered in the dialog.
     */
    static final ResponseMapper[] MAPPERS = {
		new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default is the first mapper's identifier, so getResponseMapper resolves it on a fresh
     * instance.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every field is written, including nulls and the body, so a later load restores exactly these
     * values.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addString(USERNAME_KEY, username);

        settings.addString(DATE_KEY, date);

        settings.addString(HASH_KEY, hash);

        settings.addString(BODY_KEY, body);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        // getString with a default returns that default when the key is absent, so older settings
        // load without error.
        username = settings.getString(USERNAME_KEY, USERNAME_DEFAULT_VALUE);

        date = settings.getString(DATE_KEY, DATE_DEFAULT_VALUE);

        hash = settings.getString(HASH_KEY, HASH_DEFAULT_VALUE);

        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

        // When the key is absent, the fallback is the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then succeeds only if a mapper has that
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Fields are checked in order and only the first failure is reported; an empty string counts
     * as missing. The body is not checked.
     */
    void validateSettings() throws InvalidSettingsException {

        if (username == null || username.isEmpty()) {
            throw new InvalidSettingsException("Value for “Username” is required.");
        }
        if (date == null || date.isEmpty()) {
            throw new InvalidSettingsException("Value for “Date” is required.");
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

        this.username = value;
    }

    String date() {

        return date;
    }

    void date(final String value) {

        this.date = value;
    }

    String hash() {

        return hash;
    }

    void hash(final String value) {

        this.hash = value;
    }

    String body() {

        return body;
    }

    void body(final String value) {

        this.body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Scans MAPPERS for the first identifier equal to the stored result format, and throws
        // NoSuchElementException when none matches. The model's configure and execute and the
        // dialog's load all call it.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
