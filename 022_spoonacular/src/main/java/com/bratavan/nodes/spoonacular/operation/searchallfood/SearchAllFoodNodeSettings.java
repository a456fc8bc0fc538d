/*
 * Holds the food search parameters and their persistence: each field has a key and a default, and
 * the spinner values also have a range that the dialog reads. saveSettingsTo and loadSettingsFrom
 * move all six values to and from framework settings, and loadSettingsFrom falls back to defaults
 * for missing keys. validateSettings requires only a non-empty query and result format. The result
 * format is stored as an identifier and mapped back to one of the MAPPERS by getResponseMapper.
 */
package com.bratavan.nodes.spoonacular.operation.searchallfood;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchAllFoodNodeSettings {

    private static final String QUERY_KEY = "query";
    /**
     * Null default: a fresh node has no query and fails validation until one is entered.
     */
    private static final String QUERY_DEFAULT_VALUE = null;
    private String query = QUERY_DEFAULT_VALUE;

    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = Integer.valueOf(0);
    static final Integer OFFSET_MINIMUM_VALUE = Integer.valueOf(0);
    /**
     * Ranges take effect only through the dialog's spinners; loadSettingsFrom does not clamp
     * stored values.
     */
    static final Integer OFFSET_MAXIMUM_VALUE = Integer.valueOf(900);
    private int offset = OFFSET_DEFAULT_VALUE.intValue();

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    /**
     * Off by default, together with numberEnabled, so a fresh node sends neither offset nor
     * number.
     */
    private boolean offsetEnabled = false;

    private static final String NUMBER_KEY = "number";
    static final Integer NUMBER_DEFAULT_VALUE = Integer.valueOf(10);
    static final Integer NUMBER_MINIMUM_VALUE = Integer.valueOf(1);
    static final Integer NUMBER_MAXIMUM_VALUE = Integer.valueOf(100);
    private int number = NUMBER_DEFAULT_VALUE.intValue();

    private static final String NUMBER_ENABLED_KEY = "numberEnabled";
    private boolean numberEnabled = false;

    /**
     * Single mapper, built with the body option; its identifier is the default result format and
     * the dialog's only choice.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                .withBody()
            .build(),
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(QUERY_KEY, query);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addInt(NUMBER_KEY, number);
        settings.addBoolean(NUMBER_ENABLED_KEY, numberEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // Each read falls back to a default when its key is absent, so settings that lack a key
        // still load.
        query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        number = settings.getInt(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
        numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Offset and number need no check: they are primitives with no empty state.
        if (query == null || query.isEmpty()) {
            throw new InvalidSettingsException("Value for “Query” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String query() { return query; }
    void query(String value) { query = value; }

    int offset() { return offset; }
    void offset(int value) { offset = value; }

    boolean offsetEnabled() { return offsetEnabled; }
    void offsetEnabled(boolean value) { offsetEnabled = value; }

    int number() { return number; }
    void number(int value) { number = value; }

    boolean numberEnabled() { return numberEnabled; }
    void numberEnabled(boolean value) { numberEnabled = value; }

    String resultFormat() { return resultFormat; }
    void resultFormat(String value) { resultFormat = value; }

    /**
     * Linear search over MAPPERS by identifier. If nothing matches, orElseThrow raises
     * NoSuchElementException, which would surface in configure, execute or the dialog's
     * loadSettingsFrom, all of which call this.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
