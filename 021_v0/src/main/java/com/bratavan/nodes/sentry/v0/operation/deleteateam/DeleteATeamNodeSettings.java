/*
 * Holds the node's three string settings: organization identifier, team identifier and result
 * format. It saves them to and loads them from the framework under fixed keys, validates that none
 * is empty, and maps the result-format identifier to a response mapper. The model and the dialog
 * each keep their own instance.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteateam;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteATeamNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * A null default means an unset organization fails validateSettings until a value is entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String TEAM_ID_OR_SLUG_KEY = "teamIdOrSlug";

    private static final String TEAM_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String teamIdOrSlug = TEAM_ID_OR_SLUG_DEFAULT_VALUE;

    /**
     * This is the single source of selectable mappers. The dialog's combo box and
     * getResponseMapper both read it.
     */
    static final ResponseMapper[] MAPPERS =
        new ResponseMapper[] {new SimpleResponseMapper.Builder().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default format is the identifier of the first and only mapper, so a fresh instance
     * resolves without error.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(TEAM_ID_OR_SLUG_KEY, teamIdOrSlug);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        teamIdOrSlug = settings.getString(TEAM_ID_OR_SLUG_KEY, TEAM_ID_OR_SLUG_DEFAULT_VALUE);
        // When the key is absent, the fallback is the literal "raw_response", not
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper finds a mapper for it only if an entry in
        // MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Both null and empty strings are rejected. The checks run in field order, so only the
        // first missing value is reported.
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (teamIdOrSlug == null || teamIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Team Id or Slug” is required.");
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

    String teamIdOrSlug() {
        return teamIdOrSlug;
    }

    void teamIdOrSlug(String value) {
        teamIdOrSlug = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // This is a linear search that returns the first mapper whose identifier equals the stored
        // one. If none matches, orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
