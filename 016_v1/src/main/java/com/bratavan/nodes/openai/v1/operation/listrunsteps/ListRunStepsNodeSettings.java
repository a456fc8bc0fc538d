/*
 * Holds the options of the node that lists the steps of a run: a fixed beta value, the thread and
 * run ids, and optional paging and filter values that each have their own on/off flag.
 * saveSettingsTo and loadSettingsFrom write and read every field under its own key, and loading
 * falls back to the defaults when a key is absent. validateSettings checks only the four required
 * strings. getResponseMapper turns the stored result format identifier back into one of the
 * MAPPERS entries.
 */
package com.bratavan.nodes.openai.v1.operation.listrunsteps;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListRunStepsNodeSettings {

    /**
     * Allowed values for the beta option; the first entry is also the default, so reordering this
     * array changes what a new node starts with.
     */
    @SuppressWarnings("SpellCheckingInspection")
    static final String[] OPEN_AI_BETA_VALUES = {
            "assistants=v2",
    };
    private static final String OPEN_AI_BETA_KEY = "openAIBeta";
    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
    /**
     * Starts at the only allowed value and is required by validateSettings, so clearing it makes
     * validation fail.
     */
    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

    private static final String THREAD_ID_KEY = "threadId";
    /**
     * A null default means a new node has no thread id and fails validation until one is set; the
     * run id below works the same way.
     */
    private static final String THREAD_ID_DEFAULT_VALUE = null;
    private String threadId = THREAD_ID_DEFAULT_VALUE;

    private static final String RUN_ID_KEY = "runId";
    private static final String RUN_ID_DEFAULT_VALUE = null;
    private String runId = RUN_ID_DEFAULT_VALUE;

    private static final String LIMIT_KEY = "limit";
    static final Integer LIMIT_DEFAULT_VALUE = 20;
    /**
     * Null bounds leave the limit unbounded when they are handed to a number model, and this class
     * does no range check on the limit either.
     */
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    /**
     * Each optional value has a companion flag. The value is saved and restored even when its flag
     * is off, so turning the flag back on brings back the last value.
     */
    private boolean limitEnabled = false;

    /**
     * Sort order choices; the default "desc" is set separately below rather than read from this
     * array.
     */
    static final String[] ORDER_VALUES = {
            "asc",
            "desc",
    };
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

    @SuppressWarnings("SpellCheckingInspection")
    static final String[] INCLUDE_VALUES = {
            "step_details.tool_calls[*].file_search.results[*].content",
    };
    private static final String INCLUDE_KEY = "include";
    /**
     * One-element array holding the only include path, used both as the starting value and as the
     * load fallback.
     */
    private static final String[] INCLUDE_DEFAULT_VALUE = {INCLUDE_VALUES[0]};
    private String[] include = INCLUDE_DEFAULT_VALUE;
    private static final String INCLUDE_ENABLED_KEY = "includeEnabled";
    private boolean includeEnabled = false;

    /**
     * Ways of turning the HTTP response into a table; the stored resultFormat must equal one of
     * their identifiers for getResponseMapper to succeed.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build(),
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier of the first mapper, the one built with withBody.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, disabled ones included, so a later load restores exactly what was set;
     * the keys must stay in step with loadSettingsFrom.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
        settings.addString(THREAD_ID_KEY, threadId);
        settings.addString(RUN_ID_KEY, runId);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(ORDER_KEY, order);
        settings.addBoolean(ORDER_ENABLED_KEY, orderEnabled);
        settings.addString(AFTER_KEY, after);
        settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
        settings.addString(BEFORE_KEY, before);
        settings.addBoolean(BEFORE_ENABLED_KEY, beforeEnabled);
        settings.addStringArray(INCLUDE_KEY, include);
        settings.addBoolean(INCLUDE_ENABLED_KEY, includeEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Reads each key with a fallback, so settings saved before a key existed still load; the limit
     * fallback is unboxed from the Integer constant.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
        threadId = settings.getString(THREAD_ID_KEY, THREAD_ID_DEFAULT_VALUE);
        runId = settings.getString(RUN_ID_KEY, RUN_ID_DEFAULT_VALUE);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);
        orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);
        after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
        afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
        before = settings.getString(BEFORE_KEY, BEFORE_DEFAULT_VALUE);
        beforeEnabled = settings.getBoolean(BEFORE_ENABLED_KEY, false);
        include = settings.getStringArray(INCLUDE_KEY, INCLUDE_DEFAULT_VALUE);
        includeEnabled = settings.getBoolean(INCLUDE_ENABLED_KEY, false);
        // A missing key falls back to the literal "raw_response" rather than to
        // RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper then finds a mapper only if one
        // carries that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks the required fields in a fixed order and reports only the first one that is null or
     * empty. It does not check the optional values, their flags, the limit's value, or whether the
     * order is one of ORDER_VALUES.
     */
    void validateSettings() throws InvalidSettingsException {
        if (openAIBeta == null || openAIBeta.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for \u201cOpenAI Beta\u201d is required.");
        } else if (threadId == null || threadId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cThread Id\u201d is required.");
        } else if (runId == null || runId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRun Id\u201d is required.");
        } else if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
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

    String runId() {
        return runId;
    }

    void runId(final String value) {
        runId = value;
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

    String order() {return order;}

    void order(final String value) {
        order = value;
    }

    boolean orderEnabled() {
        return orderEnabled;
    }

    void orderEnabled(final boolean value) {
        orderEnabled = value;
    }

    String after() {return after;}

    void after(final String value) {
        after = value;
    }

    boolean afterEnabled() {
        return afterEnabled;
    }

    void afterEnabled(final boolean value) {
        afterEnabled = value;
    }

    String before() {return before;}

    void before(final String value) {
        before = value;
    }

    boolean beforeEnabled() {
        return beforeEnabled;
    }

    void beforeEnabled(final boolean value) {
        beforeEnabled = value;
    }

    String[] include() {return include;}

    void include(final String[] value) {
        include = value;
    }

    boolean includeEnabled() {
        return includeEnabled;
    }

    void includeEnabled(final boolean value) {
        includeEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order by identifier. With a single mapper, any stored format other than
     * its identifier makes orElseThrow raise NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
