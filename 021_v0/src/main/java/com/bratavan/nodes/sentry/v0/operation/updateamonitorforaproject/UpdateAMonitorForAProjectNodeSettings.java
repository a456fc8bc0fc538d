/*
 * Holds the five settings of the node that updates a monitor for a project, stores and restores
 * them in KNIME node settings, and checks them before use. Each setting has a storage key, a
 * default and a field. saveSettingsTo and loadSettingsFrom use the same keys, and validateSettings
 * rejects missing values and a body that breaks the bundled JSON schema. MAPPERS lists the ways a
 * response can be turned into a table. getResponseMapper uses the stored result format to choose
 * one of them.
 */
package com.bratavan.nodes.sentry.v0.operation.updateamonitorforaproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

@SuppressWarnings("unused")
class UpdateAMonitorForAProjectNodeSettings {

    /**
     * Each key is the name under which the value is saved and loaded, so renaming a key makes
     * workflows saved earlier load the default instead.
     */
    private final static String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default leaves the field null until it is loaded or set, and validateSettings reports
     * a null value as missing.
     */
    private final static String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private final static String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private final static String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private final static String MONITOR_ID_OR_SLUG_KEY = "monitorIdOrSlug";
    private final static String MONITOR_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String monitorIdOrSlug = MONITOR_ID_OR_SLUG_DEFAULT_VALUE;

    private final static String BODY_KEY = "body";
    /**
     * Evaluated once, when the class is initialized, from the example JSON resource beside this
     * class, so a new node starts with a sample body rather than an empty one.
     */
    private final static String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateAMonitorForAProjectNodeSettings.class);
    /**
     * Name of the schema resource that validateSettings checks the body against; it is resolved
     * relative to this class.
     */
    private final static String BODY_JSON_SCHEMA_FILE = "body_schema.json";
            private String body = BODY_DEFAULT_VALUE;

    /**
     * Order matters: the first mapper supplies the default result format, and getResponseMapper
     * picks a mapper by identifier. The Jolt shift moves each top-level response field into row 0
     * at a fixed column index, and the columns below are added in the same order. For example,
     * "isMuted" goes to index 5 and becomes the Boolean column "Is Muted". Adding a field needs
     * both a spec entry and a column at the matching index.
     */
    final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
				.useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"alertRule\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"slug\":\"rows[0][3]\",\"status\":\"rows[0][4]\",\"isMuted\":\"rows[0][5]\",\"type\":\"rows[0][6]\",\"config\":\"rows[0][7]\",\"dateCreated\":\"rows[0][8]\",\"project\":\"rows[0][9]\",\"environments\":\"rows[0][10]\",\"owner\":\"rows[0][11]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("Alert Rule", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Slug", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Is Muted", BooleanCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Config", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Project", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Environments", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Owner", JSONCellFactory.TYPE).createSpec()).build(),
		new SimpleResponseMapper.Builder().withBody().build() };
    private final static String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Taken from the first mapper, so the default format follows the order of the array.
     */
    private final static String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field as it stands, nulls included; no checks run here.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, this.projectIdOrSlug);
        settings.addString(MONITOR_ID_OR_SLUG_KEY, this.monitorIdOrSlug);
        settings.addString(BODY_KEY, this.body);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        this.projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        this.monitorIdOrSlug = settings.getString(MONITOR_ID_OR_SLUG_KEY, MONITOR_ID_OR_SLUG_DEFAULT_VALUE);
        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // When the key is absent, the result format falls back to the identifier "raw_response",
        // and getResponseMapper must later find that identifier among MAPPERS.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in field order and only the first failure is thrown. The schema check runs only
     * after the body is known to be non-null and non-empty, so JSON that breaks the schema gets
     * its own message.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty())
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        if (this.projectIdOrSlug == null || this.projectIdOrSlug.isEmpty())
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        if (this.monitorIdOrSlug == null || this.monitorIdOrSlug.isEmpty())
            throw new InvalidSettingsException("Value for “Monitor Id or Slug” is required.");
        if (this.body == null || this.body.isEmpty())
            throw new InvalidSettingsException("Value for “Body” is required.");
        if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, getClass()))
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        if (this.resultFormat == null || this.resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    String organizationIdOrSlug() {
        return this.organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        this.organizationIdOrSlug = value;
    }

    String projectIdOrSlug() {
        return this.projectIdOrSlug;
    }

    void projectIdOrSlug(String value) {
        this.projectIdOrSlug = value;
    }

    String monitorIdOrSlug() {
        return this.monitorIdOrSlug;
    }

    void monitorIdOrSlug(String value) {
        this.monitorIdOrSlug = value;
    }

    String body() {
        return this.body;
    }

    void body(String value) {
        this.body = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored format. If none matches, for
     * example when resultFormat was set to an identifier absent from MAPPERS, orElseThrow raises
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter((m) -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
