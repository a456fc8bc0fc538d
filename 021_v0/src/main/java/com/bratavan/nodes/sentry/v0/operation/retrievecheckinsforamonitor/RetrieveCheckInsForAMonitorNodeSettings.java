/*
 * Holds the node's three options (organization identifier, monitor identifier and result format)
 * and moves them to and from KNIME settings under fixed keys. MAPPERS lists the available response
 * mappers; resultFormat stores a mapper identifier, and getResponseMapper turns it back into a
 * mapper. The dialog and the model each own a separate instance and call validateSettings before
 * relying on the values.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievecheckinsforamonitor;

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

class RetrieveCheckInsForAMonitorNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * Both identifiers start as null, so a fresh instance fails validation until they are set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String MONITOR_ID_OR_SLUG_KEY = "monitorIdOrSlug";
    private static final String MONITOR_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String monitorIdOrSlug = MONITOR_ID_OR_SLUG_DEFAULT_VALUE;

    /**
     * Order matters here: index 0 is the default format, and the dialog lists entries in this
     * order. The first mapper uses a Jolt shift that moves each field of every array element into
     * a row at that element's position, with column indexes 0 to 8 matching the order of the
     * addBodyColumn calls; for example, status goes to index 3, the Status column. The second is a
     * SimpleResponseMapper built with withBody.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"groups\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"environment\":\"rows[#2][2]\",\"status\":\"rows[#2][3]\",\"duration\":\"rows[#2][4]\",\"dateCreated\":\"rows[#2][5]\",\"attachmentId\":\"rows[#2][6]\",\"expectedTime\":\"rows[#2][7]\",\"monitorConfig\":\"rows[#2][8]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Groups", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Environment", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Duration", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attachment Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Expected Time", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Monitor Config", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),

        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * A new instance defaults to the identifier of the first mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(MONITOR_ID_OR_SLUG_KEY, monitorIdOrSlug);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        monitorIdOrSlug = settings.getString(MONITOR_ID_OR_SLUG_KEY, MONITOR_ID_OR_SLUG_DEFAULT_VALUE);

        // A missing key falls back to the literal raw_response rather than the default above, so
        // settings without this key resolve only if some mapper has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in field order and stop at the first failure; an empty string counts as missing,
     * and resultFormat is checked only for presence, not for whether any mapper has that
     * identifier.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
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
        organizationIdOrSlug = value;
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
     * Searches in array order by identifier; when identifiers repeat, the first match wins, and
     * when none matches, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
