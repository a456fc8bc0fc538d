/*
 * Holds the seven values of the release-file request node, writes them to and reads them from
 * KNIME NodeSettings, checks that the required ones are filled, and resolves the stored result
 * format to a response mapper. Dialog and model each own an instance and exchange values only
 * through saveSettingsTo and loadSettingsFrom, which share the same keys. MAPPERS defines the two
 * output formats that the dialog offers and that getResponseMapper searches.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaprojectreleasesfile;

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

class RetrieveAProjectReleasesFileNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * The required path values start as null, so a fresh node fails validateSettings until they
     * are entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String VERSION_KEY = "version";
    private static final String VERSION_DEFAULT_VALUE = null;
    private String version = VERSION_DEFAULT_VALUE;

    private static final String FILE_ID_KEY = "fileId";
    private static final String FILE_ID_DEFAULT_VALUE = null;
    private String fileId = FILE_ID_DEFAULT_VALUE;

    private static final String DOWNLOAD_KEY = "download";
    private static final boolean DOWNLOAD_DEFAULT_VALUE = false;
    private boolean download = DOWNLOAD_DEFAULT_VALUE;

    private static final String DOWNLOAD_ENABLED_KEY = "downloadEnabled";
    /**
     * Decides whether the download query parameter is sent at all; it has no default constant and
     * falls back to false on load.
     */
    private boolean downloadEnabled = false;

    /**
     * resultFormat stores a mapper's identifier, and index 0 is the default format. The first
     * mapper's shift spec moves each top-level response field into row 0 at the index of its
     * column below, e.g. name to index 2 "Name" and size to index 6 "Size", giving a one-row table
     * of seven columns; the second mapper keeps the raw body.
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
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must stay after MAPPERS because static fields initialise in textual order; declared earlier,
     * it would read MAPPERS while MAPPERS is still null.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Uses the same keys as loadSettingsFrom; renaming a key would make previously saved settings
     * load their defaults instead.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(VERSION_KEY, version);
        settings.addString(FILE_ID_KEY, fileId);
        settings.addBoolean(DOWNLOAD_KEY, download);
        settings.addBoolean(DOWNLOAD_ENABLED_KEY, downloadEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
        fileId = settings.getString(FILE_ID_KEY, FILE_ID_DEFAULT_VALUE);
        download = settings.getBoolean(DOWNLOAD_KEY, DOWNLOAD_DEFAULT_VALUE);
        downloadEnabled = settings.getBoolean(DOWNLOAD_ENABLED_KEY, false);
        // A missing key yields "raw_response", not RESULT_FORMAT_DEFAULT_VALUE, so
        // getResponseMapper then searches for that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks the four path values and the result format for null or empty; the boolean download
     * flags always hold a value and are not checked. It stops at the first missing value, so each
     * call reports only one.
     */
    void validateSettings() throws InvalidSettingsException {
        // check required fields
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }

        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }

        if (version == null || version.isEmpty()) {
            throw new InvalidSettingsException("Value for “Version” is required.");
        }

        if (fileId == null || fileId.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Id” is required.");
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

    String projectIdOrSlug() {
        return projectIdOrSlug;
    }

    void projectIdOrSlug(String value) {
        projectIdOrSlug = value;
    }

    String version() {
        return version;
    }

    void version(String value) {
        version = value;
    }

    String fileId() {
        return fileId;
    }

    void fileId(String value) {
        fileId = value;
    }

    boolean download() {
        return download;
    }

    void download(boolean value) {
        download = value;
    }

    boolean downloadEnabled() {
        return downloadEnabled;
    }

    void downloadEnabled(boolean value) {
        downloadEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Linear search by identifier in which the first match wins; an identifier that no mapper has
     * makes orElseThrow raise NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
