/*
 * Holds the node's five settings, writes and reads them under fixed keys, and maps the stored
 * result-format identifier to one of the MAPPERS. Query and number are optional, each paired with
 * an enable flag, while the result format is required.
 */
package com.bratavan.nodes.spoonacular.operation.autocompleterecipesearch;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AutocompleteRecipeSearchNodeSettings {

    // query (optional)

    private static final String QUERY_KEY = "query";
    /**
     * The null default means a query that was never set is saved as a null string.
     */
    private static final String QUERY_DEFAULT_VALUE = null;
    private String query = QUERY_DEFAULT_VALUE;

    private static final String QUERY_ENABLED_KEY = "queryEnabled";
    private boolean queryEnabled = false;

    // number (optional)

    private static final String NUMBER_KEY = "number";
    /**
     * The default, minimum and maximum also define the range of the dialog's spinner.
     */
    static final Integer NUMBER_DEFAULT_VALUE = 10;
    static final Integer NUMBER_MINIMUM_VALUE = 1;
    static final Integer NUMBER_MAXIMUM_VALUE = 100;
    private int number = NUMBER_DEFAULT_VALUE;

    private static final String NUMBER_ENABLED_KEY = "numberEnabled";
    private boolean numberEnabled = false;

    // result format

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier of the first and only mapper in MAPPERS.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    // saving, loading, and validation

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(QUERY_KEY, query);
        settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
        settings.addInt(NUMBER_KEY, number);
        settings.addBoolean(NUMBER_ENABLED_KEY, numberEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys fall back to defaults, so loading does not throw. The result format falls back
     * to the literal "raw_response".
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
        queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
        number = settings.getInt(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
        numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; query and number are accepted in any state.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // getters and setters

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
     * Linear search for the mapper whose identifier equals the stored format; orElseThrow throws
     * NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }

}
