/*
 * Holds the four user settings for updating a monitor: the organization and monitor identifiers, a
 * JSON request body and the chosen result format. It moves them to and from KNIME node settings
 * under fixed keys. Callers fill it through the paired getter and setter methods or through
 * loadSettingsFrom, check it with validateSettings and store it with saveSettingsTo. The static
 * MAPPERS array lists the response mappers on offer. resultFormat stores one mapper's identifier,
 * and getResponseMapper turns that identifier back into the mapper object.
 */
package com.bratavan.nodes.sentry.v0.operation.updateamonitor;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateAMonitorNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * A null default means a fresh instance fails validateSettings until an organization value is
     * supplied.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String MONITOR_ID_OR_SLUG_KEY = "monitorIdOrSlug";

    private static final String MONITOR_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String monitorIdOrSlug = MONITOR_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";

    /**
     * Read once through Utils.readToString when the class is initialized, so a new instance starts
     * with the example body rather than an empty one.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateAMonitorNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * Entry order matters because the first mapper supplies the default result format. The Jolt
     * shift spec moves each top-level field of the response object into one cell of row 0. The
     * index after rows[0] must match the position of the column added below. For example, status
     * goes to rows[0][4], the fifth column, Status. Adding or reordering a column without changing
     * its index puts values under the wrong heading.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"alertRule\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"slug\":\"rows[0][3]\",\"status\":\"rows[0][4]\",\"isMuted\":\"rows[0][5]\",\"type\":\"rows[0][6]\",\"config\":\"rows[0][7]\",\"dateCreated\":\"rows[0][8]\",\"project\":\"rows[0][9]\",\"environments\":\"rows[0][10]\",\"owner\":\"rows[0][11]\"}}]")
        .addBodyColumn(new DataColumnSpecCreator("Alert Rule", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Is Muted", BooleanCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Config", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Project", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Environments", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Owner", JSONCellFactory.TYPE).createSpec())
        .build(),
        new SimpleResponseMapper.Builder()
        .withBody()
        .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Static initializers run in textual order, so this field must stay below MAPPERS or it would
     * read an uninitialized array.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(MONITOR_ID_OR_SLUG_KEY, monitorIdOrSlug);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        monitorIdOrSlug = settings.getString(MONITOR_ID_OR_SLUG_KEY, MONITOR_ID_OR_SLUG_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so the user sees one message
     * at a time. Null and empty strings both count as missing. Schema validation of the body
     * against body_schema.json is attempted only once the body is known to be non-empty.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (monitorIdOrSlug == null || monitorIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Monitor Id or Slug” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        } else if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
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

    String monitorIdOrSlug() {
        return monitorIdOrSlug;
    }

    void monitorIdOrSlug(final String value) {
        monitorIdOrSlug = value;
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
     * Takes the first mapper whose identifier equals the stored result format. If none matches,
     * orElseThrow throws NoSuchElementException. A null resultFormat also matches nothing, because
     * it is passed as the argument to equals.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
