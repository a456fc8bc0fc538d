/*
 * Holds the node's parameters for listing vector stores, each with a settings key and a default,
 * plus an enable flag for the optional query values. The dialog and the model each own an
 * instance. Values come in through loadSettingsFrom or the setters, are checked by
 * validateSettings and are written by saveSettingsTo. The static value arrays and limit bounds
 * also feed the dialog's combos and spinner, and getResponseMapper turns the stored result-format
 * string back into one of the MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.listvectorstores;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListVectorStoresNodeSettings {

    /**
     * These are the choices for the OpenAI-Beta header; the single entry is also the default.
     */
    static final String[] OPEN_AI_BETA_VALUES = { //
        "assistants=v2" //
    };
    private static final String OPEN_AI_BETA_KEY = "openAIBeta";
    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

    private static final String LIMIT_KEY = "limit";
    /**
     * The default page size of 20 is shown in the spinner and sent only when limitEnabled is true.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 20;
    /**
     * Null bounds leave the dialog spinner unbounded, and limit is not range-checked anywhere in
     * this class.
     */
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    /**
     * Optional values start disabled, so freshly created settings send none of limit, order, after
     * or before.
     */
    private boolean limitEnabled = false;

    static final String[] ORDER_VALUES = { //
        "asc", //
        "desc" //
    };
    private static final String ORDER_KEY = "order";
    /**
     * The default order desc is used only when orderEnabled is true.
     */
    private static final String ORDER_DEFAULT_VALUE = "desc";
    private String order = ORDER_DEFAULT_VALUE;
    private static final String ORDER_ENABLED_KEY = "orderEnabled";
    private boolean orderEnabled = false;

    private static final String AFTER_KEY = "after";
    private static final String AFTER_DEFAULT_VALUE = null;
    /**
     * after and before have no default value, so they stay null until they are loaded or set.
     */
    private String after = AFTER_DEFAULT_VALUE;
    private static final String AFTER_ENABLED_KEY = "afterEnabled";
    private boolean afterEnabled = false;

    private static final String BEFORE_KEY = "before";
    private static final String BEFORE_DEFAULT_VALUE = null;
    private String before = BEFORE_DEFAULT_VALUE;
    private static final String BEFORE_ENABLED_KEY = "beforeEnabled";
    private boolean beforeEnabled = false;

    /**
     * A single mapper that keeps the response body; its identifier is what resultFormat stores.
     */
    static final ResponseMapper[] MAPPERS = { //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default comes from the first mapper, so freshly created settings resolve in
     * getResponseMapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every value is written, including disabled ones, so unticking a box keeps its value for
     * later.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(ORDER_KEY, order);
        settings.addBoolean(ORDER_ENABLED_KEY, orderEnabled);
        settings.addString(AFTER_KEY, after);
        settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
        settings.addString(BEFORE_KEY, before);
        settings.addBoolean(BEFORE_ENABLED_KEY, beforeEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);
        orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);
        after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
        afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
        before = settings.getString(BEFORE_KEY, BEFORE_DEFAULT_VALUE);
        beforeEnabled = settings.getBoolean(BEFORE_ENABLED_KEY, false);
        // When the key is absent, the fallback is the literal raw_response rather than
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper resolves it only if some mapper has that
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the two values sent on every request must be non-empty; limit, order, after and before
     * are not checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String openAIBeta() {
        return openAIBeta;
    }

    void openAIBeta(final String value) {
        openAIBeta = value;
    }

    int limit() {
        return limit;
    }

    void limit(final int value) {
        limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(final boolean value) {
        limitEnabled = value;
    }

    String order() {
        return order;
    }

    void order(final String value) {
        order = value;
    }

    boolean orderEnabled() {
        return orderEnabled;
    }

    void orderEnabled(final boolean value) {
        orderEnabled = value;
    }

    String after() {
        return after;
    }

    void after(final String value) {
        after = value;
    }

    boolean afterEnabled() {
        return afterEnabled;
    }

    void afterEnabled(final boolean value) {
        afterEnabled = value;
    }

    String before() {
        return before;
    }

    void before(final String value) {
        before = value;
    }

    boolean beforeEnabled() {
        return beforeEnabled;
    }

    void beforeEnabled(final boolean value) {
        beforeEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order for the first identifier equal to resultFormat; if none matches,
     * orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var responseType = resultFormat();
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(responseType)) //
            .findFirst() //
            .orElseThrow();
    }

}
