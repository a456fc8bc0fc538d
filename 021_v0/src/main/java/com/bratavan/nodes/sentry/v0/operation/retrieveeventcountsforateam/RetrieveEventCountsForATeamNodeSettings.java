/*
 * Holds the node's options under fixed keys with defaults, writes them to and reads them from
 * KNIME settings, checks the required fields, and resolves the stored result-format identifier to
 * a ResponseMapper. The dialog and the model each own a separate instance, and the two meet only
 * through the saved NodeSettings.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveeventcountsforateam;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveEventCountsForATeamNodeSettings {

    // URL PATH

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * A null default means a fresh node fails validation until both identifiers are entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String TEAM_ID_OR_SLUG_KEY = "teamIdOrSlug";

    private static final String TEAM_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String teamIdOrSlug = TEAM_ID_OR_SLUG_DEFAULT_VALUE;

    // QUERY PARAMETERS

    static final String[] STAT_VALUES = { "received", "rejected" };

    private static final String STAT_KEY = "stat";

    private static final String STAT_DEFAULT_VALUE = STAT_VALUES[0];

    private String stat = STAT_DEFAULT_VALUE;

    private static final String STAT_ENABLED_KEY = "statEnabled";

    /**
     * The Enabled flags all default to false, so no query parameter is sent unless the user opts
     * in.
     */
    private boolean statEnabled = false;

    private static final String SINCE_KEY = "since";

    private static final String SINCE_DEFAULT_VALUE = null;

    private String since = SINCE_DEFAULT_VALUE;

    private static final String SINCE_ENABLED_KEY = "sinceEnabled";

    private boolean sinceEnabled = false;

    private static final String UNTIL_KEY = "until";

    private static final String UNTIL_DEFAULT_VALUE = null;

    private String until = UNTIL_DEFAULT_VALUE;

    private static final String UNTIL_ENABLED_KEY = "untilEnabled";

    private boolean untilEnabled = false;

    /**
     * Both this array and STAT_VALUES supply the dialog's combo box choices and, through their
     * first entries, the defaults.
     */
    static final String[] RESOLUTION_VALUES = { "10s", "1h", "1d" };

    private static final String RESOLUTION_KEY = "resolution";

    private static final String RESOLUTION_DEFAULT_VALUE = RESOLUTION_VALUES[0];

    private String resolution = RESOLUTION_DEFAULT_VALUE;

    private static final String RESOLUTION_ENABLED_KEY = "resolutionEnabled";

    private boolean resolutionEnabled = false;

    // RESPONSE MAPPER

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE =
            MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every field is written, including the values of disabled parameters, so re-enabling a
     * checkbox brings back the earlier value.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
        settings.addString(TEAM_ID_OR_SLUG_KEY, this.teamIdOrSlug);
        settings.addString(STAT_KEY, this.stat);
        settings.addBoolean(STAT_ENABLED_KEY, this.statEnabled);
        settings.addString(SINCE_KEY, this.since);
        settings.addBoolean(SINCE_ENABLED_KEY, this.sinceEnabled);
        settings.addString(UNTIL_KEY, this.until);
        settings.addBoolean(UNTIL_ENABLED_KEY, this.untilEnabled);
        settings.addString(RESOLUTION_KEY, this.resolution);
        settings.addBoolean(RESOLUTION_ENABLED_KEY, this.resolutionEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Each missing key falls back to its default, except the result format, which falls back to
     * the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        this.organizationIdOrSlug = settings.getString(
            ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE
        );
        this.teamIdOrSlug = settings.getString(TEAM_ID_OR_SLUG_KEY, TEAM_ID_OR_SLUG_DEFAULT_VALUE);
        this.stat = settings.getString(STAT_KEY, STAT_DEFAULT_VALUE);
        this.statEnabled = settings.getBoolean(STAT_ENABLED_KEY, false);
        this.since = settings.getString(SINCE_KEY, SINCE_DEFAULT_VALUE);
        this.sinceEnabled = settings.getBoolean(SINCE_ENABLED_KEY, false);
        this.until = settings.getString(UNTIL_KEY, UNTIL_DEFAULT_VALUE);
        this.untilEnabled = settings.getBoolean(UNTIL_ENABLED_KEY, false);
        this.resolution = settings.getString(RESOLUTION_KEY, RESOLUTION_DEFAULT_VALUE);
        this.resolutionEnabled = settings.getBoolean(RESOLUTION_ENABLED_KEY, false);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only null and empty strings fail these checks; a value of spaces such as "  " passes because
     * isEmpty is false. Stat, since, until and resolution are not checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (this.teamIdOrSlug == null || this.teamIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Team Id or Slug” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return this.organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        this.organizationIdOrSlug = value;
    }

    String teamIdOrSlug() {
        return this.teamIdOrSlug;
    }

    void teamIdOrSlug(String value) {
        this.teamIdOrSlug = value;
    }

    String stat() {
        return this.stat;
    }

    void stat(String value) {
        this.stat = value;
    }

    boolean statEnabled() {
        return this.statEnabled;
    }

    void statEnabled(boolean value) {
        this.statEnabled = value;
    }

    String since() {
        return this.since;
    }

    void since(String value) {
        this.since = value;
    }

    boolean sinceEnabled() {
        return this.sinceEnabled;
    }

    void sinceEnabled(boolean value) {
        this.sinceEnabled = value;
    }

    String until() {
        return this.until;
    }

    void until(String value) {
        this.until = value;
    }

    boolean untilEnabled() {
        return this.untilEnabled;
    }

    void untilEnabled(boolean value) {
        this.untilEnabled = value;
    }

    String resolution() {
        return this.resolution;
    }

    void resolution(String value) {
        this.resolution = value;
    }

    boolean resolutionEnabled() {
        return this.resolutionEnabled;
    }

    void resolutionEnabled(boolean value) {
        this.resolutionEnabled = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Scans MAPPERS in order and returns the first mapper whose identifier equals the stored one.
     * orElseThrow with no argument throws NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
