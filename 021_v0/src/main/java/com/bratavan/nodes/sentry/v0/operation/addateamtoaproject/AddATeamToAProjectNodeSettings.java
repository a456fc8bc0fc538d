/*
 * Holds the node's four string settings, the organization, project and team identifiers and the
 * result format, and maps them to and from the framework's NodeSettings under fixed keys. The
 * result format is stored as a mapper identifier and resolved back to one of the two mappers in
 * MAPPERS, which the dialog and the model both use. The dialog and the model each keep their own
 * instance. Values flow from the dialog through saveSettingsTo to loadSettingsFrom on the model,
 * and validateSettings gates both the dialog's save and the model's configure.
 */
package com.bratavan.nodes.sentry.v0.operation.addateamtoaproject;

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

class AddATeamToAProjectNodeSettings {

    // Organization ID or Slug
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default means a fresh node fails validation until an organization is entered; the
     * project and team fields below follow the same rule.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
    // Project ID or Slug
    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;
    // Team ID or Slug
    private static final String TEAM_ID_OR_SLUG_KEY = "teamIdOrSlug";
    private static final String TEAM_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String teamIdOrSlug = TEAM_ID_OR_SLUG_DEFAULT_VALUE;

    /**
     * Two mappers in a fixed order, which the dialog's combo box follows and which sets the
     * default. Index 0 turns the JSON response into one row: its Jolt shift spec sends each
     * top-level field to rows[0][n], where n matches the position of its addBodyColumn call. For
     * example, slug goes to rows[0][4], and the fifth column is Slug. Adding a field means adding
     * a spec entry and a column at the same index. The second mapper is built with the body only.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"stats\":\"rows[0][0]\",\"transactionStats\":\"rows[0][1]\",\"sessionStats\":\"rows[0][2]\",\"id\":\"rows[0][3]\",\"slug\":\"rows[0][4]\",\"name\":\"rows[0][5]\",\"platform\":\"rows[0][6]\",\"dateCreated\":\"rows[0][7]\",\"isBookmarked\":\"rows[0][8]\",\"isMember\":\"rows[0][9]\",\"features\":\"rows[0][10]\",\"firstEvent\":\"rows[0][11]\",\"firstTransactionEvent\":\"rows[0][12]\",\"access\":\"rows[0][13]\",\"hasAccess\":\"rows[0][14]\",\"hasCustomMetrics\":\"rows[0][15]\",\"hasMinifiedStackTrace\":\"rows[0][16]\",\"hasMonitors\":\"rows[0][17]\",\"hasProfiles\":\"rows[0][18]\",\"hasReplays\":\"rows[0][19]\",\"hasSessions\":\"rows[0][20]\",\"hasInsightsHttp\":\"rows[0][21]\",\"hasInsightsDb\":\"rows[0][22]\",\"hasInsightsAssets\":\"rows[0][23]\",\"hasInsightsAppStart\":\"rows[0][24]\",\"hasInsightsScreenLoad\":\"rows[0][25]\",\"hasInsightsVitals\":\"rows[0][26]\",\"hasInsightsCaches\":\"rows[0][27]\",\"hasInsightsQueues\":\"rows[0][28]\",\"hasInsightsLlmMonitoring\":\"rows[0][29]\",\"isInternal\":\"rows[0][30]\",\"isPublic\":\"rows[0][31]\",\"avatar\":\"rows[0][32]\",\"color\":\"rows[0][33]\",\"status\":\"rows[0][34]\",\"team\":\"rows[0][35]\",\"teams\":\"rows[0][36]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Stats", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Transaction Stats", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Session Stats", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Slug", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Platform", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Is Bookmarked", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Is Member", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Features", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Event", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Transaction Event", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Access", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Access", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Custom Metrics", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Minified Stack Trace", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Monitors", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Profiles", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Replays", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Sessions", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Insights Http", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Insights Db", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Insights Assets", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Insights App Start", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Insights Screen Load", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Insights Vitals", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Insights Caches", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Insights Queues", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Insights Llm Monitoring", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Is Internal", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Is Public", BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Avatar", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Color", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Team", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Teams", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
    // Result Format
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Defaults to the first mapper's identifier, computed once when the class loads.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current parameters to settings object.
     * @param settings the object to save parameters to
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // Each field is written under its own key, and loadSettingsFrom reads the same four keys
        // back.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(TEAM_ID_OR_SLUG_KEY, teamIdOrSlug);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Load parameters from settings object.
     * @param settings the object to load parameters from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each read falls back to its default when the key is absent.
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        teamIdOrSlug = settings.getString(TEAM_ID_OR_SLUG_KEY, TEAM_ID_OR_SLUG_DEFAULT_VALUE);
        // A missing format key falls back to the literal raw_response, not to
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then needs a mapper with that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates the current parameters.
     * @throws InvalidSettingsException if a parameter is invalid
     */
    void validateSettings() throws InvalidSettingsException {
        // Checks run in field order and stop at the first failure, so only one missing value is
        // reported at a time. Null and empty both count as missing, but whitespace-only text
        // passes.
        if(organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()){
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }

        if(projectIdOrSlug == null || projectIdOrSlug.isEmpty()){
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }

        if(teamIdOrSlug == null || teamIdOrSlug.isEmpty()){
            throw new InvalidSettingsException("Value for “Team Id or Slug” is required.");
        }

        // This checks presence only; an identifier that no mapper knows is caught later by
        // getResponseMapper.
        if(resultFormat == null || resultFormat.isEmpty()){
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    /**
     * The setters store the value as given, with no trimming or checks; checking happens only in
     * validateSettings.
     */
    void organizationIdOrSlug(final String value) {
        this.organizationIdOrSlug = value;
    }

    String projectIdOrSlug() {
        return projectIdOrSlug;
    }

    void projectIdOrSlug(final String value) {
        this.projectIdOrSlug = value;
    }

    String teamIdOrSlug() {
        return teamIdOrSlug;
    }

    void teamIdOrSlug(final String value) {
        this.teamIdOrSlug = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Scans MAPPERS in order and returns the first mapper whose identifier equals the stored
     * format; for example, the default identifier selects MAPPERS[0]. With no match, orElseThrow
     * raises NoSuchElementException, which surfaces in the dialog's load and in the model's
     * configure and execute.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
