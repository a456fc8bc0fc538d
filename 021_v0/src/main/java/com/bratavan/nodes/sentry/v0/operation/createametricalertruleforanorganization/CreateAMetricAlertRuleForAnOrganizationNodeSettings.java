/*
 * Holds the node's three string options: the organization id or slug, the JSON request body and
 * the result-format identifier. It also keeps their defaults and NodeSettings keys, and validates
 * them. saveSettingsTo and loadSettingsFrom round-trip the fields under fixed keys, and
 * validateSettings checks them in a fixed order, throwing on the first failure. getResponseMapper
 * turns the stored identifier back into one of the MAPPERS. The dialog and the model each keep
 * their own instance, so they share only the static defaults and MAPPERS, and field values travel
 * through saved settings.
 */
package com.bratavan.nodes.sentry.v0.operation.createametricalertruleforanorganization;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateAMetricAlertRuleForAnOrganizationNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * A null default leaves a new node without a slug, so validation fails until the user enters
     * one.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    /**
     * Stored as entered; validateSettings treats both null and empty as missing.
     */
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";

    /**
     * Read once when the class initializes, from the body_example.json resource found relative to
     * this class, so new nodes start with an example body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils
            .readToString("body_example.json",
                    CreateAMetricAlertRuleForAnOrganizationNodeSettings.class);

    /**
     * Name of the schema resource that validateSettings checks the body against, looked up
     * relative to this class when validation runs.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Raw JSON text that execute sends unchanged as the POST body.
     */
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Order matters, because entry 0 is the default format and the combo box's initial selection.
     * The first mapper's Jolt shift puts each top-level field of the created rule into a single
     * row at rows[0][n], and the n-th addBodyColumn call describes that position. For example,
     * timeWindow goes to rows[0][17], and the eighteenth column is Time Window, a long. The 25
     * paths and 25 columns have to stay in step whenever either list changes.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder().useJoltMapping(
                    "[{\"operation\":\"shift\",\"spec\":{\"environment\":\"rows[0][0]\",\"projects\":\"rows[0][1]\",\"queryType\":\"rows[0][2]\",\"resolveThreshold\":\"rows[0][3]\",\"dataset\":\"rows[0][4]\",\"thresholdType\":\"rows[0][5]\",\"eventTypes\":\"rows[0][6]\",\"owner\":\"rows[0][7]\",\"originalAlertRuleId\":\"rows[0][8]\",\"comparisonDelta\":\"rows[0][9]\",\"snooze\":\"rows[0][10]\",\"errors\":\"rows[0][11]\",\"id\":\"rows[0][12]\",\"name\":\"rows[0][13]\",\"organizationId\":\"rows[0][14]\",\"query\":\"rows[0][15]\",\"aggregate\":\"rows[0][16]\",\"timeWindow\":\"rows[0][17]\",\"triggers\":\"rows[0][18]\",\"dateModified\":\"rows[0][19]\",\"dateCreated\":\"rows[0][20]\",\"createdBy\":\"rows[0][21]\",\"monitorType\":\"rows[0][22]\",\"activations\":\"rows[0][23]\",\"activationCondition\":\"rows[0][24]\"}}]")
                    .addBodyColumn(
                            new DataColumnSpecCreator("Environment", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Query Type", LongCell.LongCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Resolve Threshold", DoubleCell.DoubleCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Dataset", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Threshold Type", LongCell.LongCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Event Types", JSONCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Owner", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Original Alert Rule Id",
                                    StringCell.StringCellFactory.TYPE)
                                            .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Comparison Delta", DoubleCell.DoubleCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Snooze", BooleanCell.BooleanCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Errors", JSONCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Organization Id",
                            StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Query", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Aggregate", StringCell.StringCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Time Window", LongCell.LongCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Triggers", JSONCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Date Modified", ZonedDateTimeCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Monitor Type", LongCell.LongCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Activations", JSONCellFactory.TYPE)
                                    .createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Activation Condition",
                                    LongCell.LongCellFactory.TYPE)
                                            .createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default format is the identifier of the Jolt table mapper at index 0.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0]
            .identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        // Writes all three fields under the same keys that loadSettingsFrom reads back.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back instead of throwing, so older settings still load. For the format
        // the fallback is the literal raw_response, which getResponseMapper must then find among
        // the MAPPERS identifiers.
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY,
                ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Checks run in the order slug, body presence, body schema, result format, and the first
        // failure is thrown. The schema check is reached only with a non-empty body; e.g. a body
        // of {} passes the presence check, and the outcome then depends only on body_schema.json.
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Organization Id or Slug” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Body” is required.");
        }
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE,
                getClass())) {
            throw new InvalidSettingsException(
                    "“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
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
     * Linear search for the first mapper whose identifier equals the stored string. If none
     * matches, orElseThrow throws NoSuchElementException, which reaches the caller in the dialog's
     * load, in configure and in execute.
     */
    ResponseMapper getResponseMapper() {
        // The lambda captures this effectively final local copy of the field's value.
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat)).findFirst()
                .orElseThrow();
    }
}
