/*
 * Holds a node's options and writes them to and reads them from KNIME settings. The options are a
 * required organization id or slug, optional end, start, stats period and query strings, optional
 * environment and project string arrays, and a result format. Each optional value has its own
 * boolean enabled flag stored under a separate key. saveSettingsTo and loadSettingsFrom handle
 * every field under matching keys. validateSettings checks only the two required strings, and
 * getResponseMapper maps the stored result format back to an entry of MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.returnacountofreplays;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ReturnACountOfReplaysNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default means the value starts unset, and validateSettings rejects it until a
     * non-empty string is set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String END_KEY = "end";
    private static final String END_DEFAULT_VALUE = null;
    private String end = END_DEFAULT_VALUE;

    private static final String END_ENABLED_KEY = "endEnabled";
    /**
     * Each enabled flag starts false, so every optional value begins switched off. The value
     * itself is still saved and loaded whether or not its flag is set.
     */
    private boolean endEnabled = false;

    private static final String ENVIRONMENT_KEY = "environment";
    /**
     * This is a one-element array whose single entry is null, not an empty array. The same
     * instance is both the field's initial value and the fallback in loadSettingsFrom.
     */
    private static final String[] ENVIRONMENT_DEFAULT_VALUE = new String[1];
    private String[] environment = ENVIRONMENT_DEFAULT_VALUE;

    private static final String ENVIRONMENT_ENABLED_KEY = "environmentEnabled";
    private boolean environmentEnabled = false;

    private static final String START_KEY = "start";
    private static final String START_DEFAULT_VALUE = null;
    private String start = START_DEFAULT_VALUE;

    private static final String START_ENABLED_KEY = "startEnabled";
    private boolean startEnabled = false;

    private static final String STATS_PERIOD_KEY = "statsPeriod";
    private static final String STATS_PERIOD_DEFAULT_VALUE = null;
    private String statsPeriod = STATS_PERIOD_DEFAULT_VALUE;

    private static final String STATS_PERIOD_ENABLED_KEY = "statsPeriodEnabled";
    private boolean statsPeriodEnabled = false;

    private static final String PROJECT_KEY = "project";
    /**
     * The same one-element, null-entry default as the environment array, shared by the field and
     * by loadSettingsFrom.
     */
    private static final String[] PROJECT_DEFAULT_VALUE = new String[1];
    private String[] project = PROJECT_DEFAULT_VALUE;

    private static final String PROJECT_ENABLED_KEY = "projectEnabled";
    private boolean projectEnabled = false;

    private static final String QUERY_KEY = "query";
    private static final String QUERY_DEFAULT_VALUE = null;
    private String query = QUERY_DEFAULT_VALUE;

    private static final String QUERY_ENABLED_KEY = "queryEnabled";
    private boolean queryEnabled = false;

    /**
     * This single mapper, built with withBody(), is the only result format offered. Its index
     * matters because entry 0 supplies the default format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * This must stay below MAPPERS, because a static initializer cannot read a later-declared
     * static field by its simple name.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including null strings and optional values whose flag is off, so a later
     * load restores exactly what was set.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(END_KEY, end);
        settings.addBoolean(END_ENABLED_KEY, endEnabled);
        settings.addStringArray(ENVIRONMENT_KEY, environment);
        settings.addBoolean(ENVIRONMENT_ENABLED_KEY, environmentEnabled);
        settings.addString(START_KEY, start);
        settings.addBoolean(START_ENABLED_KEY, startEnabled);
        settings.addString(STATS_PERIOD_KEY, statsPeriod);
        settings.addBoolean(STATS_PERIOD_ENABLED_KEY, statsPeriodEnabled);
        settings.addStringArray(PROJECT_KEY, project);
        settings.addBoolean(PROJECT_ENABLED_KEY, projectEnabled);
        settings.addString(QUERY_KEY, query);
        settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Reads each key with the field's default as fallback, so settings saved without a key still
     * load. The result format alone falls back to the literal "raw_response" rather than to
     * RESULT_FORMAT_DEFAULT_VALUE.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        end = settings.getString(END_KEY, END_DEFAULT_VALUE);
        endEnabled = settings.getBoolean(END_ENABLED_KEY, false);
        environment = settings.getStringArray(ENVIRONMENT_KEY, ENVIRONMENT_DEFAULT_VALUE);
        environmentEnabled = settings.getBoolean(ENVIRONMENT_ENABLED_KEY, false);
        start = settings.getString(START_KEY, START_DEFAULT_VALUE);
        startEnabled = settings.getBoolean(START_ENABLED_KEY, false);
        statsPeriod = settings.getString(STATS_PERIOD_KEY, STATS_PERIOD_DEFAULT_VALUE);
        statsPeriodEnabled = settings.getBoolean(STATS_PERIOD_ENABLED_KEY, false);
        project = settings.getStringArray(PROJECT_KEY, PROJECT_DEFAULT_VALUE);
        projectEnabled = settings.getBoolean(PROJECT_ENABLED_KEY, false);
        query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
        queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the organization id or slug and the result format are checked, and a null or an empty
     * string fails either check. The enabled flags are not compared with their values, so an
     * enabled filter with a null value passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        organizationIdOrSlug = value;
    }

    String end() {
        return end;
    }

    void end(String value) {
        end = value;
    }

    boolean endEnabled() {
        return endEnabled;
    }

    void endEnabled(boolean value) {
        endEnabled = value;
    }

    String[] environment() {
        return environment;
    }

    void environment(String[] value) {
        environment = value;
    }

    boolean environmentEnabled() {
        return environmentEnabled;
    }

    void environmentEnabled(boolean value) {
        environmentEnabled = value;
    }

    String start() {
        return start;
    }

    void start(String value) {
        start = value;
    }

    boolean startEnabled() {
        return startEnabled;
    }

    void startEnabled(boolean value) {
        startEnabled = value;
    }

    String statsPeriod() {
        return statsPeriod;
    }

    void statsPeriod(String value) {
        statsPeriod = value;
    }

    boolean statsPeriodEnabled() {
        return statsPeriodEnabled;
    }

    void statsPeriodEnabled(boolean value) {
        statsPeriodEnabled = value;
    }

    String[] project() {
        return project;
    }

    void project(String[] value) {
        project = value;
    }

    boolean projectEnabled() {
        return projectEnabled;
    }

    void projectEnabled(boolean value) {
        projectEnabled = value;
    }

    String query() {
        return query;
    }

    void query(String value) {
        query = value;
    }

    boolean queryEnabled() {
        return queryEnabled;
    }

    void queryEnabled(boolean value) {
        queryEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored format. When no entry matches,
     * orElseThrow raises NoSuchElementException. For example, a null format never matches, because
     * equals(null) is false.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
