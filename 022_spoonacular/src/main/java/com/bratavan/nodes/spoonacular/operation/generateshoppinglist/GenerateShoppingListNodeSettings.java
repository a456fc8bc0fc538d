package com.bratavan.nodes.spoonacular.operation.generateshoppinglist;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings of the corresponding node model and dialog.
 *
 */
class GenerateShoppingListNodeSettings {

    /**
     * Every string parameter defaults to null, so a new node fails validateSettings until it is
     * configured.
     */
    private static final String USERNAME_KEY = "username";
    private static final String USERNAME_DEFAULT_VALUE = null;
    private String username = USERNAME_DEFAULT_VALUE;
    private static final String START_DATE_KEY = "startDate";
    private static final String START_DATE_DEFAULT_VALUE = null;
    private String startDate = START_DATE_DEFAULT_VALUE;
    private static final String END_DATE_KEY = "endDate";
    private static final String END_DATE_DEFAULT_VALUE = null;
    private String endDate = END_DATE_DEFAULT_VALUE;
    private static final String HASH_KEY = "hash";
    private static final String HASH_DEFAULT_VALUE = null;
    private String hash = HASH_DEFAULT_VALUE;
    private static final String BODY_KEY = "body";
    private static final String BODY_DEFAULT_VALUE = null;
    private String body = BODY_DEFAULT_VALUE;
    
    /**
     * There is only one mapper, and index 0 provides the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new SimpleResponseMapper.Builder().withBody().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * Saves current parameters to settings object.
     * @param settings To save settings to.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {

        // Null values are written as null and read back as null.
        settings.addString(USERNAME_KEY, username);
        settings.addString(START_DATE_KEY, startDate);
        settings.addString(END_DATE_KEY, endDate);
        settings.addString(HASH_KEY, hash);
        settings.addString(BODY_KEY, body);
        
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }


    /**
     * Loads parameters from settings object.
     * @param settings To load settings from.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {

        // A missing key falls back to its default, so loading does not throw for absent entries.
        username = settings.getString(USERNAME_KEY, USERNAME_DEFAULT_VALUE);
        startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
        endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
        hash = settings.getString(HASH_KEY, HASH_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    
    /**
     * Validates this settings object.
     * @throws InvalidSettingsException If the validation of the settings failed.
     */
    void validateSettings() throws InvalidSettingsException {

    	// check if settings are available
    	// throw InvalidSettingsException if not
        if (username == null || username.isEmpty()) {
            // Checks run in field order, and the first null or empty value ends validation, so
            // only one message is reported at a time. Body is never checked.
            throw new InvalidSettingsException(
                  "Value for \u201cUsername\u201d is required.");
        }
        if (startDate == null || startDate.isEmpty()) {
            throw new InvalidSettingsException(
                  "Value for \u201cStart Date\u201d is required.");
        }
        if (endDate == null || endDate.isEmpty()) {
            throw new InvalidSettingsException(
                  "Value for \u201cEnd Date\u201d is required.");
        }
        if (hash == null || hash.isEmpty()) {
            throw new InvalidSettingsException(
                  "Value for \u201cHash\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                  "Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * @return Value for parameter <b>username</b>.
     */
    String username() {

        return username;
    }

    /**
     * Sets value for parameter <b>username</b>.
     */
    void username(String value) {

        username = value;
    }

    /**
     * @return Value for parameter <b>startDate</b>.
     */
    String startDate() {

        return startDate;
    }

    /**
     * Sets value for parameter <b>startDate</b>.
     */
    void startDate(String value) {

        startDate = value;
    }

    /**
     * @return Value for parameter <b>endDate</b>.
     */
    String endDate() {

        return endDate;
    }

    /**
     * Sets value for parameter <b>endDate</b>.
     */
    void endDate(String value) {

        endDate = value;
    }

    /**
     * @return Value for parameter <b>hash</b>.
     */
    String hash() {

        return hash;
    }

    /**
     * Sets value for parameter <b>hash</b>.
     */
    void hash(String value) {

        hash = value;
    }

    /**
     * @return Value for parameter <b>body</b>.
     */
    String body() {

        return body;
    }

    /**
     * Sets value for parameter <b>body</b>.
     */
    void body(String value) {

        body = value;
    }

    /**
     * @return Current value for parameter <b>resultFormat</b>.
     */
    String resultFormat() {

        return resultFormat;
    }

    /**
     * Sets current value for parameter <b>resultFormat</b>.
     */
    void resultFormat(final String value) {

        resultFormat = value;
    }

    /**
     * @return Response mapper for the current result format (in {@link #resultFormat()}).
     */
    ResponseMapper getResponseMapper() {

    	String resultFormat = resultFormat();
    	// The mapper is looked up by identifier. If no mapper matches, orElseThrow throws
    	// NoSuchElementException, so the stored result format must be an identifier found in
    	// MAPPERS.
    	return Arrays.stream(MAPPERS)
    		.filter(m -> m.identifier().equals(resultFormat))
    		.findFirst().orElseThrow();
    }


}
