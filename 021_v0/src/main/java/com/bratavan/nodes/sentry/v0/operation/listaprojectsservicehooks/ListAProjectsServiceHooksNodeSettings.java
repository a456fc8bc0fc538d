/*
 * Holds the node's five settings, stores them under fixed keys, checks the required ones and
 * defines the response mappers the user picks from. The dialog and the model each own an instance.
 * They exchange values only through saveSettingsTo and loadSettingsFrom, so the key strings are
 * the contract between them. resultFormat holds a mapper identifier, and getResponseMapper turns
 * it back into an element of MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsservicehooks;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAProjectsServiceHooksNodeSettings {

    // ==================================================================================
    // organizationIdOrSlug
    // ==================================================================================

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default makes a new node fail validateSettings until a value is entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    // ==================================================================================
    // projectIdOrSlug
    // ==================================================================================

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    // ==================================================================================
    // cursor
    // ==================================================================================

    private static final String CURSOR_KEY = "cursor";
    /**
     * Never validated, so the cursor may stay null or empty even while it is enabled.
     */
    private static final String CURSOR_DEFAULT_VALUE = null;

    private String cursor = CURSOR_DEFAULT_VALUE;

    private static final String CURSOR_ENABLED_KEY = "cursorEnabled";
    /**
     * False by default, so requests leave out the cursor query parameter unless the user enables
     * it.
     */
    private boolean cursorEnabled = false;

    // ==================================================================================
    // HTTP response mapper list
    // ==================================================================================

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
        // Mapper 1: transform table
        new TransformToTableMapper.Builder()
            // Jolt spec
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{"+
                "\"dateCreated\":\"rows[#2][0]\","+
                "\"events\":\"rows[#2][1]\","+
                "\"id\":\"rows[#2][2]\","+
                "\"secret\":\"rows[#2][3]\","+
                "\"status\":\"rows[#2][4]\","+
                "\"url\":\"rows[#2][5]\""+
            "}}}]")
            // Columns
            .addBodyColumn(new DataColumnSpecCreator(
                "Date Created",
                StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator(
                "Events",
                JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator(
                "Id",
                StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator(
                "Secret",
                StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator(
                "Status",
                StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator(
                "Url",
                StringCell.StringCellFactory.TYPE).createSpec())
            .build(),

        // Mapper 2: report body
        new SimpleResponseMapper.Builder()
          .withBody()
          .build()
    };

    // ==================================================================================
    // resultFormat
    // ==================================================================================

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * MAPPERS[0] is the table mapper. Its Jolt shift sends each listed field of every array
     * element to rows[n][k]: one row per element, with k matching the order of the body columns.
     * For example, the second hook's id lands in the Id column of the second row. MAPPERS[1] is
     * built with withBody only. This constant must stay below MAPPERS, because static fields
     * initialize in text order; placed above it, it would read a null array and throw
     * NullPointerException.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = ListAProjectsServiceHooksNodeSettings.MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    // ==================================================================================
    // Save and load
    // ==================================================================================

    void saveSettingsTo(NodeSettingsWO settings) {
        // Writes every key on each save, so a load of these settings finds all five.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(CURSOR_KEY, cursor);
        settings.addBoolean(CURSOR_ENABLED_KEY, cursorEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Reading with defaults never throws for an absent key, so partial settings still load.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        this.projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        this.cursor = settings.getString(CURSOR_KEY, CURSOR_DEFAULT_VALUE);
        this.cursorEnabled = settings.getBoolean(CURSOR_ENABLED_KEY, false);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    // ==================================================================================
    // Validation
    // ==================================================================================

    void validateSettings() throws InvalidSettingsException {
        // Null and empty strings are both rejected; whitespace-only text passes, because isEmpty
        // only checks the length.
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) { throw new InvalidSettingsException("Value for \u201cOrganization Id or Slug\u201d is required."); }
        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) { throw new InvalidSettingsException("Value for \u201cProject Id or Slug\u201d is required."); }
        // Only emptiness is checked here; an identifier that matches no mapper passes and fails
        // later in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    // ==================================================================================
    // Getters and setters
    // ==================================================================================

    String organizationIdOrSlug() { return organizationIdOrSlug; }
    /**
     * The setters store values as given, without trimming or null checks.
     */
    void organizationIdOrSlug(String value) { organizationIdOrSlug = value; }

    String projectIdOrSlug() { return projectIdOrSlug; }
    void projectIdOrSlug(String value) { projectIdOrSlug = value; }

    String cursor() { return cursor; }
    void cursor(String value) { cursor = value; }

    boolean cursorEnabled() { return cursorEnabled; }
    void cursorEnabled(boolean value) { cursorEnabled = value; }

    String resultFormat() { return resultFormat; }
    void resultFormat(String value) { resultFormat = value; }
    /**
     * Searches MAPPERS linearly by identifier and takes the first match; with no match,
     * orElseThrow raises NoSuchElementException. It returns the array element itself, which lets
     * the dialog's combo select it.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }

}
