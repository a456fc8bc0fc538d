/*
 * Holds the settings for the operation that updates an organization: an organization id or slug, a
 * JSON request body with an on/off flag, and the chosen result format. The values are written to
 * and read from KNIME NodeSettings under fixed keys by saveSettingsTo and loadSettingsFrom, and
 * validateSettings checks the required ones. MAPPERS offers two response mappers. The first turns
 * the response JSON into a one-row table with typed columns. The second is built with withBody.
 * resultFormat stores only the identifier of the chosen mapper, and getResponseMapper resolves
 * that string back to the mapper object.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganization;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateAnOrganizationNodeSettings {

    // Organization-Id-or-Slug

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * With a null default, a freshly created instance fails validateSettings until an organization
     * value is set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    // Body

    private static final String BODY_KEY = "body";

    /**
     * Read once, when the class loads, from the resource body_example.json located relative to
     * this class; it is also the fallback when loaded settings lack the body key.
     */
    private static final String BODY_DEFAULT_VALUE =
        Utils.readToString("body_example.json", UpdateAnOrganizationNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    // Body-enabled

    private static final String BODY_ENABLED_KEY = "bodyEnabled";

    /**
     * Starts disabled, and falls back to false when the key is missing on load.
     */
    private boolean bodyEnabled = false;

    // Response

    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"access\":\"rows[0][0]\",\"allowSharedIssues\":\"rows[0][1]\",\"availableRoles\":\"rows[0][2]\",\"avatar\":\"rows[0][3]\",\"dataScrubber\":\"rows[0][4]\",\"dataScrubberDefaults\":\"rows[0][5]\",\"dateCreated\":\"rows[0][6]\",\"defaultRole\":\"rows[0][7]\",\"enhancedPrivacy\":\"rows[0][8]\",\"experiments\":\"rows[0][9]\",\"features\":\"rows[0][10]\",\"id\":\"rows[0][11]\",\"isDefault\":\"rows[0][12]\",\"isEarlyAdopter\":\"rows[0][13]\",\"name\":\"rows[0][14]\",\"onboardingTasks\":\"rows[0][15]\",\"openMembership\":\"rows[0][16]\",\"pendingAccessRequests\":\"rows[0][17]\",\"projects\":\"rows[0][18]\",\"quota\":\"rows[0][19]\",\"require2FA\":\"rows[0][20]\",\"safeFields\":\"rows[0][21]\",\"scrapeJavaScript\":\"rows[0][22]\",\"scrubIPAddresses\":\"rows[0][23]\",\"sensitiveFields\":\"rows[0][24]\",\"slug\":\"rows[0][25]\",\"status\":\"rows[0][26]\",\"storeCrashReports\":\"rows[0][27]\",\"teams\":\"rows[0][28]\",\"trustedRelays\":\"rows[0][29]\"}}]")
            .addBodyColumn(
                new DataColumnSpecCreator("Access", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Allow Shared Issues", BooleanCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Available Roles", JSONCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Avatar", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Data Scrubber", BooleanCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Data Scrubber Defaults", BooleanCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Default Role", StringCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Enhanced Privacy", BooleanCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Experiments", JSONCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Features", JSONCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Id", StringCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Is Default", BooleanCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Is Early Adopter", BooleanCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Onboarding Tasks", JSONCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Open Membership", BooleanCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Pending Access Requests", LongCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Quota", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Require2fa", BooleanCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Safe Fields", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Scrape Java Script", BooleanCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Scrub IP Addresses", BooleanCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Sensitive Fields", JSONCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Slug", StringCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Status", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Store Crash Reports", LongCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Teams", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Trusted Relays", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Key under which the identifier of the chosen mapper is stored; the stored value is a plain
     * string, not the mapper, so it can be saved and loaded like any other setting.
     */
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Defaults to the identifier of MAPPERS[0], the table mapper. Its shift spec puts each
     * response field at row 0, column n, in the same order as the addBodyColumn calls; for example
     * id goes to rows[0][11], and the twelfth column is Id. Adding or moving a field means
     * changing both the spec and the column list together.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE =
        MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all four values under their keys; loadSettingsFrom reads the same keys, so renaming a
     * key stops previously saved values from being found.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(BODY_KEY, body);
        settings.addBoolean(BODY_ENABLED_KEY, bodyEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read supplies a fallback, so settings saved without one of these keys still load
     * instead of throwing InvalidSettingsException.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {

        organizationIdOrSlug = settings
            .getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        bodyEnabled = settings.getBoolean(BODY_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the organization value and the result format are required; null and the empty string
     * are both rejected, while whitespace-only text passes.
     */
    void validateSettings() throws InvalidSettingsException {

        if ((organizationIdOrSlug == null) || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for \u201cOrganization Id or Slug\u201d is required.");
        }

        // body - no validation

        // bodyEnabled - no validation

        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for \u201cResult Format\u201d is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    /**
     * Setters store the value as given, null included; nothing is checked until validateSettings
     * runs.
     */
    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    String body() {
        return body;
    }

    void body(final String value) {
        body = value;
    }

    boolean bodyEnabled() {
        return bodyEnabled;
    }

    void bodyEnabled(final boolean value) {
        bodyEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order for the first mapper whose identifier equals the stored result
     * format; if none matches, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        // Copied into a local because the lambda below needs an effectively final variable; it
        // shadows the field of the same name.
        final String resultFormat = resultFormat();
        return Arrays.stream(UpdateAnOrganizationNodeSettings.MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
