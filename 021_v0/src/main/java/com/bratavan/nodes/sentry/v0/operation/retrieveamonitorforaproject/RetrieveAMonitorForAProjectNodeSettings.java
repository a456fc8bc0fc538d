/*
 * Holds the node's four string settings, persists them under fixed keys and checks that all are
 * present. It also defines the two response mappers a user can choose. One reshapes the JSON
 * monitor object into a single-row table with typed columns; the other is built with its body
 * option. The stored resultFormat is an identifier string that getResponseMapper turns back into
 * one of those mappers.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveamonitorforaproject;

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

/**
 * Retrieve a Monitor for a Project
 *
 */
class RetrieveAMonitorForAProjectNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * Required values default to null, so an unconfigured node fails validateSettings until each
     * is set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String MONITOR_ID_OR_SLUG_KEY = "monitorIdOrSlug";
    private static final String MONITOR_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String monitorIdOrSlug = MONITOR_ID_OR_SLUG_DEFAULT_VALUE;

    /**
     * The dialog lists the mappers in this order, and the first entry supplies the default format.
     * In the first mapper, the shift spec sends each top-level response field to rows[0][i], and i
     * must equal the position of the matching addBodyColumn call. For example, isMuted goes to
     * rows[0][5], the sixth column, "Is Muted", typed Boolean. alertRule, config, project,
     * environments and owner become JSON cells, and dateCreated becomes a zoned date-time.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"alertRule\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"slug\":\"rows[0][3]\",\"status\":\"rows[0][4]\",\"isMuted\":\"rows[0][5]\",\"type\":\"rows[0][6]\",\"config\":\"rows[0][7]\",\"dateCreated\":\"rows[0][8]\",\"project\":\"rows[0][9]\",\"environments\":\"rows[0][10]\",\"owner\":\"rows[0][11]\"}}]")
        .addBodyColumn(new DataColumnSpecCreator("Alert Rule", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Is Muted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Config", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Project", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Environments", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Owner", JSONCellFactory.TYPE).createSpec())
        .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Declared after MAPPERS because static fields initialize in text order; above it, MAPPERS
     * would still be null here and class initialization would fail.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all four values as they are, null ones included.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(MONITOR_ID_OR_SLUG_KEY, monitorIdOrSlug);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Absent id keys fall back to null. An absent result format falls back to the literal
     * "raw_response", which getResponseMapper resolves only if it equals some mapper's identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        monitorIdOrSlug = settings.getString(MONITOR_ID_OR_SLUG_KEY, MONITOR_ID_OR_SLUG_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks the fields in declaration order and throws on the first null or empty one; a value
     * made only of spaces is not empty and passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (monitorIdOrSlug == null || monitorIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Monitor Id or Slug” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * These getter and setter pairs perform no checks; values set through them are checked only
     * when validateSettings runs.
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

    String monitorIdOrSlug() {
        return monitorIdOrSlug;
    }

    void monitorIdOrSlug(final String value) {
        monitorIdOrSlug = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order for the first identifier equal to resultFormat. With no match,
     * orElseThrow raises NoSuchElementException, which reaches both the dialog's load and the
     * model's configure and execute.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
