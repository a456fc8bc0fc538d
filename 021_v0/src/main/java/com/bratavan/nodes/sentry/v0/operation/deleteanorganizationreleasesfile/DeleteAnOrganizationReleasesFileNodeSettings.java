/*
 * Holds the node's four string parameters, reads and writes them under fixed keys, and maps the
 * stored result-format identifier to a ResponseMapper. The dialog and the model each own an
 * instance. Both call loadSettingsFrom and saveSettingsTo, and validateSettings decides whether
 * the node can be configured.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationreleasesfile;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteAnOrganizationReleasesFileNodeSettings {

    // Parameter: Organization Id or Slug
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * The three path parameters start as null, so a new node fails validateSettings until all of
     * them are entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    // Parameter: Version
    private static final String VERSION_KEY = "version";
    private static final String VERSION_DEFAULT_VALUE = null;
    private String version = VERSION_DEFAULT_VALUE;

    // Parameter: File Id
    private static final String FILE_ID_KEY = "fileId";
    private static final String FILE_ID_DEFAULT_VALUE = null;
    private String fileId = FILE_ID_DEFAULT_VALUE;

    // Parameter: Result Format
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * MAPPERS holds a single SimpleResponseMapper, so its identifier is the default format and the
     * only one getResponseMapper can match.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(VERSION_KEY, version);
        settings.addString(FILE_ID_KEY, fileId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read supplies a default, so absent keys do not throw; a missing result format falls
     * back to the text raw_response.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
        fileId = settings.getString(FILE_ID_KEY, FILE_ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks the fields in this order and reports only the first one that is null or empty; a
     * value made only of spaces passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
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

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS for the first mapper whose identifier equals the stored one; when none
     * matches, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
