/*
 * Holds the settings for listing an organization's projects: an organization id or slug, an
 * optional cursor with its on/off flag, and the result format. It stores them in KNIME node
 * settings under fixed string keys. The result format is kept as a plain identifier string, and
 * getResponseMapper turns it back into one of the two ResponseMapper objects in MAPPERS.
 * validateSettings is separate from saveSettingsTo, so values are written as held, nulls included,
 * unless a caller validates first.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsprojects;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAnOrganizationsProjectsNodeSettings {

    /**
     * loadSettingsFrom reads this same key, so renaming it makes values saved earlier fall back to
     * the null default.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * With a null default, a fresh instance fails validateSettings until a non-empty value is set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String CURSOR_KEY = "cursor";

    /**
     * The cursor is never checked by validateSettings, so it may stay null.
     */
    private static final String CURSOR_DEFAULT_VALUE = null;

    private String cursor = CURSOR_DEFAULT_VALUE;

    private static final String CURSOR_ENABLED_KEY = "cursorEnabled";

    /**
     * loadSettingsFrom uses a literal false as its fallback instead of a constant, so a change to
     * this default has to be made in both places.
     */
    private boolean cursorEnabled = false;

    /**
     * Index 0 turns the response body into a table and index 1 passes the body through. In the
     * Jolt shift, "*" matches each element of the top-level array and "#2" inserts that element's
     * array index. For example, the second project's "slug" lands in rows[1][5]. Each rows[...][n]
     * index must equal the position of the matching addBodyColumn call, which runs 0 to 37 across
     * 38 columns. Adding, removing or reordering a column means renumbering the spec to match, or
     * values land under the wrong headers or types.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping(
                            """
                                    [
                                      {
                                        "operation": "shift",
                                        "spec": {
                                          "*": {
                                            "latestDeploys": "rows[#2][0]",
                                            "stats": "rows[#2][1]",
                                            "transactionStats": "rows[#2][2]",
                                            "sessionStats": "rows[#2][3]",
                                            "id": "rows[#2][4]",
                                            "slug": "rows[#2][5]",
                                            "name": "rows[#2][6]",
                                            "platform": "rows[#2][7]",
                                            "dateCreated": "rows[#2][8]",
                                            "isBookmarked": "rows[#2][9]",
                                            "isMember": "rows[#2][10]",
                                            "features": "rows[#2][11]",
                                            "firstEvent": "rows[#2][12]",
                                            "firstTransactionEvent": "rows[#2][13]",
                                            "access": "rows[#2][14]",
                                            "hasAccess": "rows[#2][15]",
                                            "hasCustomMetrics": "rows[#2][16]",
                                            "hasMinifiedStackTrace": "rows[#2][17]",
                                            "hasMonitors": "rows[#2][18]",
                                            "hasProfiles": "rows[#2][19]",
                                            "hasReplays": "rows[#2][20]",
                                            "hasSessions": "rows[#2][21]",
                                            "hasInsightsHttp": "rows[#2][22]",
                                            "hasInsightsDb": "rows[#2][23]",
                                            "hasInsightsAssets": "rows[#2][24]",
                                            "hasInsightsAppStart": "rows[#2][25]",
                                            "hasInsightsScreenLoad": "rows[#2][26]",
                                            "hasInsightsVitals": "rows[#2][27]",
                                            "hasInsightsCaches": "rows[#2][28]",
                                            "hasInsightsQueues": "rows[#2][29]",
                                            "hasInsightsLlmMonitoring": "rows[#2][30]",
                                            "team": "rows[#2][31]",
                                            "teams": "rows[#2][32]",
                                            "eventProcessing": "rows[#2][33]",
                                            "platforms": "rows[#2][34]",
                                            "hasUserReports": "rows[#2][35]",
                                            "environments": "rows[#2][36]",
                                            "latestRelease": "rows[#2][37]"
                                          }
                                        }
                                      }
                                    ]""")
                    .addBodyColumn(new DataColumnSpecCreator("Latest Deploys", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Stats", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Transaction Stats", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Session Stats", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Platform", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Is Bookmarked", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Is Member", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Features", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("First Event", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("First Transaction Event", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Access", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Access", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Custom Metrics", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Minified Stack Trace", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Monitors", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Profiles", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Replays", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Sessions", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Insights Http", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Insights Db", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Insights Assets", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Insights App Start", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Insights Screen Load", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Insights Vitals", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Insights Caches", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Insights Queues", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has Insights Llm Monitoring", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Team", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Teams", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Event Processing", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Platforms", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has User Reports", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Environments", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Latest Release", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default is the table form, because it is the identifier of the first mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * All four values are written as they are, including null strings. The order does not matter
     * because each one is keyed.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(CURSOR_KEY, cursor);
        settings.addBoolean(CURSOR_ENABLED_KEY, cursorEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read falls back to its default when the key is missing from the given settings.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        cursor = settings.getString(CURSOR_KEY, CURSOR_DEFAULT_VALUE);
        cursorEnabled = settings.getBoolean(CURSOR_ENABLED_KEY, false);
        // When the key is missing, the fallback here is the literal "raw_response", not
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper resolves it only if some mapper's
        // identifier equals that string.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the id or slug and the result format are required, and an empty string counts as
     * missing. The checks run in order, so when both are missing, the id or slug message is the
     * one thrown.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The no-argument form reads a value and the one-argument form replaces it. None of the
     * setters validate, so checks happen only in validateSettings.
     */
    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        organizationIdOrSlug = value;
    }

    String cursor() {
        return cursor;
    }

    void cursor(String value) {
        cursor = value;
    }

    boolean cursorEnabled() {
        return cursorEnabled;
    }

    void cursorEnabled(boolean value) {
        cursorEnabled = value;
    }


    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        // The field is copied into a local so the lambda below captures a single value.
        String resultFormat = resultFormat();
        // Searches MAPPERS in array order and returns the first mapper whose identifier equals the
        // stored format. A null or unknown format matches nothing, and orElseThrow then throws
        // NoSuchElementException.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
