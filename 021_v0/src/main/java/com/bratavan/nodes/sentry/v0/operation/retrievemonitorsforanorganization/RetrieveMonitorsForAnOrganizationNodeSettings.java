/*
 * Holds the node's configuration: the organization identifier, project, environment and owner
 * filters each with an on/off flag, and the identifier of the result format. Values move to and
 * from KNIME settings under fixed keys, with defaults used for any key that is absent, and
 * validateSettings checks only the two required values. MAPPERS lists the available result
 * formats; the dialog offers them in a combo box, and getResponseMapper turns the stored
 * identifier back into the mapper object the model uses.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievemonitorsforanorganization;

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

class RetrieveMonitorsForAnOrganizationNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * No default organization, so a fresh instance fails validateSettings until one is set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_KEY = "project";
    /**
     * The default holds a single null entry rather than being empty, and the instance field starts
     * out pointing at this same array.
     */
    private static final String[] PROJECT_DEFAULT_VALUE = new String[1];
    private String[] project = PROJECT_DEFAULT_VALUE;

    private static final String PROJECT_ENABLED_KEY = "projectEnabled";
    /**
     * Flags default to off, which leaves the matching filters out of the request.
     */
    private boolean projectEnabled = false;

    private static final String ENVIRONMENT_KEY = "environment";
    private static final String[] ENVIRONMENT_DEFAULT_VALUE = new String[1];
    private String[] environment = ENVIRONMENT_DEFAULT_VALUE;

    private static final String ENVIRONMENT_ENABLED_KEY = "environmentEnabled";
    private boolean environmentEnabled = false;

    private static final String OWNER_KEY = "owner";
    private static final String OWNER_DEFAULT_VALUE = null;
    private String owner = OWNER_DEFAULT_VALUE;

    private static final String OWNER_ENABLED_KEY = "ownerEnabled";
    private boolean ownerEnabled = false;

    /**
     * Result formats in display order. In the first, the Jolt shift moves each field of every
     * element of the top-level response array into rows[n][k], where n is that element's position
     * (the #2 reference) and k the column index; the twelve indexes line up with the twelve
     * addBodyColumn calls in order, so status lands at index 4, the Status column.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"alertRule\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"name\":\"rows[#2][2]\",\"slug\":\"rows[#2][3]\",\"status\":\"rows[#2][4]\",\"isMuted\":\"rows[#2][5]\",\"type\":\"rows[#2][6]\",\"config\":\"rows[#2][7]\",\"dateCreated\":\"rows[#2][8]\",\"project\":\"rows[#2][9]\",\"environments\":\"rows[#2][10]\",\"owner\":\"rows[#2][11]\"}}}]")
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
            new SimpleResponseMapper.Builder().withBody().build(),
        };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * New instances select the first mapper, the table transform.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every value, including filters whose flags are off, so their contents survive a save
     * and reload.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addStringArray(PROJECT_KEY, project);
        settings.addBoolean(PROJECT_ENABLED_KEY, projectEnabled);
        settings.addStringArray(ENVIRONMENT_KEY, environment);
        settings.addBoolean(ENVIRONMENT_ENABLED_KEY, environmentEnabled);
        settings.addString(OWNER_KEY, owner);
        settings.addBoolean(OWNER_ENABLED_KEY, ownerEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Absent keys fall back to the defaults above, except the result format, which falls back to
     * the identifier raw_response; getResponseMapper later looks that up in MAPPERS like any
     * stored identifier.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        project = settings.getStringArray(PROJECT_KEY, PROJECT_DEFAULT_VALUE);
        projectEnabled = settings.getBoolean(PROJECT_ENABLED_KEY, false);
        environment = settings.getStringArray(ENVIRONMENT_KEY, ENVIRONMENT_DEFAULT_VALUE);
        environmentEnabled = settings.getBoolean(ENVIRONMENT_ENABLED_KEY, false);
        owner = settings.getString(OWNER_KEY, OWNER_DEFAULT_VALUE);
        ownerEnabled = settings.getBoolean(OWNER_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the organization and the result format are required; the optional filters are not
     * checked, whether enabled or not.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        organizationIdOrSlug = value;
    }

    String[] project() {
        return project;
    }

    /**
     * Keeps the given array itself, not a copy.
     */
    void project(String[] value) {
        project = value;
    }

    boolean projectEnabled() {
        return projectEnabled;
    }

    void projectEnabled(boolean value) {
        projectEnabled = value;
    }

    String[] environment() {
        return environment;
    }

    void environment(String[] value) {
        environment = value;
    }

    boolean environmentEnabled() {
        return environmentEnabled;
    }

    void environmentEnabled(boolean value) {
        environmentEnabled = value;
    }

    String owner() {
        return owner;
    }

    void owner(String value) {
        owner = value;
    }

    boolean ownerEnabled() {
        return ownerEnabled;
    }

    void ownerEnabled(boolean value) {
        ownerEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Linear search by identifier that returns the first match. With no match, orElseThrow throws
     * NoSuchElementException, which reaches the dialog's load and the model's configure and
     * execute unchanged.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays
                .stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
