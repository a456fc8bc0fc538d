/*
 * Holds every option of the node, with the keys, defaults and rules for storing them in the
 * framework's settings. saveSettingsTo writes all eight values, and loadSettingsFrom reads them
 * back, substituting defaults for missing keys. validateSettings enforces the required fields and
 * checks the body against a bundled JSON schema. MAPPERS lists the result formats offered in the
 * dialog; only the chosen mapper's identifier is stored, and getResponseMapper resolves it back.
 * The dialog and the node model each keep their own instance.
 */
package com.bratavan.nodes.sentry.v0.operation.bulkmutatealistofissues;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This is the node settings.
 */
class BulkMutateAListOfIssuesNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * A null default means the field starts empty, and validateSettings rejects it until a value
     * is entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String ID_KEY = "id";

    static final Integer ID_DEFAULT_VALUE = 0;

    /**
     * Null bounds, together with ID_MAXIMUM_VALUE, let the dialog spinner accept any int.
     */
    static final Integer ID_MINIMUM_VALUE = null;

    static final Integer ID_MAXIMUM_VALUE = null;

    /**
     * Unboxed from ID_DEFAULT_VALUE, so it starts at 0.
     */
    private int id = ID_DEFAULT_VALUE;

    private static final String ID_ENABLED_KEY = "idEnabled";

    /**
     * Off by default, so a fresh node sends no id query parameter.
     */
    private boolean idEnabled = false;

    private static final String STATUS_KEY = "status";

    private static final String STATUS_DEFAULT_VALUE = null;

    private String status = STATUS_DEFAULT_VALUE;

    private static final String STATUS_ENABLED_KEY = "statusEnabled";

    private boolean statusEnabled = false;

    private static final String BODY_KEY = "body";

    /**
     * Read once, when the class loads, from a resource named body_example.json resolved against
     * this class; it prefills the body editor.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", BulkMutateAListOfIssuesNodeSettings.class);

    /**
     * Resource name of the schema that the body must satisfy in validateSettings.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * Entry order sets the dialog's choice order and the default, which is the first entry. The
     * first mapper's Jolt shift copies isPublic, status and statusDetails from the response into
     * row 0, columns 0 to 2, matching the three body columns added after it in that order. The
     * second mapper is built with only withBody.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

        new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"isPublic\":\"rows[0][0]\",\"status\":\"rows[0][1]\",\"statusDetails\":\"rows[0][2]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Is Public", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status Details", JSONCellFactory.TYPE).createSpec())
            .build(),

        new SimpleResponseMapper.Builder()
            .withBody()
            .build()

    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Identifier of the table mapper, used when a new settings object is created.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including null strings and the values of disabled optional fields.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addInt(ID_KEY, id);
        settings.addBoolean(ID_ENABLED_KEY, idEnabled);
        settings.addString(STATUS_KEY, status);
        settings.addBoolean(STATUS_ENABLED_KEY, statusEnabled);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each getter with a default returns that default when the key is absent, so settings saved
     * without a key still load.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        idEnabled = settings.getBoolean(ID_ENABLED_KEY, false);
        status = settings.getString(STATUS_KEY, STATUS_DEFAULT_VALUE);
        statusEnabled = settings.getBoolean(STATUS_ENABLED_KEY, false);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing key falls back to the identifier raw_response; getResponseMapper later throws
        // NoSuchElementException if no entry of MAPPERS carries it.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message is reported.
     * Status and id are never checked because they are optional.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Runs only after the empty check, so the schema validator never sees a null or empty
        // body.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // Getter/Setter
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

    int id() {
        return id;
    }

    void id(final int value) {
        this.id = value;
    }

    boolean idEnabled() {
        return idEnabled;
    }

    void idEnabled(final boolean value) {
        this.idEnabled = value;
    }

    String status() {
        return status;
    }

    void status(final String value) {
        this.status = value;
    }

    boolean statusEnabled() {
        return statusEnabled;
    }

    void statusEnabled(final boolean value) {
        this.statusEnabled = value;
    }

    String body() {
        return body;
    }

    void body(final String value) {
        this.body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Searches MAPPERS in order for the stored identifier. With no match, orElseThrow raises
     * NoSuchElementException, which neither configure nor execute catches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
