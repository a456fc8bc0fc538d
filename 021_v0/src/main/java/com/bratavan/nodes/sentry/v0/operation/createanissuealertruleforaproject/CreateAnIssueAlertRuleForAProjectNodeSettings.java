/*
 * Holds the node's four settings with their keys and defaults, plus the list of response mappers
 * the user can choose from. The dialog and the model each own an instance. Values come in through
 * loadSettingsFrom or the setters, are checked by validateSettings, and go out through
 * saveSettingsTo. getResponseMapper resolves the stored result format identifier to one of the
 * MAPPERS entries.
 */
package com.bratavan.nodes.sentry.v0.operation.createanissuealertruleforaproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings for CreateAnIssueAlertRuleForAProject.
 * Create an issue alert rule for a project.
 */
class CreateAnIssueAlertRuleForAProjectNodeSettings {
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * The null default makes validation fail until a value is set; the project identifier below
     * behaves the same way.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    /**
     * Read from a resource beside this class when the class is initialised; a new node shows this
     * text in the body editor.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateAnIssueAlertRuleForAProjectNodeSettings.class);
    /**
     * Resource name of the schema that validateSettings checks the body against.
     */
    private final static String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Two choices, listed in dialog order. The first reshapes the JSON reply with a Jolt shift
     * that moves each top-level field to rows[0][n]. This gives one row whose 18 cells follow the
     * order of the addBodyColumn calls: "owner" lands in column 0 "Owner" and "snooze" in column
     * 17 "Snooze". Adding or reordering a field means changing the spec index and the column list
     * together.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"owner\":\"rows[0][0]\",\"createdBy\":\"rows[0][1]\",\"environment\":\"rows[0][2]\",\"lastTriggered\":\"rows[0][3]\",\"snoozeCreatedBy\":\"rows[0][4]\",\"snoozeForEveryone\":\"rows[0][5]\",\"id\":\"rows[0][6]\",\"conditions\":\"rows[0][7]\",\"filters\":\"rows[0][8]\",\"actions\":\"rows[0][9]\",\"actionMatch\":\"rows[0][10]\",\"filterMatch\":\"rows[0][11]\",\"frequency\":\"rows[0][12]\",\"name\":\"rows[0][13]\",\"dateCreated\":\"rows[0][14]\",\"projects\":\"rows[0][15]\",\"status\":\"rows[0][16]\",\"snooze\":\"rows[0][17]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Owner", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Environment", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Triggered", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Snooze Created By", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Snooze for Everyone", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Conditions", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Filters", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Actions", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Action Match", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Filter Match", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Frequency", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Created", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Snooze", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * New settings default to the first mapper's identifier, but loadSettingsFrom uses
     * "raw_response" when the key is absent.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    //
    // Save settings
    //
    void saveSettingsTo(final NodeSettingsWO settings) {
        // All four values are written as strings, null ones included.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }


    //
    // Load validated settings
    //
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each absent key falls back to its default instead of failing.
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    //
    // Validate settings
    //
    void validateSettings() throws InvalidSettingsException {
        // Checks run in field order and the first failure is thrown, so only one problem is
        // reported at a time. The body's presence is checked before its schema, so an empty body
        // reports "required" rather than a schema mismatch.
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // A body that is not empty must also pass validation against the schema resource named
        // above.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    //
    // Setters and getters
    //
    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    /**
     * The setters store values as given; checking happens only in validateSettings.
     */
    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }
    String projectIdOrSlug() {
        return projectIdOrSlug;
    }

    void projectIdOrSlug(final String value) {
        projectIdOrSlug = value;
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
     * Searches MAPPERS in order, comparing identifiers with equals, and returns the first match.
     * When nothing matches, including when resultFormat is null, orElseThrow throws
     * NoSuchElementException. With the default value the first entry is returned.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
