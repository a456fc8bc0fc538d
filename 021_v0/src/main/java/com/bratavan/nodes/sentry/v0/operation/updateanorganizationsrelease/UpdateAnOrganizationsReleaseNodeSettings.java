/*
 * Holds the four string settings of the update-release request (organization, version, JSON body
 * and result format), moves them to and from KNIME settings objects, and checks them before use.
 * Callers fill it through loadSettingsFrom or the setters, check it with validateSettings, and
 * read it through the getters or getResponseMapper. getResponseMapper resolves resultFormat
 * against the shared static MAPPERS array, so every instance maps the same identifier to the same
 * mapper object.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationsrelease;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateAnOrganizationsReleaseNodeSettings {
   
    /**
     * Each setting pairs a settings key, a default and a field. saveSettingsTo and
     * loadSettingsFrom use the key string, so renaming it makes previously saved settings load as
     * the default.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default leaves the field unset, so validateSettings rejects a fresh instance until a
     * value is supplied.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
    
    private static final String VERSION_KEY = "version";
    private static final String VERSION_DEFAULT_VALUE = null;
    private String version = VERSION_DEFAULT_VALUE;
    
    private static final String BODY_KEY = "body";
    /**
     * Evaluated once when the class is initialized. The example body is read by Utils.readToString
     * from the resource named body_example.json, with this class passed for the lookup, and it
     * serves as both the field's initial value and the load fallback.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateAnOrganizationsReleaseNodeSettings.class);
    /**
     * Names the schema resource that validateSettings hands to Utils.validateJsonBySchema.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    
    /**
     * The available response mappers; the first in the array is the default.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"ref\":\"rows[0][0]\",\"url\":\"rows[0][1]\",\"dateReleased\":\"rows[0][2]\",\"dateCreated\":\"rows[0][3]\",\"dateStarted\":\"rows[0][4]\",\"owner\":\"rows[0][5]\",\"lastCommit\":\"rows[0][6]\",\"lastDeploy\":\"rows[0][7]\",\"firstEvent\":\"rows[0][8]\",\"lastEvent\":\"rows[0][9]\",\"currentProjectMeta\":\"rows[0][10]\",\"userAgent\":\"rows[0][11]\",\"adoptionStages\":\"rows[0][12]\",\"id\":\"rows[0][13]\",\"version\":\"rows[0][14]\",\"newGroups\":\"rows[0][15]\",\"status\":\"rows[0][16]\",\"shortVersion\":\"rows[0][17]\",\"versionInfo\":\"rows[0][18]\",\"data\":\"rows[0][19]\",\"commitCount\":\"rows[0][20]\",\"deployCount\":\"rows[0][21]\",\"authors\":\"rows[0][22]\",\"projects\":\"rows[0][23]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Ref", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Url", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Released", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Started", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Owner", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Commit", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Deploy", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Event", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Event", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Current Project Meta", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("User Agent", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Adoption Stages", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Version", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("New Groups", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Short Version", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Version Info", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Commit Count", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Deploy Count", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Authors", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * MAPPERS[0] is the table mapper, and its identifier is the default result format. Its Jolt
     * shift puts each top-level response field in row 0 at a fixed column index: ref at index 0
     * becomes the Ref column, and projects at index 23 becomes Projects. The 24 column specs must
     * therefore stay in the same order as those indices.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    /**
     * Writes all four fields as strings under their keys without checking them; call
     * validateSettings first if only valid values should be stored.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(VERSION_KEY, version);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }
    
    /**
     * A key missing from settings yields a fallback instead of an exception. The first three
     * fields fall back to their declared defaults, and resultFormat falls back to the literal
     * "raw_response", which getResponseMapper can resolve only if some mapper in MAPPERS has that
     * identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    /**
     * Checks run in order and stop at the first failure. The schema check runs only after body is
     * known to be non-empty, and it passes getClass() along for the resource lookup.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (version == null || version.isEmpty()) {
            throw new InvalidSettingsException("Value for “Version” is required.");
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
        return this.organizationIdOrSlug;
    }
    
    void organizationIdOrSlug(String value) {
        this.organizationIdOrSlug = value;
    }
    
    String version() {
        return this.version;
    }
    
    void version(String value) {
        this.version = value;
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
     * Searches MAPPERS linearly for the first mapper whose identifier equals resultFormat. If none
     * matches, which includes a null resultFormat, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        // Copied into a local so the lambda below can capture it.
        String resultFormat = resultFormat();
        
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
