/*
 * Holds the node's four string settings, reads and writes them under fixed keys, checks that each
 * is non-empty and resolves the result format to one of two response mappers. The dialog and the
 * model each own an instance and exchange values only through NodeSettings. MAPPERS lists the
 * selectable formats: the first turns the JSON array of check-ins into a table of nine typed
 * columns, and the second is built with the body included.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievecheckinsforamonitorbyproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveCheckInsForAMonitorByProjectNodeSettings {

    // organizationIdOrSlug

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default means a fresh node fails validateSettings until this identifier is entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    // projectIdOrSlug

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    // monitorIdOrSlug

    private static final String MONITOR_ID_OR_SLUG_KEY = "monitorIdOrSlug";
    private static final String MONITOR_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String monitorIdOrSlug = MONITOR_ID_OR_SLUG_DEFAULT_VALUE;


    /**
     * Order matters: index 0 is the default format, and the combo box lists entries in this order.
     * The Jolt shift matches each element of the top-level array and writes its fields into
     * rows[#2][n], where #2 is that element's index; for example the second check-in's status
     * lands in rows[1][3], the Status column. Column indices 0 to 8 must match the order of the
     * addBodyColumn calls.
     */
    static final ResponseMapper[] MAPPERS = {
                new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"groups\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"environment\":\"rows[#2][2]\",\"status\":\"rows[#2][3]\",\"duration\":\"rows[#2][4]\",\"dateCreated\":\"rows[#2][5]\",\"attachmentId\":\"rows[#2][6]\",\"expectedTime\":\"rows[#2][7]\",\"monitorConfig\":\"rows[#2][8]\"}}}]").addBodyColumn(new DataColumnSpecCreator("Groups", JSONCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Environment", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Duration", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Attachment Id", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Expected Time", ZonedDateTimeCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Monitor Config", StringCell.StringCellFactory.TYPE).createSpec()).build(),
                new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static fields initialise in textual order, so MAPPERS must stay above this line or it would
     * still be null here.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(MONITOR_ID_OR_SLUG_KEY, monitorIdOrSlug);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys fall back to defaults rather than throwing: the identifiers become null, which
     * validateSettings rejects, and the result format becomes "raw_response".
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        monitorIdOrSlug = settings.getString(MONITOR_ID_OR_SLUG_KEY, MONITOR_ID_OR_SLUG_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in field order and stop at the first empty value, so only one missing field is
     * reported at a time.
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

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        this.organizationIdOrSlug = value;
    }

    String projectIdOrSlug() {
        return projectIdOrSlug;
    }

    void projectIdOrSlug(final String value) {
        this.projectIdOrSlug = value;
    }

    String monitorIdOrSlug() {
        return monitorIdOrSlug;
    }

    void monitorIdOrSlug(final String value) {
        this.monitorIdOrSlug = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Linear search by identifier; orElseThrow raises NoSuchElementException when no mapper's
     * identifier equals the stored format.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
