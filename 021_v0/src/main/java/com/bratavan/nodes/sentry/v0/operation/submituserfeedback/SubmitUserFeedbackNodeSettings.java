/*
 * Holds the settings of a submit-user-feedback node: an organization and a project identifier, a
 * JSON body with an enable flag, and the chosen result format. saveSettingsTo and loadSettingsFrom
 * use the same five keys, and loading falls back to a default for any key that is absent.
 * validateSettings checks only the required strings. getResponseMapper turns the stored format
 * string back into one of the MAPPERS by matching its identifier.
 */
package com.bratavan.nodes.sentry.v0.operation.submituserfeedback;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SubmitUserFeedbackNodeSettings {
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;
    private static final String BODY_KEY = "body";
    /**
     * The example body is read once, when the class is initialised, and becomes the default for
     * both a new instance and loading without a "body" key.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SubmitUserFeedbackNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    private static final String BODY_ENABLED_KEY = "bodyEnabled";
    private boolean bodyEnabled = false;

    /**
     * The order of the two mappers matters. The first is the default format, and the dialog lists
     * them in this order. The Jolt shift puts each top-level response field into row 0 at a fixed
     * index; for example "email" goes to rows[0][2]. That index must match the position of the
     * addBodyColumn call, so "Email" is the third column. Event, Issue and User are JSON cells and
     * the rest are string cells.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"comments\":\"rows[0][0]\",\"dateCreated\":\"rows[0][1]\",\"email\":\"rows[0][2]\",\"event\":\"rows[0][3]\",\"eventID\":\"rows[0][4]\",\"id\":\"rows[0][5]\",\"issue\":\"rows[0][6]\",\"name\":\"rows[0][7]\",\"user\":\"rows[0][8]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Comments", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Created", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Email", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Event", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Event ID", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Issue", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * This must stay below MAPPERS. Java rejects a forward reference in a static initializer.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(BODY_KEY, body);
        settings.addBoolean(BODY_ENABLED_KEY, bodyEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each absent key gets its default. For resultFormat the fallback is the literal
     * "raw_response", not the field default.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        bodyEnabled = settings.getBoolean(BODY_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in order and the first failure throws, so only one missing value is reported at a
     * time. An empty string fails just as null does. body and bodyEnabled are not checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Each no-argument accessor returns its field and the matching one-argument form overwrites
     * it. Nothing is checked until validateSettings.
     */
    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        organizationIdOrSlug = value;
    }

    String projectIdOrSlug() {
        return projectIdOrSlug;
    }

    void projectIdOrSlug(String value) {
        projectIdOrSlug = value;
    }

    String body() {
        return body;
    }

    void body(String value) {
        body = value;
    }

    boolean bodyEnabled() {
        return bodyEnabled;
    }

    void bodyEnabled(boolean value) {
        bodyEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order for an identifier equal to the stored format. If none matches,
     * including when the format is null, Optional.orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
