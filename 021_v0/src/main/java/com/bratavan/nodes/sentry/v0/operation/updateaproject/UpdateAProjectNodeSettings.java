/*
 * Holds and persists the four settings of a node that sends an update request for a project:
 * organization and project identifiers, a JSON request body and the chosen result format. Values
 * move between the fields and KNIME settings objects through saveSettingsTo and loadSettingsFrom
 * under fixed string keys, and validateSettings checks them before use. The static MAPPERS array
 * lists the ways a response can be turned into output, and the stored result format picks one of
 * them by identifier in getResponseMapper. Static fields initialize in declaration order, and the
 * result format default reads MAPPERS, so that order matters.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Mutable per-instance state with package-private access; every setting is a String, and each has
 * a getter and setter overload pair below.
 */
class UpdateAProjectNodeSettings {
    /**
     * Keys are the names stored in the KNIME settings tree; renaming one means previously saved
     * values are no longer found and load falls back to the default.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default means a freshly created instance fails validateSettings until an organization
     * value is set; the same holds for the project identifier below.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    /**
     * Read once from the class-path resource body_example.json, resolved against this class, when
     * the class is initialized, so new instances start with that example body instead of no body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateAProjectNodeSettings.class);
    /**
     * Only the resource name is stored here; validateSettings passes it with this class to
     * Utils.validateJsonBySchema, which resolves it.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Order matters: index 0 supplies the default result format, and getResponseMapper returns the
     * first entry whose identifier matches. The first mapper's Jolt shift moves each top-level
     * response field into a single row at rows[0][i], and the i-th addBodyColumn call defines
     * column i, so spec indices and column order must stay aligned. For example dateCreated goes
     * to rows[0][7], the eighth column added, "Date Created", typed as a zoned date-time.
     * Inserting a column without renumbering the spec would put every later field under the wrong
     * column.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"stats\":\"rows[0][0]\",\"transactionStats\":\"rows[0][1]\",\"sessionStats\":\"rows[0][2]\",\"id\":\"rows[0][3]\",\"slug\":\"rows[0][4]\",\"name\":\"rows[0][5]\",\"platform\":\"rows[0][6]\",\"dateCreated\":\"rows[0][7]\",\"isBookmarked\":\"rows[0][8]\",\"isMember\":\"rows[0][9]\",\"features\":\"rows[0][10]\",\"firstEvent\":\"rows[0][11]\",\"firstTransactionEvent\":\"rows[0][12]\",\"access\":\"rows[0][13]\",\"hasAccess\":\"rows[0][14]\",\"hasCustomMetrics\":\"rows[0][15]\",\"hasMinifiedStackTrace\":\"rows[0][16]\",\"hasMonitors\":\"rows[0][17]\",\"hasProfiles\":\"rows[0][18]\",\"hasReplays\":\"rows[0][19]\",\"hasSessions\":\"rows[0][20]\",\"hasInsightsHttp\":\"rows[0][21]\",\"hasInsightsDb\":\"rows[0][22]\",\"hasInsightsAssets\":\"rows[0][23]\",\"hasInsightsAppStart\":\"rows[0][24]\",\"hasInsightsScreenLoad\":\"rows[0][25]\",\"hasInsightsVitals\":\"rows[0][26]\",\"hasInsightsCaches\":\"rows[0][27]\",\"hasInsightsQueues\":\"rows[0][28]\",\"hasInsightsLlmMonitoring\":\"rows[0][29]\",\"isInternal\":\"rows[0][30]\",\"isPublic\":\"rows[0][31]\",\"avatar\":\"rows[0][32]\",\"color\":\"rows[0][33]\",\"status\":\"rows[0][34]\",\"team\":\"rows[0][35]\",\"teams\":\"rows[0][36]\",\"latestRelease\":\"rows[0][37]\",\"options\":\"rows[0][38]\",\"digestsMinDelay\":\"rows[0][39]\",\"digestsMaxDelay\":\"rows[0][40]\",\"subjectPrefix\":\"rows[0][41]\",\"allowedDomains\":\"rows[0][42]\",\"resolveAge\":\"rows[0][43]\",\"dataScrubber\":\"rows[0][44]\",\"dataScrubberDefaults\":\"rows[0][45]\",\"safeFields\":\"rows[0][46]\",\"storeCrashReports\":\"rows[0][47]\",\"sensitiveFields\":\"rows[0][48]\",\"subjectTemplate\":\"rows[0][49]\",\"securityToken\":\"rows[0][50]\",\"securityTokenHeader\":\"rows[0][51]\",\"verifySSL\":\"rows[0][52]\",\"scrubIPAddresses\":\"rows[0][53]\",\"scrapeJavaScript\":\"rows[0][54]\",\"groupingConfig\":\"rows[0][55]\",\"groupingEnhancements\":\"rows[0][56]\",\"groupingEnhancementsBase\":\"rows[0][57]\",\"secondaryGroupingExpiry\":\"rows[0][58]\",\"secondaryGroupingConfig\":\"rows[0][59]\",\"groupingAutoUpdate\":\"rows[0][60]\",\"fingerprintingRules\":\"rows[0][61]\",\"organization\":\"rows[0][62]\",\"plugins\":\"rows[0][63]\",\"platforms\":\"rows[0][64]\",\"processingIssues\":\"rows[0][65]\",\"defaultEnvironment\":\"rows[0][66]\",\"relayPiiConfig\":\"rows[0][67]\",\"builtinSymbolSources\":\"rows[0][68]\",\"dynamicSamplingBiases\":\"rows[0][69]\",\"eventProcessing\":\"rows[0][70]\",\"symbolSources\":\"rows[0][71]\",\"extrapolateMetrics\":\"rows[0][72]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Stats", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Transaction Stats", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Session Stats", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Platform", StringCell.StringCellFactory.TYPE).createSpec())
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
.addBodyColumn(new DataColumnSpecCreator("Color", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Team", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Teams", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Latest Release", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Options", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Digests Min Delay", LongCell.LongCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Digests Max Delay", LongCell.LongCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Subject Prefix", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Allowed Domains", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Resolve Age", LongCell.LongCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Data Scrubber", BooleanCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Data Scrubber Defaults", BooleanCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Safe Fields", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Store Crash Reports", LongCell.LongCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Sensitive Fields", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Subject Template", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Security Token", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Security Token Header", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Verify SSL", BooleanCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Scrub IP Addresses", BooleanCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Scrape Java Script", BooleanCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Grouping Config", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Grouping Enhancements", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Grouping Enhancements Base", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Secondary Grouping Expiry", LongCell.LongCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Secondary Grouping Config", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Grouping Auto Update", BooleanCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Fingerprinting Rules", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Organization", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Plugins", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Platforms", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Processing Issues", LongCell.LongCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Default Environment", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Relay Pii Config", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Builtin Symbol Sources", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Dynamic Sampling Biases", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Event Processing", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Symbol Sources", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Extrapolate Metrics", BooleanCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must stay below MAPPERS: reading a static field by simple name before its declaration is a
     * compile-time forward-reference error.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all four values under the same keys loadSettingsFrom reads, so a key changed in one
     * method must be changed in the other or saved values are lost on load.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each getString call returns the given default when the key is absent, so settings saved
     * without a key still load. The result format falls back to the literal "raw_response" rather
     * than to RESULT_FORMAT_DEFAULT_VALUE.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the exception names only the
     * first missing or bad value. The body null and empty check runs before the schema check, so
     * Utils.validateJsonBySchema is only reached with a non-empty string.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Validates the body text against body_schema.json resolved through getClass(); a false
        // result becomes the error, and no other field is checked against a schema.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        // Only presence is checked; a non-empty value that matches no mapper identifier passes
        // here and fails later in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Each setting has an overloaded pair: the no-argument form returns the field and the
     * one-argument form replaces it without checks, so bad values are caught only by
     * validateSettings.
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

    String body() {
        return body;
    }

    void body(final String value) {
        body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Scans MAPPERS in array order and returns the first mapper whose identifier equals the stored
     * result format; with no match, the argument-less orElseThrow throws NoSuchElementException.
     * For example, with the initial default the format equals MAPPERS[0].identifier(), so the
     * table mapper is returned.
     */
    ResponseMapper getResponseMapper() {
        // Read once into a local so every comparison in the stream uses the same value; the local
        // shadows the field of the same name.
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
