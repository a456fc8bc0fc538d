package com.bratavan.nodes.sentry.v0.operation.retrievefileschangedinareleasescommits;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Contains and handles settings for the "RetrieveFilesChangedInAReleasesCommitsNode" Node.
 *
 */
class RetrieveFilesChangedInAReleasesCommitsNodeSettings {

	/**
	 * These keys are the names stored in saved workflows. Renaming one makes old workflows load
	 * the default instead.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default leaves a new node invalid until the user enters a value.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String VERSION_KEY = "version";
    private static final String VERSION_DEFAULT_VALUE = null;
    private String version = VERSION_DEFAULT_VALUE;

    /**
     * Only one mapper is available. The dialog and getResponseMapper both depend on this array.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().build()
	};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * This must stay after MAPPERS, because static fields initialise in order of declaration.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * Store the settings in the given {@link org.knime.core.node.NodeSettingsWO}.
     *
     * @param settings the object to save to
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(VERSION_KEY, version);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Load settings from the given {@link NodeSettingsRO}.
     *
     * @param settings the object to load from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
		// A missing key yields the default, null, instead of throwing.
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
        // When the key is absent, the literal "raw_response" is used rather than
        // RESULT_FORMAT_DEFAULT_VALUE. It resolves only if some mapper reports that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validate the current settings.
     *
     * @throws InvalidSettingsException if incomplete or inconsistent settings are found
     */
    void validateSettings() throws InvalidSettingsException {
		// Both null and "" are rejected, but a value of only spaces passes.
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

    /**
     * @return the organizationIdOrSlug
     */
    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    /**
     * @param value the organizationIdOrSlug to set
     */
    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    /**
     * @return the version
     */
    String version() {
        return version;
    }

    /**
     * @param value the version to set
     */
    void version(final String value) {
        version = value;
    }

    /**
     * @return the resultFormat
     */
    String resultFormat() {
        return resultFormat;
    }

    /**
     * @param value the resultFormat to set
     */
    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * The mapper is looked up by an exact identifier match. orElseThrow throws
     * NoSuchElementException when no mapper matches.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
        		.filter(m -> m.identifier().equals(resultFormat))
        		.findFirst()
        		.orElseThrow();
    }

}
