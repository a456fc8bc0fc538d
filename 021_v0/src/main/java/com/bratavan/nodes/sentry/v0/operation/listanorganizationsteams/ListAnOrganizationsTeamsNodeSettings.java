/*
 * Holds the node's configuration, saves it to and loads it from KNIME NodeSettings under fixed
 * keys, and checks the required values. Each optional query value has a paired enabled flag, and
 * the model sends that value only while the flag is true. The result format is stored as a string
 * identifier and resolved to one of two ResponseMapper instances in MAPPERS. The dialog and the
 * model each hold their own instance, so values pass between them only through saved settings.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsteams;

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

class ListAnOrganizationsTeamsNodeSettings {

    /**
     * String defaults are null, so a new node fails validation until an organization id is
     * entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug =
            ListAnOrganizationsTeamsNodeSettings.ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
    private static final String DETAILED_KEY = "detailed";
    private static final String DETAILED_DEFAULT_VALUE = null;
    private String detailed = ListAnOrganizationsTeamsNodeSettings.DETAILED_DEFAULT_VALUE;
    /**
     * Optional parameters start switched off, so a fresh node sends no query string.
     */
    private static final String DETAILED_ENABLED_KEY = "detailedEnabled";
    private boolean detailedEnabled = false;
    private static final String CURSOR_KEY = "cursor";
    private static final String CURSOR_DEFAULT_VALUE = null;
    private String cursor = ListAnOrganizationsTeamsNodeSettings.CURSOR_DEFAULT_VALUE;
    private static final String CURSOR_ENABLED_KEY = "cursorEnabled";
    private boolean cursorEnabled = false;
    /**
     * Index 0 turns the JSON array into one row per team and index 1 returns the raw body. The
     * shift spec sends each field of element N to rows[N][k], where #2 is that element's array
     * index. k runs from 0 to 14 in the same order as the fifteen body columns, so the second
     * team's "name" lands in rows[1][2], the Name column. The dialog's combo also lists this
     * array, so its order matters.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"id\":\"rows[#2][0]\",\"slug\":\"rows[#2][1]\",\"name\":\"rows[#2][2]\",\"dateCreated\":\"rows[#2][3]\",\"isMember\":\"rows[#2][4]\",\"teamRole\":\"rows[#2][5]\",\"flags\":\"rows[#2][6]\",\"access\":\"rows[#2][7]\",\"hasAccess\":\"rows[#2][8]\",\"isPending\":\"rows[#2][9]\",\"memberCount\":\"rows[#2][10]\",\"avatar\":\"rows[#2][11]\",\"externalTeams\":\"rows[#2][12]\",\"organization\":\"rows[#2][13]\",\"projects\":\"rows[#2][14]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Is Member", BooleanCell.BooleanCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Team Role", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Flags", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Access", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has Access", BooleanCell.BooleanCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Is Pending", BooleanCell.BooleanCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Member Count", LongCell.LongCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Avatar", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("External Teams", JSONCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Organization", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec())
            .build(), new SimpleResponseMapper.Builder().withBody().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Defaults to the first mapper's identifier, so a new node produces the typed table rather
     * than the raw body.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE =
            ListAnOrganizationsTeamsNodeSettings.MAPPERS[0].identifier();
    private String resultFormat =
            ListAnOrganizationsTeamsNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every value, including the text of disabled optional fields, so toggling a flag off
     * and on keeps what was typed.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ListAnOrganizationsTeamsNodeSettings.ORGANIZATION_ID_OR_SLUG_KEY,
                organizationIdOrSlug);
        settings.addString(ListAnOrganizationsTeamsNodeSettings.DETAILED_KEY, detailed);
        settings.addBoolean(ListAnOrganizationsTeamsNodeSettings.DETAILED_ENABLED_KEY,
                detailedEnabled);
        settings.addString(ListAnOrganizationsTeamsNodeSettings.CURSOR_KEY, cursor);
        settings.addBoolean(ListAnOrganizationsTeamsNodeSettings.CURSOR_ENABLED_KEY,
                cursorEnabled);
        settings.addString(ListAnOrganizationsTeamsNodeSettings.RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each missing key falls back to its field default, except the result format, which falls back
     * to the literal identifier "raw_response" rather than the first mapper's identifier.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(
                ListAnOrganizationsTeamsNodeSettings.ORGANIZATION_ID_OR_SLUG_KEY,
                ListAnOrganizationsTeamsNodeSettings.ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        detailed = settings.getString(ListAnOrganizationsTeamsNodeSettings.DETAILED_KEY,
                ListAnOrganizationsTeamsNodeSettings.DETAILED_DEFAULT_VALUE);
        detailedEnabled = settings
                .getBoolean(ListAnOrganizationsTeamsNodeSettings.DETAILED_ENABLED_KEY, false);
        cursor = settings.getString(ListAnOrganizationsTeamsNodeSettings.CURSOR_KEY,
                ListAnOrganizationsTeamsNodeSettings.CURSOR_DEFAULT_VALUE);
        cursorEnabled =
                settings.getBoolean(ListAnOrganizationsTeamsNodeSettings.CURSOR_ENABLED_KEY, false);
        resultFormat = settings.getString(ListAnOrganizationsTeamsNodeSettings.RESULT_FORMAT_KEY,
                "raw_response");
    }

    /**
     * Only the organization id and the result format are required; null and empty both count as
     * missing. The optional values are not checked even when their flag is on.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The accessors and setters below are plain field reads and writes with no checks; setters
     * accept null.
     */
    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        organizationIdOrSlug = value;
    }
    String detailed() {
        return detailed;
    }

    void detailed(String value) {
        detailed = value;
    }
    boolean detailedEnabled() {
        return detailedEnabled;
    }

    void detailedEnabled(boolean value) {
        detailedEnabled = value;
    }
    String cursor() {
        return cursor;
    }

    void cursor(String value) {
        cursor = value;
    }
    boolean cursorEnabled() {
        return cursorEnabled;
    }

    void cursorEnabled(boolean value) {
        cursorEnabled = value;
    }
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored string. If none matches,
     * orElseThrow throws NoSuchElementException, which reaches configure and execute.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = this.resultFormat();
        return Arrays.stream(ListAnOrganizationsTeamsNodeSettings.MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
