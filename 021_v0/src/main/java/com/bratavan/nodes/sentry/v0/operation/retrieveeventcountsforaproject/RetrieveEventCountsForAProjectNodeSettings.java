/*
 * Holds the node's settings and their KNIME storage keys, and round-trips every value through save
 * and load under matching keys. Each optional query parameter is stored as a value plus an enabled
 * flag, and the flags default to false. The choice arrays and the mapper array are shared with the
 * dialog's combo boxes. validateSettings enforces only the required fields, and getResponseMapper
 * turns the stored result-format identifier back into a mapper.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveeventcountsforaproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveEventCountsForAProjectNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * A null default leaves the field empty, so validateSettings rejects it until a value is
     * entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;
    
    
    /**
     * Package-visible so the dialog offers exactly these choices; the default is the first entry.
     */
    static final String[] STAT_VALUES = { "received", "rejected", "blacklisted", "generated" };

    private static final String STAT_KEY = "stat";

    private static final String STAT_DEFAULT_VALUE = STAT_VALUES[0];

    private String stat = STAT_DEFAULT_VALUE;

    private static final String STAT_ENABLED_KEY = "statEnabled";

    /**
     * False by default, so a fresh node sends no stat parameter even though stat already holds a
     * value.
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
     * Shared with the dialog's resolution combo box; the first entry, "10s", is the default, which
     * is only sent when resolutionEnabled is true.
     */
    static final String[] RESOLUTION_VALUES = { "10s", "1h", "1d" };

    private static final String RESOLUTION_KEY = "resolution";

    private static final String RESOLUTION_DEFAULT_VALUE = RESOLUTION_VALUES[0];

    private String resolution = RESOLUTION_DEFAULT_VALUE;

    private static final String RESOLUTION_ENABLED_KEY = "resolutionEnabled";

    private boolean resolutionEnabled = false;
    
    
    /**
     * The only available mapper is built with the response body, so the result-format combo box
     * offers a single choice.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Derived from the mapper itself, so the default always matches an entry that
     * getResponseMapper can find.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every field is written on each save, including values whose enabled flag is false, so
     * switching a parameter off and on again keeps its last value.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        
        settings.addString(STAT_KEY, stat);
        settings.addBoolean(STAT_ENABLED_KEY, statEnabled);
        
        settings.addString(SINCE_KEY, since);
        settings.addBoolean(SINCE_ENABLED_KEY, sinceEnabled);
        
        settings.addString(UNTIL_KEY, until);
        settings.addBoolean(UNTIL_ENABLED_KEY, untilEnabled);
        
        settings.addString(RESOLUTION_KEY, resolution);
        settings.addBoolean(RESOLUTION_ENABLED_KEY, resolutionEnabled);
        
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        
        stat = settings.getString(STAT_KEY, STAT_DEFAULT_VALUE);
        statEnabled = settings.getBoolean(STAT_ENABLED_KEY, false);
        
        since = settings.getString(SINCE_KEY, SINCE_DEFAULT_VALUE);
        sinceEnabled = settings.getBoolean(SINCE_ENABLED_KEY, false);
        
        until = settings.getString(UNTIL_KEY, UNTIL_DEFAULT_VALUE);
        untilEnabled = settings.getBoolean(UNTIL_ENABLED_KEY, false);
        
        resolution = settings.getString(RESOLUTION_KEY, RESOLUTION_DEFAULT_VALUE);
        resolutionEnabled = settings.getBoolean(RESOLUTION_ENABLED_KEY, false);
        
        // When the key is absent, the fallback here is the literal "raw_response" instead of
        // RESULT_FORMAT_DEFAULT_VALUE. If that text matches no mapper identifier,
        // getResponseMapper throws for settings saved without this key.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the two path identifiers and the result format are checked. The optional parameters are
     * not checked, so an enabled "since" with empty text passes and is sent as an empty query
     * value.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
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
    
    String projectIdOrSlug() {
        return projectIdOrSlug;
    }

    void projectIdOrSlug(String value) {
        projectIdOrSlug = value;
    }

    
    String stat() {
        return stat;
    }

    void stat(String value) {
        stat = value;
    }
    
    boolean statEnabled() {
        return statEnabled;
    }

    void statEnabled(boolean value) {
        statEnabled = value;
    }
    
    
    String since() {
        return since;
    }

    void since(String value) {
        since = value;
    }
    
    boolean sinceEnabled() {
        return sinceEnabled;
    }

    void sinceEnabled(boolean value) {
        sinceEnabled = value;
    }
    
    
    String until() {
        return until;
    }

    void until(String value) {
        until = value;
    }
    
    boolean untilEnabled() {
        return untilEnabled;
    }

    void untilEnabled(boolean value) {
        untilEnabled = value;
    }

    
    String resolution() {
        return resolution;
    }

    void resolution(String value) {
        resolution = value;
    }
    
    boolean resolutionEnabled() {
        return resolutionEnabled;
    }

    void resolutionEnabled(boolean value) {
        resolutionEnabled = value;
    }

    
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Finds the first mapper whose identifier equals the stored text. orElseThrow raises
     * NoSuchElementException when none matches, for example after loading an identifier that is
     * not in MAPPERS. The local variable shadows the field but holds the same value.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
