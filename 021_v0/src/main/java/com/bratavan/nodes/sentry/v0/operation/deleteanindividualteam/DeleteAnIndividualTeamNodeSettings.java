/*
 * Holds the node's three settings (organization id or slug, team id, and result format) with their
 * storage keys and defaults, and reads, writes and checks them against KNIME NodeSettings. The
 * dialog and the model each own an instance and share values only through the stored settings. The
 * result format is kept as an identifier string and is resolved to one of MAPPERS when needed.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanindividualteam;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteAnIndividualTeamNodeSettings {
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * A null default makes a new node fail validation until an organization is entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String TEAM_ID_KEY = "teamId";

    /**
     * The default team 0 passes validation, because the team id is not checked.
     */
    static final Integer TEAM_ID_DEFAULT_VALUE = 0;

    /**
     * Null bounds make the dialog's spinner unbounded in this direction, and the maximum below
     * works the same way.
     */
    static final Integer TEAM_ID_MINIMUM_VALUE = null;

    static final Integer TEAM_ID_MAXIMUM_VALUE = null;

    private int teamId = TEAM_ID_DEFAULT_VALUE.intValue();

    /**
     * Only one mapper is offered, and its identifier becomes the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
                .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        // A null organization is written as a null string value under its key.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);

        settings.addInt(TEAM_ID_KEY, teamId);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);

    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(
                ORGANIZATION_ID_OR_SLUG_KEY,
                ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);

        teamId = settings.getInt(
                TEAM_ID_KEY,
                TEAM_ID_DEFAULT_VALUE);

        // A missing key falls back to the literal raw_response rather than the first mapper's
        // identifier, so getResponseMapper succeeds only if some mapper carries that identifier.
        resultFormat = settings.getString(
                RESULT_FORMAT_KEY,
                "raw_response");
    }

    /**
     * Checks only that the two strings are non-empty; neither the team id nor whether the format
     * names an existing mapper is checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cOrganization Id or Slug\u201d is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
                    throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        organizationIdOrSlug = value;
    }

    int teamId() {
        return teamId;
    }

    void teamId(int value) {
        teamId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Searches MAPPERS in order by identifier, and the first match wins. If nothing matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
