/*
 * Holds the node's five string settings, the four path values and the result-format identifier,
 * together with their storage keys and defaults. saveSettingsTo and loadSettingsFrom map them to
 * and from the settings store, and validateSettings requires each one to be non-empty.
 * getResponseMapper resolves the identifier to one of the MAPPERS entries. The dialog and the
 * model each keep their own instance.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaprojectreleasesfile;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteAProjectReleasesFileNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * The four path values default to null, so an unconfigured node fails validation.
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

    /**
     * The only available result format; its identifier is the default for resultFormat, and the
     * dialog's combo box lists exactly this array.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, nulls included, so an unconfigured node reloads as null values.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(VERSION_KEY, version);
        settings.addString(FILE_ID_KEY, fileId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
        fileId = settings.getString(FILE_ID_KEY, FILE_ID_DEFAULT_VALUE);
        // A missing result-format key falls back to a literal identifier, which getResponseMapper
        // must then find among MAPPERS.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Fields are checked in order, so only the first missing value is reported; a
        // whitespace-only string counts as present.
        if (organizationIdOrSlug != null && !organizationIdOrSlug.isEmpty()) {
        } else {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (projectIdOrSlug != null && !projectIdOrSlug.isEmpty()) {
        } else {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (version != null && !version.isEmpty()) {
        } else {
            throw new InvalidSettingsException("Value for “Version” is required.");
        }
        if (fileId != null && !fileId.isEmpty()) {
        } else {
            throw new InvalidSettingsException("Value for “File Id” is required.");
        }
        if (resultFormat != null && !resultFormat.isEmpty()) {
        } else {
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

    String version() {
        return version;
    }

    void version(final String value) {
        version = value;
    }

    String fileId() {
        return fileId;
    }

    void fileId(final String value) {
        fileId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Linear search for the first mapper whose identifier equals the stored string. With no
        // match, orElseThrow raises NoSuchElementException, and a null resultFormat matches
        // nothing.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
