/*
 * Holds the node's seven options with their defaults, reads and writes them under fixed keys in
 * KNIME settings, and resolves the stored result format string to a ResponseMapper. The dialog and
 * the model each keep their own instance. The dialog copies control values in through the setters,
 * and both sides persist them via saveSettingsTo and loadSettingsFrom. Setters store values as
 * given, with no clamping; the bounds below are applied only by the dialog's spinners.
 */
package com.bratavan.nodes.brevo.v3.operation.getlists;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetListsNodeSettings {
    
    private static final String LIMIT_KEY = "limit";
    /**
     * Limit spinner settings: it starts at 10 and the range is 0 to 50.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 10;
    static final Integer LIMIT_MINIMUM_VALUE = 0;
    static final Integer LIMIT_MAXIMUM_VALUE = 50;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the offset spinner unbounded in both directions.
     */
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    /**
     * These are the only sort choices the dialog offers; the model sends the chosen string
     * unchanged.
     */
    static final String[] SORT_VALUES = new String[] {
        "asc",
        "desc"
    };
    private static final String SORT_KEY = "sort";
    private static final String SORT_DEFAULT_VALUE = "desc";
    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";
    private boolean sortEnabled = false;

    /**
     * There is one mapper, built to map the response body; its identifier is the default result
     * format for new settings.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    GetListsNodeSettings() {
        // Do nothing.
    }
    
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key falls back to a default when it is missing, so settings saved without a key still
     * load without error; the enable flags default to off.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        // A missing result format key yields "raw_response", which getResponseMapper must find
        // among the MAPPERS identifiers, or it throws.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked here; limit, offset and sort are accepted as stored.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    int limit() {
        return limit;
    }
    
    void limit(int value) {
        this.limit = value;
    }
    
    boolean limitEnabled() {
        return limitEnabled;
    }
    
    void limitEnabled(boolean value) {
        this.limitEnabled = value;
    }
    
    int offset() {
        return offset;
    }
    
    void offset(int value) {
        this.offset = value;
    }
    
    boolean offsetEnabled() {
        return offsetEnabled;
    }
    
    void offsetEnabled(boolean value) {
        this.offsetEnabled = value;
    }
    
    String sort() {
        return sort;
    }
    
    void sort(String value) {
        this.sort = value;
    }
    
    boolean sortEnabled() {
        return sortEnabled;
    }
    
    void sortEnabled(boolean value) {
        this.sortEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Searches MAPPERS linearly by identifier and returns the first match. If none matches,
     * orElseThrow raises NoSuchElementException, an unchecked exception that reaches the callers
     * in configure, execute and the dialog's load.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
    
}
