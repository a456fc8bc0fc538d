/*
 * Holds the node's three user settings: the organization id or slug, the release version and the
 * result format. It reads and writes them to KNIME settings under fixed keys. The dialog and the
 * model each keep their own instance, fill it through loadSettingsFrom or the setters, check it
 * with validateSettings and persist it with saveSettingsTo. The result format is stored as a
 * mapper identifier and turned back into a ResponseMapper when asked.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationsrelease;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteAnOrganizationsReleaseNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * Null defaults make a fresh instance fail validateSettings until both text values are set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String VERSION_KEY = "version";
    private static final String VERSION_DEFAULT_VALUE = null;
    private String version = VERSION_DEFAULT_VALUE;


    /**
     * Only one mapper is offered; its identifier is the default result format, and the dialog's
     * combo box lists these same instances.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new SimpleResponseMapper.Builder().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {



        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);

        settings.addString(VERSION_KEY, version);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {



        // A missing key falls back to the given default instead of throwing.
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);

        version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);

        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {



        // Checks run in field order and stop at the first missing value, so only one message is
        // reported at a time.
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }

        if (version == null || version.isEmpty()) {
            throw new InvalidSettingsException("Value for “Version” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String getOrganizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void setOrganizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    String getVersion() {
        return version;
    }

    void setVersion(final String value) {
        version = value;
    }

    String getResultFormat() {
        return resultFormat;
    }

    void setResultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = getResultFormat();
        // Linear search by identifier; orElseThrow raises NoSuchElementException when no mapper
        // matches, including when resultFormat is null.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
