/*
 * Holds the parameters of a client-key update: organization, project, key id, JSON request body
 * and result format. saveSettingsTo and loadSettingsFrom move these values to and from KNIME
 * settings under fixed keys, filling defaults when a key is absent. validateSettings checks the
 * loaded or edited values before use. getResponseMapper then turns the stored resultFormat string
 * back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaclientkey;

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
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateAClientKeyNodeSettings {
    
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default leaves the field unset until the user enters a value, so validateSettings
     * fails on a fresh node.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
    
    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;
    
    private static final String KEY_ID_KEY = "keyId";
    private static final String KEY_ID_DEFAULT_VALUE = null;
    private String keyId = KEY_ID_DEFAULT_VALUE;
    
    private static final String BODY_KEY = "body";
    /**
     * The default body is the text of the bundled body_example.json resource, read once when the
     * class is initialized.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateAClientKeyNodeSettings.class);
    /**
     * Resource name of the schema that validateSettings passes to Utils.validateJsonBySchema to
     * check the body.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    
    /**
     * These are the two output choices, looked up by identifier. The first uses a Jolt shift to
     * turn the response object into a one-row table: field k of the spec goes to rows[0][k] and
     * fills the k-th addBodyColumn. For example "id" goes to rows[0][0], the "Id" string column,
     * and "dateCreated" goes to rows[0][11], the "Date Created" zoned date-time column. The shift
     * indices and the column order must stay in step. The second mapper passes the response body
     * through with withBody.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"label\":\"rows[0][2]\",\"public\":\"rows[0][3]\",\"secret\":\"rows[0][4]\",\"projectId\":\"rows[0][5]\",\"isActive\":\"rows[0][6]\",\"rateLimit\":\"rows[0][7]\",\"dsn\":\"rows[0][8]\",\"browserSdkVersion\":\"rows[0][9]\",\"browserSdk\":\"rows[0][10]\",\"dateCreated\":\"rows[0][11]\",\"dynamicSdkLoaderOptions\":\"rows[0][12]\",\"useCase\":\"rows[0][13]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Label", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Public", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Secret", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Project Id", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Is Active", BooleanCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Rate Limit", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Dsn", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Browser Sdk Version", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Browser Sdk", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Dynamic Sdk Loader Options", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Use Case", StringCell.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * By default the table-producing mapper is chosen, because it is first in MAPPERS.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * All five values are written as strings, including nulls, so that loadSettingsFrom can read
     * them back under the same keys.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(KEY_ID_KEY, keyId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each value falls back to its default when its key is missing. For resultFormat the fallback
     * is the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper
     * later needs some mapper whose identifier equals it.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        keyId = settings.getString(KEY_ID_KEY, KEY_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in order and stop at the first failure. Emptiness of body is checked before
     * the schema check, so the validator never receives null or an empty string.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (keyId == null || keyId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Key Id” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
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
    
    String projectIdOrSlug() {
        return projectIdOrSlug;
    }

    void projectIdOrSlug(final String value) {
        projectIdOrSlug = value;
    }
    
    String keyId() {
        return keyId;
    }

    void keyId(final String value) {
        keyId = value;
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
     * Scans MAPPERS for the first identifier equal to resultFormat. If none matches, for instance
     * when resultFormat is null, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
