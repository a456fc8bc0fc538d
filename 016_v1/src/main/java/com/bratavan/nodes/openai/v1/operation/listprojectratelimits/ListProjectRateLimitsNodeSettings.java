/*
 * Holds the values the dialog edits and the model sends. These are a required project id, three
 * optional query values each paired with an enabled flag, and a result format identifier.
 * saveSettingsTo and loadSettingsFrom use the same keys, and load falls back to defaults when a
 * key is absent. getResponseMapper looks up the stored identifier in MAPPERS, the same array the
 * dialog uses to fill its combo box.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectratelimits;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the "ListProjectRateLimits" Node.
 * List project rate limits.
 *
 */
class ListProjectRateLimitsNodeSettings {

    private static final String PROJECT_ID_KEY = "projectId";
    /**
     * With a null default, a fresh node fails validateSettings until a project id is entered.
     */
    private static final String PROJECT_ID_DEFAULT_VALUE = null;
    private String projectId = PROJECT_ID_DEFAULT_VALUE;

    private static final String LIMIT_KEY = "limit";
    /**
     * Also the spinner's starting value and the load fallback. The null bounds leave the dialog's
     * spinner unbounded.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 100;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    /**
     * Stored even when limitEnabled is false; the model sends it only when enabled.
     */
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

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

    /**
     * Only one mapper is offered. Its identifier is the default result format and the only value
     * getResponseMapper can match.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(PROJECT_ID_KEY, projectId);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(AFTER_KEY, after);
        settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
        settings.addString(BEFORE_KEY, before);
        settings.addBoolean(BEFORE_ENABLED_KEY, beforeEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key falls back when absent; for example, empty settings give limit 100, null strings
     * and all flags false. The result format fallback is the literal "raw_response", not
     * RESULT_FORMAT_DEFAULT_VALUE, so it resolves only if a mapper in MAPPERS has that identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
        afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
        before = settings.getString(BEFORE_KEY, BEFORE_DEFAULT_VALUE);
        beforeEnabled = settings.getBoolean(BEFORE_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only the two required text values, rejecting null and empty alike. Limit, after and
     * before are not checked, even when enabled.
     */
    void validateSettings() throws InvalidSettingsException {
        if (projectId == null || projectId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String projectId() {
      return projectId;
    }

    void projectId(final String value) {
      this.projectId = value;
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
     * Returns the first mapper whose identifier equals resultFormat. With no match, orElseThrow
     * raises NoSuchElementException, and a null resultFormat never matches.
     */
    ResponseMapper getResponseMapper() {
        final var rf = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(rf))
                .findFirst()
                .orElseThrow();
    }
}
