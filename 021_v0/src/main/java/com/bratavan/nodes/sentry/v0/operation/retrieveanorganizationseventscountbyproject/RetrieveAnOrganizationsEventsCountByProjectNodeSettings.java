/*
 * Holds one node's query settings as plain fields, writes them to a KNIME settings object under
 * fixed string keys and reads them back with per-key fallbacks, then checks the required values
 * before use. Most optional query values are paired with a separate boolean "Enabled" flag, and
 * both are stored independently, so switching a flag off keeps the value it guards. The chosen
 * result format is a string that getResponseMapper matches against the identifiers of the static
 * MAPPERS array to pick how a response is turned into output. Typical use is loadSettingsFrom,
 * then validateSettings, then reading values and the mapper.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationseventscountbyproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Mutable holder with package-private fluent accessors; nothing here synchronizes access or copies
 * values on the way in or out.
 */
class RetrieveAnOrganizationsEventsCountByProjectNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY =
            "organizationIdOrSlug";
    /**
     * A null default means a fresh or never-saved instance fails validateSettings until a value is
     * set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug =
            ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    /**
     * Allowed choices are exposed to the package; the default is the first entry, "sum(quantity)",
     * but loadSettingsFrom and validateSettings do not check that a stored value is one of them.
     */
    static final String[] FIELD_VALUES = {"sum(quantity)", "sum(times_seen)"};
    private static final String FIELD_KEY = "field";
    private static final String FIELD_DEFAULT_VALUE = FIELD_VALUES[0];
    private String field = FIELD_DEFAULT_VALUE;

    private static final String STATS_PERIOD_KEY = "statsPeriod";
    private static final String STATS_PERIOD_DEFAULT_VALUE = null;
    private String statsPeriod = STATS_PERIOD_DEFAULT_VALUE;

    private static final String STATS_PERIOD_ENABLED_KEY =
            "statsPeriodEnabled";
    /**
     * Each Enabled flag starts false, so the matching optional value is saved and loaded but
     * marked off by default.
     */
    private boolean statsPeriodEnabled = false;

    private static final String INTERVAL_KEY = "interval";
    private static final String INTERVAL_DEFAULT_VALUE = null;
    private String interval = INTERVAL_DEFAULT_VALUE;

    private static final String INTERVAL_ENABLED_KEY = "intervalEnabled";
    private boolean intervalEnabled = false;

    private static final String START_KEY = "start";
    private static final String START_DEFAULT_VALUE = null;
    private String start = START_DEFAULT_VALUE;

    private static final String START_ENABLED_KEY = "startEnabled";
    private boolean startEnabled = false;

    private static final String END_KEY = "end";
    private static final String END_DEFAULT_VALUE = null;
    private String end = END_DEFAULT_VALUE;

    private static final String END_ENABLED_KEY = "endEnabled";
    private boolean endEnabled = false;

    private static final String PROJECT_KEY = "project";
    /**
     * The default is a one-element array whose only element is null, not an empty array; the same
     * instance is both the initial field value and the load fallback, so project() can return this
     * shared array.
     */
    private static final String[] PROJECT_DEFAULT_VALUE = new String[1];
    private String[] project = PROJECT_DEFAULT_VALUE;

    private static final String PROJECT_ENABLED_KEY = "projectEnabled";
    private boolean projectEnabled = false;

    /**
     * Default category is the first entry, "error"; as with FIELD_VALUES, nothing here enforces
     * membership.
     */
    static final String[] CATEGORY_VALUES =
            {"error", "transaction", "attachment", "replays", "profiles"};
    private static final String CATEGORY_KEY = "category";
    private static final String CATEGORY_DEFAULT_VALUE = CATEGORY_VALUES[0];
    private String category = CATEGORY_DEFAULT_VALUE;

    private static final String CATEGORY_ENABLED_KEY = "categoryEnabled";
    private boolean categoryEnabled = false;

    /**
     * Default outcome is the first entry, "accepted".
     */
    static final String[] OUTCOME_VALUES =
            {"accepted", "filtered", "rate_limited", "invalid", "abuse",
                    "client_discard", "cardinality_limited"};
    private static final String OUTCOME_KEY = "outcome";
    private static final String OUTCOME_DEFAULT_VALUE = OUTCOME_VALUES[0];
    private String outcome = OUTCOME_DEFAULT_VALUE;

    private static final String OUTCOME_ENABLED_KEY = "outcomeEnabled";
    private boolean outcomeEnabled = false;

    private static final String REASON_KEY = "reason";
    private static final String REASON_DEFAULT_VALUE = null;
    private String reason = REASON_DEFAULT_VALUE;

    private static final String REASON_ENABLED_KEY = "reasonEnabled";
    private boolean reasonEnabled = false;

    private static final String DOWNLOAD_KEY = "download";
    private static final boolean DOWNLOAD_DEFAULT_VALUE = false;
    /**
     * Unlike the other optional values, this one is a boolean and is stored with addBoolean and
     * getBoolean.
     */
    private boolean download = DOWNLOAD_DEFAULT_VALUE;

    private static final String DOWNLOAD_ENABLED_KEY = "downloadEnabled";
    private boolean downloadEnabled = false;

    /**
     * Order matters: index 0 supplies the default result format. The first mapper applies a Jolt
     * shift that moves body keys start, end and projects to rows[0][0], rows[0][1] and rows[0][2];
     * for a body {"start":"s","end":"e","projects":[...]} this gives one row with Start "s", End
     * "e" as strings and the projects value in a JSON column. The second mapper is built with only
     * withBody().
     */
    static final ResponseMapper[] MAPPERS = {new TransformToTableMapper.Builder()
            .useJoltMapping(
                    "[{\"operation\":\"shift\",\"spec\":{\"start\":\"rows[0][0]\",\"end\":\"rows[0][1]\",\"projects\":\"rows[0][2]\"}}]")
            .addBodyColumn(
                    new DataColumnSpecCreator("Start", StringCell.StringCellFactory.TYPE)
                            .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("End", StringCell.StringCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE)
                            .createSpec())
            .build(), new SimpleResponseMapper.Builder().withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must stay below MAPPERS, because static fields are initialized in textual order and this
     * reads MAPPERS[0].
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE =
            MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every value and every flag whatever the flags say; the keys here must match those
     * read in loadSettingsFrom or saved values will be replaced by fallbacks on load.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(FIELD_KEY, field);
        settings.addString(STATS_PERIOD_KEY, statsPeriod);
        settings.addBoolean(STATS_PERIOD_ENABLED_KEY, statsPeriodEnabled);
        settings.addString(INTERVAL_KEY, interval);
        settings.addBoolean(INTERVAL_ENABLED_KEY, intervalEnabled);
        settings.addString(START_KEY, start);
        settings.addBoolean(START_ENABLED_KEY, startEnabled);
        settings.addString(END_KEY, end);
        settings.addBoolean(END_ENABLED_KEY, endEnabled);
        // Stored as a string array, so a default project holding a single null element is written
        // as such.
        settings.addStringArray(PROJECT_KEY, project);
        settings.addBoolean(PROJECT_ENABLED_KEY, projectEnabled);
        settings.addString(CATEGORY_KEY, category);
        settings.addBoolean(CATEGORY_ENABLED_KEY, categoryEnabled);
        settings.addString(OUTCOME_KEY, outcome);
        settings.addBoolean(OUTCOME_ENABLED_KEY, outcomeEnabled);
        settings.addString(REASON_KEY, reason);
        settings.addBoolean(REASON_ENABLED_KEY, reasonEnabled);
        settings.addBoolean(DOWNLOAD_KEY, download);
        settings.addBoolean(DOWNLOAD_ENABLED_KEY, downloadEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read is by key, so statement order does not matter; any absent key yields its default,
     * and absent Enabled flags yield false.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings
                .getString(ORGANIZATION_ID_OR_SLUG_KEY,
                        ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        field = settings.getString(FIELD_KEY, FIELD_DEFAULT_VALUE);
        statsPeriod =
                settings.getString(STATS_PERIOD_KEY, STATS_PERIOD_DEFAULT_VALUE);
        statsPeriodEnabled = settings.getBoolean(STATS_PERIOD_ENABLED_KEY,
                false);
        interval = settings.getString(INTERVAL_KEY, INTERVAL_DEFAULT_VALUE);
        intervalEnabled = settings.getBoolean(INTERVAL_ENABLED_KEY, false);
        start = settings.getString(START_KEY, START_DEFAULT_VALUE);
        startEnabled = settings.getBoolean(START_ENABLED_KEY, false);
        end = settings.getString(END_KEY, END_DEFAULT_VALUE);
        endEnabled = settings.getBoolean(END_ENABLED_KEY, false);
        // When the key is missing this assigns the shared PROJECT_DEFAULT_VALUE instance rather
        // than a new array.
        project = settings.getStringArray(PROJECT_KEY, PROJECT_DEFAULT_VALUE);
        projectEnabled = settings.getBoolean(PROJECT_ENABLED_KEY, false);
        category = settings.getString(CATEGORY_KEY, CATEGORY_DEFAULT_VALUE);
        categoryEnabled = settings.getBoolean(CATEGORY_ENABLED_KEY, false);
        outcome = settings.getString(OUTCOME_KEY, OUTCOME_DEFAULT_VALUE);
        outcomeEnabled = settings.getBoolean(OUTCOME_ENABLED_KEY, false);
        reason = settings.getString(REASON_KEY, REASON_DEFAULT_VALUE);
        reasonEnabled = settings.getBoolean(REASON_ENABLED_KEY, false);
        download = settings.getBoolean(DOWNLOAD_KEY, DOWNLOAD_DEFAULT_VALUE);
        downloadEnabled = settings.getBoolean(DOWNLOAD_ENABLED_KEY, false);
        // The fallback here is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE, so
        // settings saved without this key load with a different format than a fresh instance
        // starts with.
        resultFormat =
                settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the three required values are checked, each rejected when null or empty; optional
     * values, their flags, the project array and membership in the *_VALUES lists are not checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Organization Id or Slug” is required.");
        }
        if (field == null || field.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Field” is required.");
        }
        // A non-empty format passes here even if no mapper carries that identifier; that mismatch
        // surfaces only when getResponseMapper is called.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    // Getters and setters

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        organizationIdOrSlug = value;
    }

    String field() {
        return field;
    }

    void field(String value) {
        field = value;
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

    String interval() {
        return interval;
    }

    void interval(String value) {
        interval = value;
    }

    boolean intervalEnabled() {
        return intervalEnabled;
    }

    void intervalEnabled(boolean value) {
        intervalEnabled = value;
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

    /**
     * Returns the stored array itself, so changes to its elements change this instance's settings.
     */
    String[] project() {
        return project;
    }

    /**
     * Keeps the caller's array reference as is; a null value is accepted here and will be passed
     * straight to addStringArray on save.
     */
    void project(String[] value) {
        project = value;
    }

    boolean projectEnabled() {
        return projectEnabled;
    }

    void projectEnabled(boolean value) {
        projectEnabled = value;
    }

    String category() {
        return category;
    }

    void category(String value) {
        category = value;
    }

    boolean categoryEnabled() {
        return categoryEnabled;
    }

    void categoryEnabled(boolean value) {
        categoryEnabled = value;
    }

    String outcome() {
        return outcome;
    }

    void outcome(String value) {
        outcome = value;
    }

    boolean outcomeEnabled() {
        return outcomeEnabled;
    }

    void outcomeEnabled(boolean value) {
        outcomeEnabled = value;
    }

    String reason() {
        return reason;
    }

    void reason(String value) {
        reason = value;
    }

    boolean reasonEnabled() {
        return reasonEnabled;
    }

    void reasonEnabled(boolean value) {
        reasonEnabled = value;
    }

    boolean download() {
        return download;
    }

    void download(boolean value) {
        download = value;
    }

    boolean downloadEnabled() {
        return downloadEnabled;
    }

    void downloadEnabled(boolean value) {
        downloadEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Scans MAPPERS in array order and returns the first whose identifier equals the stored
     * format; for the default format this is MAPPERS[0]. If none matches, the argument-free
     * orElseThrow throws NoSuchElementException, and a null format would also throw, since it is
     * passed to equals without a null check.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
