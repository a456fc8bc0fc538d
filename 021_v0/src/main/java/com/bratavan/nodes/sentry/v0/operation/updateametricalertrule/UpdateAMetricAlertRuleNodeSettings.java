/*
 * Holds the settings for one call that updates a metric alert rule: an organization id or slug, a
 * numeric alert rule id, a JSON request body and the chosen result format. The values move between
 * the node settings store and the fields through saveSettingsTo and loadSettingsFrom, using the
 * same keys both ways. validateSettings checks the required values and checks the body against a
 * JSON schema resource. The result format is kept as a mapper identifier, and getResponseMapper
 * resolves it against MAPPERS to pick how the response becomes a table.
 */
package com.bratavan.nodes.sentry.v0.operation.updateametricalertrule;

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

class UpdateAMetricAlertRuleNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String ALERT_RULE_ID_KEY = "alertRuleId";
    static final Integer ALERT_RULE_ID_DEFAULT_VALUE = 0;
    static final Integer ALERT_RULE_ID_MINIMUM_VALUE = null;
    static final Integer ALERT_RULE_ID_MAXIMUM_VALUE = null;
    private int alertRuleId = ALERT_RULE_ID_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    /**
     * The example body is loaded once, when the class is initialised, and is the body used when no
     * saved value exists.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateAMetricAlertRuleNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * MAPPERS is ordered: index 0 turns the response into one typed row and index 1 keeps the raw
     * body. The dialog combo box lists them in this order, and RESULT_FORMAT_DEFAULT_VALUE takes
     * its identifier from index 0.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"environment\":\"rows[0][0]\",\"projects\":\"rows[0][1]\",\"queryType\":\"rows[0][2]\",\"resolveThreshold\":\"rows[0][3]\",\"dataset\":\"rows[0][4]\",\"thresholdType\":\"rows[0][5]\",\"eventTypes\":\"rows[0][6]\",\"owner\":\"rows[0][7]\",\"originalAlertRuleId\":\"rows[0][8]\",\"comparisonDelta\":\"rows[0][9]\",\"snooze\":\"rows[0][10]\",\"errors\":\"rows[0][11]\",\"id\":\"rows[0][12]\",\"name\":\"rows[0][13]\",\"organizationId\":\"rows[0][14]\",\"query\":\"rows[0][15]\",\"aggregate\":\"rows[0][16]\",\"timeWindow\":\"rows[0][17]\",\"triggers\":\"rows[0][18]\",\"dateModified\":\"rows[0][19]\",\"dateCreated\":\"rows[0][20]\",\"createdBy\":\"rows[0][21]\",\"monitorType\":\"rows[0][22]\",\"activations\":\"rows[0][23]\",\"activationCondition\":\"rows[0][24]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Environment", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Query Type", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Resolve Threshold", DoubleCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Dataset", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Threshold Type", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Event Types", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Owner", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Original Alert Rule Id", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Comparison Delta", DoubleCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Snooze", BooleanCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Errors", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Organization Id", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Query", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Aggregate", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Time Window", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Triggers", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Date Modified", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Monitor Type", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Activations", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Activation Condition", LongCell.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * This must come after MAPPERS, because static fields start up in the order they appear.
     * Declared earlier, MAPPERS would still be null here and class loading would fail.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Each value is written under its own key, and loadSettingsFrom reads the same keys back.
     * Renaming a key stops earlier saved settings from loading.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addInt(ALERT_RULE_ID_KEY, alertRuleId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key that is missing falls back to a default. For the result format, the fallback is the
     * literal "raw_response", not the identifier of the first mapper.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        alertRuleId = settings.getInt(ALERT_RULE_ID_KEY, ALERT_RULE_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in order and stop at the first failure, so an empty body is reported before
     * any schema check runs. The alert rule id is not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // The schema check runs only after the body is known to be non-empty. It reads
        // BODY_JSON_SCHEMA_FILE relative to this class.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    int alertRuleId() {
        return alertRuleId;
    }

    void alertRuleId(final int value) {
        alertRuleId = value;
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
     * This is a linear search by identifier that returns the first match. If resultFormat is null
     * or matches no mapper, equals never returns true and orElseThrow throws
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
