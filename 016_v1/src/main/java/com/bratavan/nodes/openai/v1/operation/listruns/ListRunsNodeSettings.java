/*
 * Holds every parameter of the list-runs operation, along with its default, settings key,
 * persistence, validation and mapper lookup. The dialog and the model each keep their own
 * instance. The dialog fills its instance through the setters and saves it with saveSettingsTo,
 * while the model restores its instance with loadSettingsFrom and reads it through the getters.
 * Each optional query parameter is a value plus an enabled flag, and every flag starts false, so a
 * new node sends none of them. getResponseMapper turns the stored resultFormat identifier back
 * into one of the MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.listruns;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Operation to returns a list of runs belonging to a thread.
 */
class ListRunsNodeSettings {

    /**
     * The choices offered in the dialog's combo box; the first entry serves as the default.
     */
    static final String[] OPEN_AI_BETA_VALUES = new String[]{
        "assistants=v2"
    };

    private static final String OPEN_AI_BETA_KEY = "openAIBeta";

    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];

    private String openAIBeta;

    private static final String THREAD_ID_KEY = "threadId";

    /**
     * With a null default, validateSettings rejects the node until a thread id is set.
     */
    private static final String THREAD_ID_DEFAULT_VALUE = null;

    private String threadId;

    private static final String LIMIT_KEY = "limit";

    static final Integer LIMIT_DEFAULT_VALUE = 20;

    /**
     * These null bounds go straight to the dialog's SpinnerNumberModel, leaving the limit without
     * a lower or upper bound.
     */
    static final Integer LIMIT_MINIMUM_VALUE = null;

    static final Integer LIMIT_MAXIMUM_VALUE = null;

    /**
     * A primitive int, so the Integer default is unboxed on assignment.
     */
    private int limit;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled;

    /**
     * The allowed values, sent as the "order" query parameter only when orderEnabled is set.
     */
    static final String[] ORDER_VALUES = new String[]{
        "asc",
        "desc"
    };

    private static final String ORDER_KEY = "order";

    private static final String ORDER_DEFAULT_VALUE = "desc";

    private String order;

    private static final String ORDER_ENABLED_KEY = "orderEnabled";

    private boolean orderEnabled;

    private static final String AFTER_KEY = "after";

    private static final String AFTER_DEFAULT_VALUE = null;

    private String after;

    private static final String AFTER_ENABLED_KEY = "afterEnabled";

    private boolean afterEnabled;

    private static final String BEFORE_KEY = "before";

    private static final String BEFORE_DEFAULT_VALUE = null;

    private String before;

    private static final String BEFORE_ENABLED_KEY = "beforeEnabled";

    private boolean beforeEnabled;

    /**
     * The only result format; its identifier is what gets stored under RESULT_FORMAT_KEY, and it
     * is also the default.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat;

    ListRunsNodeSettings() {
        openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;
        threadId = THREAD_ID_DEFAULT_VALUE;
        limit = LIMIT_DEFAULT_VALUE;
        limitEnabled = false;
        order = ORDER_DEFAULT_VALUE;
        orderEnabled = false;
        after = AFTER_DEFAULT_VALUE;
        afterEnabled = false;
        before = BEFORE_DEFAULT_VALUE;
        beforeEnabled = false;
        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }

    /**
     * Writes all eleven values, including those of disabled parameters and null strings such as a
     * thread id that was never set.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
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
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Every read supplies a default, so settings saved without a key, for example without
     * limitEnabled, still load. The resultFormat fallback is the literal "raw_response".
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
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
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Rejects a null or empty value for each of the three required strings, in the order OpenAI
     * Beta, Thread Id, Result Format. The optional parameters and their flags are not checked
     * here.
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
        this.openAIBeta = value;
    }

    String threadId() {
        return threadId;
    }

    void threadId(final String value) {
        this.threadId = value;
    }

    int limit() {
        return limit;
    }

    void limit(final int value) {
        this.limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(final boolean value) {
        this.limitEnabled = value;
    }

    String order() {
        return order;
    }

    void order(final String value) {
        this.order = value;
    }

    boolean orderEnabled() {
        return orderEnabled;
    }

    void orderEnabled(final boolean value) {
        this.orderEnabled = value;
    }

    String after() {
        return after;
    }

    void after(final String value) {
        this.after = value;
    }

    boolean afterEnabled() {
        return afterEnabled;
    }

    void afterEnabled(final boolean value) {
        this.afterEnabled = value;
    }

    String before() {
        return before;
    }

    void before(final String value) {
        this.before = value;
    }

    boolean beforeEnabled() {
        return beforeEnabled;
    }

    void beforeEnabled(final boolean value) {
        this.beforeEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Searches MAPPERS in order for the first identifier equal to the stored one. orElseThrow
     * throws NoSuchElementException when none matches, and that exception reaches configure,
     * execute and the dialog's loadSettingsFrom.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
