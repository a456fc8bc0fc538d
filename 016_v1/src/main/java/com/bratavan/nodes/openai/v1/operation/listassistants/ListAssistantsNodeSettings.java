/*
 * Holds the user's choices for the list-assistants request and saves and loads them under fixed
 * keys. Each optional query parameter (limit, order, after, before) pairs a value with an enabled
 * flag, and the node model sends only the enabled ones. saveSettingsTo and loadSettingsFrom use
 * the same keys, and loading falls back to a default for any key that is missing. validateSettings
 * requires only the beta value and the result format. getResponseMapper resolves the result-format
 * identifier to an entry of MAPPERS, which the model uses for both the output spec and the table.
 */
package com.bratavan.nodes.openai.v1.operation.listassistants;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAssistantsNodeSettings {

    // beta
    static final String[] OPEN_AI_BETA_VALUES = {"assistants=v2"};
    private static final String OPEN_AI_BETA_KEY = "openAIBeta";
    /**
     * The default is the first allowed beta value.
     */
    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

    // limit
    private static final String LIMIT_KEY = "limit";
    /**
     * This value is stored and saved even when the limit flag is off; it reaches the request only
     * when the flag is on.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 20;
    /**
     * Both bounds are null, and nothing in this class checks the limit against a range.
     */
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    /**
     * All enabled flags start false, so a fresh node sends no optional query parameters.
     */
    private boolean limitEnabled = false;

    // order
    static final String[] ORDER_VALUES = {"asc", "desc"};
    private static final String ORDER_KEY = "order";
    /**
     * The default order desc is one of ORDER_VALUES.
     */
    private static final String ORDER_DEFAULT_VALUE = "desc";
    private String order = ORDER_DEFAULT_VALUE;
    private static final String ORDER_ENABLED_KEY = "orderEnabled";
    private boolean orderEnabled = false;

    // after
    private static final String AFTER_KEY = "after";
    /**
     * after and before have no default and stay null until they are set or loaded.
     */
    private static final String AFTER_DEFAULT_VALUE = null;
    private String after = AFTER_DEFAULT_VALUE;
    private static final String AFTER_ENABLED_KEY = "afterEnabled";
    private boolean afterEnabled = false;

    // before
    private static final String BEFORE_KEY = "before";
    private static final String BEFORE_DEFAULT_VALUE = null;
    private String before = BEFORE_DEFAULT_VALUE;
    private static final String BEFORE_ENABLED_KEY = "beforeEnabled";
    private boolean beforeEnabled = false;

    // result format
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder() //
                .withBody() //
                .build(), //
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * MAPPERS has a single entry, so the default format is that mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * All ten values are written, including after and before while they are still null.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(OPEN_AI_BETA_KEY, this.openAIBeta);
        settings.addInt(LIMIT_KEY, this.limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, this.limitEnabled);
        settings.addString(ORDER_KEY, this.order);
        settings.addBoolean(ORDER_ENABLED_KEY, this.orderEnabled);
        settings.addString(AFTER_KEY, this.after);
        settings.addBoolean(AFTER_ENABLED_KEY, this.afterEnabled);
        settings.addString(BEFORE_KEY, this.before);
        settings.addBoolean(BEFORE_ENABLED_KEY, this.beforeEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Every key is read with a fallback, so settings saved without a key still load. A missing
     * result format falls back to the literal raw_response, not to RESULT_FORMAT_DEFAULT_VALUE.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        this.openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
        this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        this.order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);
        this.orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);
        this.after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
        this.afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
        this.before = settings.getString(BEFORE_KEY, BEFORE_DEFAULT_VALUE);
        this.beforeEnabled = settings.getBoolean(BEFORE_ENABLED_KEY, false);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Limit, order, after and before are not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.openAIBeta == null || this.openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // open AI beta
    String openAIBeta() {
        return this.openAIBeta;
    }

    /**
     * None of these setters validates its argument; the model reads the new values at the next
     * configure or execute.
     */
    void openAIBeta(String openAIBeta) {
        this.openAIBeta = openAIBeta;
    }

    // limit
    int limit() {
        return this.limit;
    }

    void limit(int limit) {
        this.limit = limit;
    }

    boolean limitEnabled() {
        return this.limitEnabled;
    }

    void limitEnabled(boolean enabled) {
        this.limitEnabled = enabled;
    }

    // order
    String order() {
        return this.order;
    }

    void order(String order) {
        this.order = order;
    }

    boolean orderEnabled() {
        return this.orderEnabled;
    }

    void orderEnabled(boolean enabled) {
        this.orderEnabled = enabled;
    }

    // after
    String after() {
        return this.after;
    }

    void after(String after) {
        this.after = after;
    }

    boolean afterEnabled() {
        return this.afterEnabled;
    }

    void afterEnabled(boolean enabled) {
        this.afterEnabled = enabled;
    }

    // before
    String before() {
        return this.before;
    }

    void before(String before) {
        this.before = before;
    }

    boolean beforeEnabled() {
        return this.beforeEnabled;
    }

    void beforeEnabled(boolean enabled) {
        this.beforeEnabled = enabled;
    }

    // result format
    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String format) {
        this.resultFormat = format;
    }

    /**
     * Searches MAPPERS linearly for an exact identifier match. If nothing matches, orElseThrow
     * throws NoSuchElementException, and configure and execute both hit it.
     */
    ResponseMapper getResponseMapper() {
        final String identifier = this.resultFormat();
        return Arrays.stream(MAPPERS)//
                .filter(mapper -> mapper.identifier().equals(identifier))//
                .findFirst()//
                .orElseThrow();
    }

}
