/*
 * Holds the settings for a node that deletes a team from a project: three path identifiers, the
 * chosen result format, and the response mappers that format can select. Values are read and set
 * through paired accessor methods. They are persisted under fixed keys by saveSettingsTo and
 * loadSettingsFrom, and checked by validateSettings. getResponseMapper turns the stored format
 * string back into one of the MAPPERS entries, so that string must equal some mapper's identifier.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteateamfromaproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Contains settings and utility methods for {@link DeleteATeamFromAProjectNodeModel},
 * {@link DeleteATeamFromAProjectNodeDialog} and {@link DeleteATeamFromAProjectNodeFactory}.
 *
 */
class DeleteATeamFromAProjectNodeSettings {

    /**
     * Each setting has a storage key, a default used when the key is absent, and the live field;
     * the three path identifiers default to null, so a fresh instance fails validateSettings until
     * all three are set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String TEAM_ID_OR_SLUG_KEY = "teamIdOrSlug";
    private static final String TEAM_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String teamIdOrSlug = TEAM_ID_OR_SLUG_DEFAULT_VALUE;

    /**
     * The order of these mappers matters, because index 0 supplies the default result format. The
     * first uses a Jolt shift spec that moves each top-level response field to rows[0][i],
     * producing a single row whose i-th value fills the i-th addBodyColumn. For example,
     * dateCreated goes to rows[0][7], the eighth column, Date Created, typed as a zoned date-time.
     * Adding or reordering a field means changing the spec index and the column list together. The
     * second mapper is built with withBody only.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
            new TransformToTableMapper.Builder() //
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"stats\":\"rows[0][0]\",\"transactionStats\":\"rows[0][1]\",\"sessionStats\":\"rows[0][2]\",\"id\":\"rows[0][3]\",\"slug\":\"rows[0][4]\",\"name\":\"rows[0][5]\",\"platform\":\"rows[0][6]\",\"dateCreated\":\"rows[0][7]\",\"isBookmarked\":\"rows[0][8]\",\"isMember\":\"rows[0][9]\",\"features\":\"rows[0][10]\",\"firstEvent\":\"rows[0][11]\",\"firstTransactionEvent\":\"rows[0][12]\",\"access\":\"rows[0][13]\",\"hasAccess\":\"rows[0][14]\",\"hasCustomMetrics\":\"rows[0][15]\",\"hasMinifiedStackTrace\":\"rows[0][16]\",\"hasMonitors\":\"rows[0][17]\",\"hasProfiles\":\"rows[0][18]\",\"hasReplays\":\"rows[0][19]\",\"hasSessions\":\"rows[0][20]\",\"hasInsightsHttp\":\"rows[0][21]\",\"hasInsightsDb\":\"rows[0][22]\",\"hasInsightsAssets\":\"rows[0][23]\",\"hasInsightsAppStart\":\"rows[0][24]\",\"hasInsightsScreenLoad\":\"rows[0][25]\",\"hasInsightsVitals\":\"rows[0][26]\",\"hasInsightsCaches\":\"rows[0][27]\",\"hasInsightsQueues\":\"rows[0][28]\",\"hasInsightsLlmMonitoring\":\"rows[0][29]\",\"isInternal\":\"rows[0][30]\",\"isPublic\":\"rows[0][31]\",\"avatar\":\"rows[0][32]\",\"color\":\"rows[0][33]\",\"status\":\"rows[0][34]\",\"team\":\"rows[0][35]\",\"teams\":\"rows[0][36]\"}}]") //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Stats", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Transaction Stats", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Session Stats", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Slug", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Platform", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Is Bookmarked", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Is Member", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Features", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("First Event", ZonedDateTimeCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("First Transaction Event", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Access", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Access", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Custom Metrics", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Minified Stack Trace", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Monitors", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Profiles", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Replays", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Sessions", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Insights Http", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Insights Db", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Insights Assets", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Insights App Start", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Insights Screen Load", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Insights Vitals", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Insights Caches", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Insights Queues", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Has Insights Llm Monitoring", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Is Internal", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Is Public", BooleanCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Avatar", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Color", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Team", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Teams", JSONCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder().withBody().build() //
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier reported by the first mapper, the one that builds the
     * typed table.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all four values under their keys, nulls included; loadSettingsFrom reads the same
     * keys, so renaming a key stops previously saved values from loading.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(TEAM_ID_OR_SLUG_KEY, teamIdOrSlug);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * A missing key leaves the matching field at its default, except the result format, which
     * takes the fixed identifier raw_response; getResponseMapper later needs that string to equal
     * some mapper's identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        teamIdOrSlug = settings.getString(TEAM_ID_OR_SLUG_KEY, TEAM_ID_OR_SLUG_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks the fields in this order and throws on the first that is null or empty, so each call
     * reports only one missing value; for example, a missing project and team yields only the
     * project message.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }

        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }

        if (teamIdOrSlug == null || teamIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Team Id or Slug” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Getters and setters come in pairs named after their field; setters store the value as given,
     * null included, and nothing is checked until validateSettings runs.
     */
    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    String projectIdOrSlug() {
        return projectIdOrSlug;
    }

    void projectIdOrSlug(final String value) {
        projectIdOrSlug = value;
    }

    String teamIdOrSlug() {
        return teamIdOrSlug;
    }

    void teamIdOrSlug(final String value) {
        teamIdOrSlug = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored format, so with the default
     * format MAPPERS[0] is returned; if no identifier matches, Optional.orElseThrow throws
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();

        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier()
                        .equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
