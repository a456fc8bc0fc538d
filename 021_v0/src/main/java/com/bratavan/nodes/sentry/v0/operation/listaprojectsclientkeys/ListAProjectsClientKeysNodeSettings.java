/*
 * Holds the node's configuration: two required path values, two optional query values that each
 * have an enabled flag, and the identifier of the response mapper. saveSettingsTo and
 * loadSettingsFrom move these fields to and from the node settings under fixed keys.
 * validateSettings checks the required ones, and getResponseMapper turns the stored identifier
 * back into one of the MAPPERS. The dialog and the model each keep their own instance and exchange
 * values only through stored settings.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsclientkeys;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This is the settings for ListAProjectsClientKeys.
 * List client keys bound to a project.
 *
 **/
class ListAProjectsClientKeysNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * With null defaults for both path values, a new node fails validation until both are entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String CURSOR_KEY = "cursor";

    /**
     * The cursor is optional and has no effect unless cursorEnabled is true.
     */
    private static final String CURSOR_DEFAULT_VALUE = null;

    private String cursor = CURSOR_DEFAULT_VALUE;

    private static final String CURSOR_ENABLED_KEY = "cursorEnabled";

    /**
     * False by default, so neither optional query parameter is sent until it is enabled.
     */
    private boolean cursorEnabled = false;

    private static final String STATUS_KEY = "status";

    private static final String STATUS_DEFAULT_VALUE = null;

    private String status = STATUS_DEFAULT_VALUE;

    private static final String STATUS_ENABLED_KEY = "statusEnabled";

    private boolean statusEnabled = false;

    /**
     * Result formats in the order the dialog lists them. The first runs a Jolt shift over the
     * reply: each element of the top-level array becomes row #2, its array index, and each named
     * field goes to a fixed column position matching the addBodyColumn order. For example, the
     * third key's secret lands at rows[2][4], the Secret column, and its dateCreated at position
     * 11, a zoned date-time column. The second is built from SimpleResponseMapper with withBody()
     * and lists no columns of its own.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"id\":\"rows[#2][0]\",\"name\":\"rows[#2][1]\",\"label\":\"rows[#2][2]\",\"public\":\"rows[#2][3]\",\"secret\":\"rows[#2][4]\",\"projectId\":\"rows[#2][5]\",\"isActive\":\"rows[#2][6]\",\"rateLimit\":\"rows[#2][7]\",\"dsn\":\"rows[#2][8]\",\"browserSdkVersion\":\"rows[#2][9]\",\"browserSdk\":\"rows[#2][10]\",\"dateCreated\":\"rows[#2][11]\",\"dynamicSdkLoaderOptions\":\"rows[#2][12]\",\"useCase\":\"rows[#2][13]\"}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Label", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Public", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Secret", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Project Id", LongCell.LongCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Is Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Rate Limit", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Dsn", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Browser Sdk Version", StringCell.StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Browser Sdk", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Dynamic Sdk Loader Options", JSONCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Use Case", StringCell.StringCellFactory.TYPE).createSpec())
.build()
, new SimpleResponseMapper.Builder()
.withBody()
.build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * A new settings object defaults to the first mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current parameters to settings object.
     *
     * @param settings The settings to write parameters into.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // Every field is written, including optional values whose checkbox is off, so a value
        // typed while disabled survives a save and reload.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);

        settings.addString(PROJECT_ID_OR_SLUG_KEY, this.projectIdOrSlug);

        settings.addString(CURSOR_KEY, this.cursor);

        settings.addBoolean(CURSOR_ENABLED_KEY, this.cursorEnabled);

        settings.addString(STATUS_KEY, this.status);

        settings.addBoolean(STATUS_ENABLED_KEY, this.statusEnabled);

        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);

    }

    /**
     * Loads parameters from <code>settings</code> into this object.
     *
     * @param settings The settings to read the parameters from.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each read supplies a default, so settings that lack a key load without an exception.
        this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);

        this.projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);

        this.cursor = settings.getString(CURSOR_KEY, CURSOR_DEFAULT_VALUE);

        this.cursorEnabled = settings.getBoolean(CURSOR_ENABLED_KEY, false);

        this.status = settings.getString(STATUS_KEY, STATUS_DEFAULT_VALUE);

        this.statusEnabled = settings.getBoolean(STATUS_ENABLED_KEY, false);

        // When the key is missing, the fallback is the identifier raw_response, which
        // getResponseMapper must then find among MAPPERS.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");

    }

    /**
     * Validate the current settings in this object.
     *
     * @throws InvalidSettingsException If invalid configuration.
     */
    void validateSettings() throws InvalidSettingsException {
        // Only the two path values and the result format are required, and an empty string fails
        // just as null does; cursor and status are not checked even when enabled.
        if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }

        if (this.projectIdOrSlug == null || this.projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }

        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    String organizationIdOrSlug() {
        return this.organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        this.organizationIdOrSlug = value;
    }

    String projectIdOrSlug() {
        return this.projectIdOrSlug;
    }

    void projectIdOrSlug(final String value) {
        this.projectIdOrSlug = value;
    }

    String cursor() {
        return this.cursor;
    }

    void cursor(final String value) {
        this.cursor = value;
    }

    boolean cursorEnabled() {
        return this.cursorEnabled;
    }

    void cursorEnabled(final boolean value) {
        this.cursorEnabled = value;
    }

    String status() {
        return this.status;
    }

    void status(final String value) {
        this.status = value;
    }

    boolean statusEnabled() {
        return this.statusEnabled;
    }

    void statusEnabled(final boolean value) {
        this.statusEnabled = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Linear search by identifier in which the first match wins; orElseThrow raises
     * NoSuchElementException when no entry of MAPPERS has the stored identifier.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
