/*
 * Holds the configuration of a node that lists clicked nodes of a replay. It keeps three required
 * path identifiers, optional cursor, environment, per-page and query values each paired with an
 * enabled flag, and the chosen result format. Callers set and read fields through the paired
 * accessor methods. saveSettingsTo and loadSettingsFrom write and read the same twelve keys.
 * validateSettings checks the required values, and getResponseMapper resolves the stored result
 * format identifier to one entry of MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.listclickednodes;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListClickedNodesNodeSettings {

    /**
     * Key for the organization identifier; its default is null, so a fresh instance fails
     * validateSettings until a value is set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String REPLAY_ID_KEY = "replayId";
    private static final String REPLAY_ID_DEFAULT_VALUE = null;
    private String replayId = REPLAY_ID_DEFAULT_VALUE;

    /**
     * The cursor and its flag are stored independently; validateSettings does not look at either,
     * so an enabled flag with a null cursor passes.
     */
    private static final String CURSOR_KEY = "cursor";
    private static final String CURSOR_DEFAULT_VALUE = null;
    private String cursor = CURSOR_DEFAULT_VALUE;

    private static final String CURSOR_ENABLED_KEY = "cursorEnabled";
    private boolean cursorEnabled = false;

    private static final String ENVIRONMENT_KEY = "environment";
    /**
     * The default is a one-element array whose only entry is null. The same array instance serves
     * as the initial field value and as the load fallback.
     */
    private static final String[] ENVIRONMENT_DEFAULT_VALUE = new String[1];
    private String[] environment = ENVIRONMENT_DEFAULT_VALUE;

    private static final String ENVIRONMENT_ENABLED_KEY = "environmentEnabled";
    private boolean environmentEnabled = false;

    private static final String PER_PAGE_KEY = "perPage";
    /**
     * Package-visible so other classes can read the default and bounds; the minimum and maximum
     * are null, so no bound is defined here.
     */
    static final Integer PER_PAGE_DEFAULT_VALUE = 0;
    static final Integer PER_PAGE_MINIMUM_VALUE = null;
    static final Integer PER_PAGE_MAXIMUM_VALUE = null;
    /**
     * The Integer default of 0 is unboxed into a primitive int.
     */
    private int perPage = PER_PAGE_DEFAULT_VALUE;

    private static final String PER_PAGE_ENABLED_KEY = "perPageEnabled";
    private boolean perPageEnabled = false;

    private static final String QUERY_KEY = "query";
    private static final String QUERY_DEFAULT_VALUE = null;
    private String query = QUERY_DEFAULT_VALUE;

    private static final String QUERY_ENABLED_KEY = "queryEnabled";
    private boolean queryEnabled = false;

    /**
     * Order matters: index 0 is the default result format. The first mapper applies a Jolt shift
     * that moves the response's top-level data field into row 0, column 0, giving one row with a
     * single JSON column named Data. The second is a SimpleResponseMapper built with the body.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":\"rows[0][0]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must stay below MAPPERS, because a static initializer that names a later static field by its
     * simple name does not compile.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including null strings and values whose flag is off, so each flag and
     * its value round-trip separately.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(REPLAY_ID_KEY, replayId);
        settings.addString(CURSOR_KEY, cursor);
        settings.addBoolean(CURSOR_ENABLED_KEY, cursorEnabled);
        settings.addStringArray(ENVIRONMENT_KEY, environment);
        settings.addBoolean(ENVIRONMENT_ENABLED_KEY, environmentEnabled);
        settings.addInt(PER_PAGE_KEY, perPage);
        settings.addBoolean(PER_PAGE_ENABLED_KEY, perPageEnabled);
        settings.addString(QUERY_KEY, query);
        settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * A missing key falls back to its default, so settings that lack a key still load. The result
     * format falls back to the literal identifier raw_response.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        replayId = settings.getString(REPLAY_ID_KEY, REPLAY_ID_DEFAULT_VALUE);
        cursor = settings.getString(CURSOR_KEY, CURSOR_DEFAULT_VALUE);
        cursorEnabled = settings.getBoolean(CURSOR_ENABLED_KEY, false);
        environment = settings.getStringArray(ENVIRONMENT_KEY, ENVIRONMENT_DEFAULT_VALUE);
        environmentEnabled = settings.getBoolean(ENVIRONMENT_ENABLED_KEY, false);
        perPage = settings.getInt(PER_PAGE_KEY, PER_PAGE_DEFAULT_VALUE);
        perPageEnabled = settings.getBoolean(PER_PAGE_ENABLED_KEY, false);
        query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
        queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only the three path identifiers and the result format, in that order, and throws on
     * the first one that is null or empty.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (replayId == null || replayId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Replay Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        this.organizationIdOrSlug = value;
    }

    String projectIdOrSlug() {
        return projectIdOrSlug;
    }

    void projectIdOrSlug(String value) {
        this.projectIdOrSlug = value;
    }

    String replayId() {
        return replayId;
    }

    void replayId(String value) {
        this.replayId = value;
    }

    String cursor() {
        return cursor;
    }

    void cursor(String value) {
        this.cursor = value;
    }

    boolean cursorEnabled() {
        return cursorEnabled;
    }

    void cursorEnabled(boolean value) {
        this.cursorEnabled = value;
    }

    String[] environment() {
        return environment;
    }

    void environment(String[] value) {
        this.environment = value;
    }

    boolean environmentEnabled() {
        return environmentEnabled;
    }

    void environmentEnabled(boolean value) {
        this.environmentEnabled = value;
    }

    int perPage() {
        return perPage;
    }

    void perPage(int value) {
        this.perPage = value;
    }

    boolean perPageEnabled() {
        return perPageEnabled;
    }

    void perPageEnabled(boolean value) {
        this.perPageEnabled = value;
    }

    String query() {
        return query;
    }

    void query(String value) {
        this.query = value;
    }

    boolean queryEnabled() {
        return queryEnabled;
    }

    void queryEnabled(boolean value) {
        this.queryEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored result format. If none matches,
     * orElseThrow throws NoSuchElementException, for example when the stored text is not the
     * identifier of either mapper.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst().orElseThrow();
    }
}
