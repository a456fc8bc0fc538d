/*
 * Holds the node's configuration: the query, the result count with its on/off switch, and the
 * identifier of the response mapper. It saves and loads these under fixed keys, using defaults
 * when a key is missing, checks the fields that are required, and resolves the stored identifier
 * to a mapper. The dialog and the model each keep their own instance and exchange values only
 * through NodeSettings.
 */
package com.bratavan.nodes.spoonacular.operation.autocompleteproductsearch;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AutocompleteProductSearchNodeSettings {

    private static final String QUERY_KEY = "query";
    /**
     * A null default means a new node fails validation until a query is entered.
     */
    private static final String QUERY_DEFAULT_VALUE = null;
    private String query = QUERY_DEFAULT_VALUE;

    private static final String NUMBER_KEY = "number";
    /**
     * Also used as the dialog spinner's initial value, minimum and maximum, so the stored count
     * normally stays between 1 and 25.
     */
    static final Integer NUMBER_DEFAULT_VALUE = 1;
    static final Integer NUMBER_MINIMUM_VALUE = 1;
    static final Integer NUMBER_MAXIMUM_VALUE = 25;
    private int number = NUMBER_DEFAULT_VALUE;
    private static final String NUMBER_ENABLED_KEY = "numberEnabled";
    /**
     * Off by default, so the request leaves the count out unless the user enables it.
     */
    private boolean numberEnabled = false;

    /**
     * The one mapper builds its table from the response body; its identifier is the default result
     * format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(QUERY_KEY, query);
        settings.addInt(NUMBER_KEY, this.number);
        settings.addBoolean(NUMBER_ENABLED_KEY, this.numberEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // Each key read with a default, so settings missing a key still load without throwing.
        query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
        number = settings.getInt(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
        numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
        // A missing resultFormat key falls back to the literal "raw_response", not to
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the query and the result format are checked; the number and its switch have no
        // check here.
        if ((query == null) || query.isEmpty()) {
            throw new InvalidSettingsException("Value for “Query” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String query() {
        return query;
    }

    void query(String value) {
        this.query = value;
    }

    int number() {
        return number;
    }

    void number(int value) {
        this.number = value;
    }

    boolean numberEnabled() {
        return numberEnabled;
    }

    void numberEnabled(boolean value) {
        this.numberEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Picks the first mapper whose identifier equals the stored string; if none matches,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
