/*
 * Holds the configuration of a node that uploads a release file for a project, plus the choice of
 * how the HTTP response becomes output. Each field has a string key and a default; saveSettingsTo
 * and loadSettingsFrom write and read the same set of keys. validateSettings checks only the four
 * path values and the result format. The optional name, dist and header values each have their own
 * enabled flag, so a value is kept while it is switched off. getResponseMapper then turns the
 * stored resultFormat into one of the entries in MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.uploadanewprojectreleasefile;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Encapsulate the settings of the <i>Upload a New Project Release File</i> node.
 */
class UploadANewProjectReleaseFileNodeSettings {

    /* Settings keys */

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * The required values all default to null, so a fresh instance fails validateSettings until
     * organization, project, version and file are set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String VERSION_KEY = "version";

    private static final String VERSION_DEFAULT_VALUE = null;

    private String version = VERSION_DEFAULT_VALUE;

    private static final String FILE_KEY = "file";

    private static final String FILE_DEFAULT_VALUE = null;

    private String file = FILE_DEFAULT_VALUE;

    private static final String NAME_KEY = "name";

    private static final String NAME_DEFAULT_VALUE = null;

    private String name = NAME_DEFAULT_VALUE;

    private static final String NAME_ENABLED_KEY = "nameEnabled";

    /**
     * The enabled flags are stored apart from their values, and validation ignores name, dist,
     * header and these flags entirely.
     */
    private boolean nameEnabled = false;

    private static final String DIST_KEY = "dist";

    private static final String DIST_DEFAULT_VALUE = null;

    private String dist = DIST_DEFAULT_VALUE;

    private static final String DIST_ENABLED_KEY = "distEnabled";

    private boolean distEnabled = false;

    private static final String HEADER_KEY = "header";

    private static final String HEADER_DEFAULT_VALUE = null;

    private String header = HEADER_DEFAULT_VALUE;

    private static final String HEADER_ENABLED_KEY = "headerEnabled";

    private boolean headerEnabled = false;

    /**
     * The order matters: index 0 supplies the default result format, and getResponseMapper takes
     * the first entry whose identifier matches. The first mapper's Jolt shift moves top-level
     * response fields into row 0 of a table by column index, for example "sha1" to rows[0][0] and
     * the "Sha1" string column, and "size" to rows[0][6] and the "Size" long column. The
     * addBodyColumn calls must stay in the same order as those indices. The second mapper is built
     * with only withBody() set.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"sha1\":\"rows[0][0]\",\"dist\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"dateCreated\":\"rows[0][3]\",\"headers\":\"rows[0][4]\",\"id\":\"rows[0][5]\",\"size\":\"rows[0][6]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Sha1", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Dist", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Headers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Size", LongCell.LongCellFactory.TYPE).createSpec())
            .build(),

        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),

    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Java runs static initializers in text order, so this line must stay below MAPPERS; placed
     * above it, MAPPERS would still be null here.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Save the settings in <code>settings</code>.
     * 
     * @param settings Object containing the settings.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // All eleven keys are written every time, including null strings and the values of
        // disabled options, so a later load finds every key.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(VERSION_KEY, version);
        settings.addString(FILE_KEY, file);
        settings.addString(NAME_KEY, name);
        settings.addBoolean(NAME_ENABLED_KEY, nameEnabled);
        settings.addString(DIST_KEY, dist);
        settings.addBoolean(DIST_ENABLED_KEY, distEnabled);
        settings.addString(HEADER_KEY, header);
        settings.addBoolean(HEADER_ENABLED_KEY, headerEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Load the settings from <code>settings</code>, falling back to default values if necessary.
     * 
     * @param settings Object containing the settings.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each read falls back to its default when the key is absent, so settings that lack a key
        // still load.
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
        file = settings.getString(FILE_KEY, FILE_DEFAULT_VALUE);
        name = settings.getString(NAME_KEY, NAME_DEFAULT_VALUE);
        nameEnabled = settings.getBoolean(NAME_ENABLED_KEY, false);
        dist = settings.getString(DIST_KEY, DIST_DEFAULT_VALUE);
        distEnabled = settings.getBoolean(DIST_ENABLED_KEY, false);
        header = settings.getString(HEADER_KEY, HEADER_DEFAULT_VALUE);
        headerEnabled = settings.getBoolean(HEADER_ENABLED_KEY, false);
        // When the key is absent, this falls back to the literal identifier "raw_response" rather
        // than RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper only succeeds if some mapper reports
        // that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validate the "in-memory" settings.
     * 
     * @throws InvalidSettingsException If any of the settings are invalid.
     */
    void validateSettings() throws InvalidSettingsException {
        // The checks run in a fixed order and stop at the first failure, so only one message is
        // reported. Null and the empty string are both rejected.
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (version == null || version.isEmpty()) {
            throw new InvalidSettingsException("Value for “Version” is required.");
        }
        if (file == null || file.isEmpty()) {
            throw new InvalidSettingsException("Value for “File” is required.");
        }
        // Only presence is checked here, not that the value names a mapper; a value that matches
        // no mapper fails later, in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /* Getters and setters */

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

     String version() {
        return version;
    }

     void version(final String value) {
        version = value;
    }

     String file() {
        return file;
    }

     void file(final String value) {
        file = value;
    }

     String name() {
        return name;
    }

     void name(final String value) {
        name = value;
    }

     boolean nameEnabled() {
        return nameEnabled;
    }

     void nameEnabled(final boolean value) {
        nameEnabled = value;
    }

     String dist() {
        return dist;
    }

     void dist(final String value) {
        dist = value;
    }

     boolean distEnabled() {
        return distEnabled;
    }

     void distEnabled(final boolean value) {
        distEnabled = value;
    }

     String header() {
        return header;
    }

     void header(final String value) {
        header = value;
    }

     boolean headerEnabled() {
        return headerEnabled;
    }

     void headerEnabled(final boolean value) {
        headerEnabled = value;
    }

     String resultFormat() {
        return resultFormat;
    }

     void resultFormat(final String value) {
        resultFormat = value;
    }

     /**
      * This scans MAPPERS in array order and compares each identifier with equals. A null
      * resultFormat matches nothing, and no match makes Optional.orElseThrow throw
      * NoSuchElementException.
      */
     ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();

        return Arrays
            .stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
