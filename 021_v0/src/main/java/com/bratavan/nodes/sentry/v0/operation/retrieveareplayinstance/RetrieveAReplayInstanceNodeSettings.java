/*
 * Holds the configuration for a node that reads a single replay record. It has two required path
 * values, a set of optional query values each paired with its own enabled flag, and the identifier
 * of the response mapper that shapes the output. saveSettingsTo and loadSettingsFrom move every
 * value to and from KNIME node settings under fixed string keys, so the two lists must stay in
 * step. validateSettings checks only the required values. getResponseMapper resolves the stored
 * format to one entry of MAPPERS. The first mapper flattens the response object into one typed
 * table row through a Jolt shift, and the second is built with the body only.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveareplayinstance;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * A package-private, mutable holder. Its fields change only through the accessor pairs and
 * loadSettingsFrom, and neither of those checks values, so bad input surfaces only in
 * validateSettings or getResponseMapper.
 */
class RetrieveAReplayInstanceNodeSettings {

    /**
     * Each setting follows the same pattern: a storage key, a default that serves as both the
     * initial field value and the load fallback, and the field itself. A null default means the
     * value is absent until it is set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String REPLAY_ID_KEY = "replayId";
    private static final String REPLAY_ID_DEFAULT_VALUE = null;
    private String replayId = REPLAY_ID_DEFAULT_VALUE;

    private static final String STATS_PERIOD_KEY = "statsPeriod";
    private static final String STATS_PERIOD_DEFAULT_VALUE = null;
    private String statsPeriod = STATS_PERIOD_DEFAULT_VALUE;

    /**
     * Enabled flags have no default constant; the literal false is repeated in the field
     * initialiser and in loadSettingsFrom, so changing one means changing the other.
     */
    private static final String STATS_PERIOD_ENABLED_KEY = "statsPeriodEnabled";
    private boolean statsPeriodEnabled = false;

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

    /**
     * The names offered for the field option, visible to the package. Entry 0, activity, also
     * seeds FIELD_DEFAULT_VALUE, so reordering this array changes the default selection.
     */
    static final String[] FIELD_VALUES = new String[] { "activity",
          "browser",
          "count_dead_clicks",
          "count_errors",
          "count_rage_clicks",
          "count_segments",
          "count_urls",
          "device",
          "dist",
          "duration",
          "environment",
          "error_ids",
          "finished_at",
          "id",
          "is_archived",
          "os",
          "platform",
          "project_id",
          "releases",
          "sdk",
          "started_at",
          "tags",
          "trace_ids",
          "urls",
          "user",
          "clicks",
          "info_ids",
          "warning_ids",
          "count_warnings",
          "count_infos",
          "has_viewed" };

    private static final String FIELD_KEY = "field";
    /**
     * One element, FIELD_VALUES[0], so new settings, or settings loaded without this key, select
     * only activity.
     */
    private static final String[] FIELD_DEFAULT_VALUE = new String[] { FIELD_VALUES[0] };
    private String[] field = FIELD_DEFAULT_VALUE;

    private static final String FIELD_ENABLED_KEY = "fieldEnabled";
    private boolean fieldEnabled = false;

    private static final String PROJECT_KEY = "project";
    /**
     * A one-element array whose only element is null, not an empty array. It is what project holds
     * until set and what loadSettingsFrom returns when the key is missing.
     */
    private static final String[] PROJECT_DEFAULT_VALUE = new String[1];
    private String[] project = PROJECT_DEFAULT_VALUE;

    private static final String PROJECT_ENABLED_KEY = "projectEnabled";
    private boolean projectEnabled = false;

    private static final String ENVIRONMENT_KEY = "environment";
    private static final String ENVIRONMENT_DEFAULT_VALUE = null;
    private String environment = ENVIRONMENT_DEFAULT_VALUE;

    private static final String ENVIRONMENT_ENABLED_KEY = "environmentEnabled";
    private boolean environmentEnabled = false;

    private static final String SORT_KEY = "sort";
    private static final String SORT_DEFAULT_VALUE = null;
    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";
    private boolean sortEnabled = false;

    private static final String QUERY_KEY = "query";
    private static final String QUERY_DEFAULT_VALUE = null;
    private String query = QUERY_DEFAULT_VALUE;

    private static final String QUERY_ENABLED_KEY = "queryEnabled";
    private boolean queryEnabled = false;

    private static final String PER_PAGE_KEY = "perPage";
    /**
     * The default 0 is unboxed into the int field. The minimum and maximum are null, so no bound
     * is declared here; unboxing either of them into an int would throw NullPointerException.
     */
    static final Integer PER_PAGE_DEFAULT_VALUE = 0;
    static final Integer PER_PAGE_MINIMUM_VALUE = null;
    static final Integer PER_PAGE_MAXIMUM_VALUE = null;
    private int perPage = PER_PAGE_DEFAULT_VALUE;

    private static final String PER_PAGE_ENABLED_KEY = "perPageEnabled";
    private boolean perPageEnabled = false;

    private static final String CURSOR_KEY = "cursor";
    private static final String CURSOR_DEFAULT_VALUE = null;
    private String cursor = CURSOR_DEFAULT_VALUE;

    private static final String CURSOR_ENABLED_KEY = "cursorEnabled";
    private boolean cursorEnabled = false;

    /**
     * Output formats, searched in array order by getResponseMapper. The first runs a Jolt shift
     * that copies each named top-level key of the response to rows[0][i], so it always yields
     * exactly one row. The 30 indices 0 to 29 are listed in the same order as the 30 addBodyColumn
     * calls, so inserting a key means renumbering the spec and moving the column together. For
     * example, count_errors goes to rows[0][16], the seventeenth column, Count Errors, a LongCell,
     * while user at index 6 lands in the JSON column User. A shift copies no key that the spec
     * does not name.
     */
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"project_id\":\"rows[0][1]\",\"trace_ids\":\"rows[0][2]\",\"error_ids\":\"rows[0][3]\",\"environment\":\"rows[0][4]\",\"tags\":\"rows[0][5]\",\"user\":\"rows[0][6]\",\"sdk\":\"rows[0][7]\",\"os\":\"rows[0][8]\",\"browser\":\"rows[0][9]\",\"device\":\"rows[0][10]\",\"is_archived\":\"rows[0][11]\",\"urls\":\"rows[0][12]\",\"clicks\":\"rows[0][13]\",\"count_dead_clicks\":\"rows[0][14]\",\"count_rage_clicks\":\"rows[0][15]\",\"count_errors\":\"rows[0][16]\",\"duration\":\"rows[0][17]\",\"finished_at\":\"rows[0][18]\",\"started_at\":\"rows[0][19]\",\"activity\":\"rows[0][20]\",\"count_urls\":\"rows[0][21]\",\"replay_type\":\"rows[0][22]\",\"count_segments\":\"rows[0][23]\",\"platform\":\"rows[0][24]\",\"releases\":\"rows[0][25]\",\"dist\":\"rows[0][26]\",\"count_warnings\":\"rows[0][27]\",\"count_infos\":\"rows[0][28]\",\"has_viewed\":\"rows[0][29]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Project Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Trace Ids", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Error Ids", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Environment", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Tags", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Sdk", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Os", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Browser", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Device", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Is Archived", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Urls", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Clicks", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Count Dead Clicks", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Count Rage Clicks", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Count Errors", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Duration", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Finished At", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Started At", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Activity", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Count Urls", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Replay Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Count Segments", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Platform", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Releases", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Dist", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Count Warnings", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Count Infos", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Viewed", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The field starts as whatever identifier the first mapper reports, so new settings select the
     * table mapper. loadSettingsFrom falls back to a literal instead.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all twenty-three values, disabled ones included, so an optional value is kept while
     * its flag is off. Every key written here must match the key read in loadSettingsFrom.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(REPLAY_ID_KEY, replayId);
        settings.addString(STATS_PERIOD_KEY, statsPeriod);
        settings.addBoolean(STATS_PERIOD_ENABLED_KEY, statsPeriodEnabled);
        settings.addString(START_KEY, start);
        settings.addBoolean(START_ENABLED_KEY, startEnabled);
        settings.addString(END_KEY, end);
        settings.addBoolean(END_ENABLED_KEY, endEnabled);
        settings.addStringArray(FIELD_KEY, field);
        settings.addBoolean(FIELD_ENABLED_KEY, fieldEnabled);
        settings.addStringArray(PROJECT_KEY, project);
        settings.addBoolean(PROJECT_ENABLED_KEY, projectEnabled);
        settings.addString(ENVIRONMENT_KEY, environment);
        settings.addBoolean(ENVIRONMENT_ENABLED_KEY, environmentEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addString(QUERY_KEY, query);
        settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
        settings.addInt(PER_PAGE_KEY, perPage);
        settings.addBoolean(PER_PAGE_ENABLED_KEY, perPageEnabled);
        settings.addString(CURSOR_KEY, cursor);
        settings.addBoolean(CURSOR_ENABLED_KEY, cursorEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Reads each key with a fallback, so settings that lack a key still load instead of throwing.
     * No checks run here; they are left to validateSettings.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        replayId = settings.getString(REPLAY_ID_KEY, REPLAY_ID_DEFAULT_VALUE);
        statsPeriod = settings.getString(STATS_PERIOD_KEY, STATS_PERIOD_DEFAULT_VALUE);
        statsPeriodEnabled = settings.getBoolean(STATS_PERIOD_ENABLED_KEY, false);
        start = settings.getString(START_KEY, START_DEFAULT_VALUE);
        startEnabled = settings.getBoolean(START_ENABLED_KEY, false);
        end = settings.getString(END_KEY, END_DEFAULT_VALUE);
        endEnabled = settings.getBoolean(END_ENABLED_KEY, false);
        // getStringArray returns FIELD_DEFAULT_VALUE itself when the key is missing, so field can
        // again point at the shared static array.
        field = settings.getStringArray(FIELD_KEY, FIELD_DEFAULT_VALUE);
        fieldEnabled = settings.getBoolean(FIELD_ENABLED_KEY, false);
        project = settings.getStringArray(PROJECT_KEY, PROJECT_DEFAULT_VALUE);
        projectEnabled = settings.getBoolean(PROJECT_ENABLED_KEY, false);
        environment = settings.getString(ENVIRONMENT_KEY, ENVIRONMENT_DEFAULT_VALUE);
        environmentEnabled = settings.getBoolean(ENVIRONMENT_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
        queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
        perPage = settings.getInt(PER_PAGE_KEY, PER_PAGE_DEFAULT_VALUE);
        perPageEnabled = settings.getBoolean(PER_PAGE_ENABLED_KEY, false);
        cursor = settings.getString(CURSOR_KEY, CURSOR_DEFAULT_VALUE);
        cursorEnabled = settings.getBoolean(CURSOR_ENABLED_KEY, false);
        // Unlike the other keys, the fallback here is the literal raw_response rather than
        // RESULT_FORMAT_DEFAULT_VALUE. If no mapper reports that identifier, the failure shows up
        // later in getResponseMapper.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the two path values and resultFormat are required, and an empty string counts as
     * missing. Optional values are not checked even when their enabled flag is on. resultFormat is
     * checked for presence only, not for naming an existing mapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }

        if (replayId == null || replayId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Replay Id” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fluent accessor pairs: the no-argument form returns the field, and the one-argument form
     * replaces it without any check.
     */
    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    String replayId() {
        return replayId;
    }

    void replayId(final String value) {
        replayId = value;
    }

    String statsPeriod() {
        return statsPeriod;
    }

    void statsPeriod(final String value) {
        statsPeriod = value;
    }

    /**
     * Each flag is stored apart from its value, so turning a flag off leaves the value in place
     * for saving and loading.
     */
    boolean statsPeriodEnabled() {
        return statsPeriodEnabled;
    }

    void statsPeriodEnabled(final boolean value) {
        statsPeriodEnabled = value;
    }

    String start() {
        return start;
    }

    void start(final String value) {
        start = value;
    }

    boolean startEnabled() {
        return startEnabled;
    }

    void startEnabled(final boolean value) {
        startEnabled = value;
    }

    String end() {
        return end;
    }

    void end(final String value) {
        end = value;
    }

    boolean endEnabled() {
        return endEnabled;
    }

    void endEnabled(final boolean value) {
        endEnabled = value;
    }

    /**
     * Returns and stores the array reference itself, so a caller that changes the returned array
     * changes these settings too.
     */
    String[] field() {
        return field;
    }

    void field(final String[] value) {
        field = value;
    }

    boolean fieldEnabled() {
        return fieldEnabled;
    }

    void fieldEnabled(final boolean value) {
        fieldEnabled = value;
    }

    /**
     * Until set, this holds PROJECT_DEFAULT_VALUE, the one-element array with a null element.
     */
    String[] project() {
        return project;
    }

    void project(final String[] value) {
        project = value;
    }

    boolean projectEnabled() {
        return projectEnabled;
    }

    void projectEnabled(final boolean value) {
        projectEnabled = value;
    }

    String environment() {
        return environment;
    }

    void environment(final String value) {
        environment = value;
    }

    boolean environmentEnabled() {
        return environmentEnabled;
    }

    void environmentEnabled(final boolean value) {
        environmentEnabled = value;
    }

    String sort() {
        return sort;
    }

    void sort(final String value) {
        sort = value;
    }

    boolean sortEnabled() {
        return sortEnabled;
    }

    void sortEnabled(final boolean value) {
        sortEnabled = value;
    }

    String query() {
        return query;
    }

    void query(final String value) {
        query = value;
    }

    boolean queryEnabled() {
        return queryEnabled;
    }

    void queryEnabled(final boolean value) {
        queryEnabled = value;
    }

    /**
     * A primitive int, so it always holds a number; 0 is both the default and a storable value,
     * and only perPageEnabled tells whether it was chosen.
     */
    int perPage() {
        return perPage;
    }

    void perPage(final int value) {
        perPage = value;
    }

    boolean perPageEnabled() {
        return perPageEnabled;
    }

    void perPageEnabled(final boolean value) {
        perPageEnabled = value;
    }

    String cursor() {
        return cursor;
    }

    void cursor(final String value) {
        cursor = value;
    }

    boolean cursorEnabled() {
        return cursorEnabled;
    }

    void cursorEnabled(final boolean value) {
        cursorEnabled = value;
    }

    /**
     * Any string is accepted here. A value that names no mapper is caught only when
     * getResponseMapper runs.
     */
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Compares the stored format against each mapper identifier in MAPPERS order, using exact,
     * case-sensitive equals, and returns the first match. If nothing matches, orElseThrow with no
     * argument raises NoSuchElementException. For example, new settings match MAPPERS[0] because
     * the field default was taken from its identifier.
     */
    ResponseMapper getResponseMapper() {
        // Copied into a local that shadows the field, giving the lambda an effectively final value
        // to capture.
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

}
