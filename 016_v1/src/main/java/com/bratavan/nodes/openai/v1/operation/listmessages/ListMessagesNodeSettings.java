/*
 * Holds the list-messages configuration used by both the dialog and the model, plus the choice
 * lists and defaults the dialog shows. Each setting has a key: saveSettingsTo writes it under that
 * key, and loadSettingsFrom reads it back, falling back to a default when the key is absent.
 * Limit, order, after, before and run id each pair a value with a separate enabled flag that
 * decides whether it is sent. validateSettings checks only the three required values, and
 * getResponseMapper turns the stored result-format identifier back into one of the MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.listmessages;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListMessagesNodeSettings {

    /**
     * A single allowed value, which is also the default and the only choice in the dialog's combo
     * box.
     */
    static final String[] OPEN_AI_BETA_VALUES = new String[] {"assistants=v2"};

    private static final String OPEN_AI_BETA_KEY = "openAIBeta";

    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];

    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

    private static final String THREAD_ID_KEY = "threadId";

    /**
     * The null default means a fresh node has no thread id, so validateSettings fails until one is
     * set.
     */
    private static final String THREAD_ID_DEFAULT_VALUE = null;

    private String threadId = THREAD_ID_DEFAULT_VALUE;

    private static final String LIMIT_KEY = "limit";

    /**
     * Used both as the spinner's start value and as the fallback when no limit is stored. The null
     * minimum and maximum below are handed to the spinner as its bounds.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 20;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;

    /**
     * Kept as a plain int. The value is kept even while limitEnabled is false and is only sent
     * once the flag is set.
     */
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    /**
     * All enabled flags default to false, so a fresh node sends no optional query parameters.
     */
    private boolean limitEnabled = false;

    /*
     * Order results in ascending or descending order.
     */
    static final String[] ORDER_VALUES = new String[] {"asc", "desc"};

    private static final String ORDER_KEY = "order";

    private static final String ORDER_DEFAULT_VALUE = "desc";

    private String order = ORDER_DEFAULT_VALUE;

    private static final String ORDER_ENABLED_KEY = "orderEnabled";

    private boolean orderEnabled = false;

    private static final String AFTER_KEY = "after";

    private static final String AFTER_DEFAULT_VALUE = null;

    private String after = AFTER_DEFAULT_VALUE;

    private static final String AFTER_ENABLED_KEY = "afterEnabled";

    private boolean afterEnabled = false;

    private static final String BEFORE_KEY = "before";

    private static final String BEFORE_DEFAULT_VALUE = null;

    private String before = BEFORE_DEFAULT_VALUE;

    private static final String BEFORE_ENABLED_KEY = "beforeEnabled";

    private boolean beforeEnabled = false;

    private static final String RUN_ID_KEY = "runId";

    private static final String RUN_ID_DEFAULT_VALUE = null;

    private String runId = RUN_ID_DEFAULT_VALUE;

    private static final String RUN_ID_ENABLED_KEY = "runIdEnabled";

    private boolean runIdEnabled = false;

    /**
     * Only one mapper is defined, so the result-format choice has a single option, and its
     * identifier is the default.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
                .withBody()
                .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including values whose enabled flag is off, so a disabled entry keeps
     * its text across save and load.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
        settings.addString(THREAD_ID_KEY, threadId);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(ORDER_KEY, order);
        settings.addBoolean(ORDER_ENABLED_KEY, orderEnabled);
        settings.addString(AFTER_KEY, after);
        settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
        settings.addString(BEFORE_KEY, before);
        settings.addBoolean(BEFORE_ENABLED_KEY, beforeEnabled);
        settings.addString(RUN_ID_KEY, runId);
        settings.addBoolean(RUN_ID_ENABLED_KEY, runIdEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each get call returns the given default when its key is missing, so settings saved without a
     * key load with that default.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
        threadId = settings.getString(THREAD_ID_KEY, THREAD_ID_DEFAULT_VALUE);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);
        orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);
        after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
        afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
        before = settings.getString(BEFORE_KEY, BEFORE_DEFAULT_VALUE);
        beforeEnabled = settings.getBoolean(BEFORE_ENABLED_KEY, false);
        runId = settings.getString(RUN_ID_KEY, RUN_ID_DEFAULT_VALUE);
        runIdEnabled = settings.getBoolean(RUN_ID_ENABLED_KEY, false);
        // A missing result format falls back to the literal identifier "raw_response".
        // getResponseMapper resolves it only if a mapper in MAPPERS carries that identifier;
        // otherwise it throws.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only that the beta header, thread id and result format are non-null and non-empty, in
     * that order, so the first missing one is reported. Optional values, the limit, and whether
     * the result format names a real mapper are not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
        }
        if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Thread Id” is required.");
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

    String threadId() {
        return threadId;
    }

    void threadId(final String value) {
        threadId = value;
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

    String runId() {
        return runId;
    }

    void runId(final String value) {
        runId = value;
    }

    boolean runIdEnabled() {
        return runIdEnabled;
    }

    void runIdEnabled(final boolean value) {
        runIdEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS linearly by identifier. findFirst takes the first match if identifiers
     * repeat, and orElseThrow raises NoSuchElementException when none matches; that exception
     * propagates out of configure, execute and the dialog's load.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
