/*
 * Holds the request parameters and chosen result format for the node. Each value is paired with
 * its settings key and default, and saveSettingsTo and loadSettingsFrom persist all of them under
 * those keys. validateSettings requires organization, start, end and result format; the three
 * multi-value filters and their enable flags are never checked. getResponseMapper turns the stored
 * result-format identifier back into one of the MAPPERS entries. The dialog and the model each
 * keep their own instance.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievestatusesofreleasethresholdsalpha;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveStatusesOfReleaseThresholdsAlphaNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * A null default means an unconfigured node fails validateSettings.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String START_KEY = "start";

    private static final String START_DEFAULT_VALUE = null;

    private String start = START_DEFAULT_VALUE;

    private static final String END_KEY = "end";

    private static final String END_DEFAULT_VALUE = null;

    private String end = END_DEFAULT_VALUE;

    private static final String ENVIRONMENT_KEY = "environment";

    /**
     * This is a one-element array whose single element is null, not an empty array. The field's
     * initial value and the load fallback both refer to this same array.
     */
    private static final String[] ENVIRONMENT_DEFAULT_VALUE = new String[1];

    private String[] environment = ENVIRONMENT_DEFAULT_VALUE;

    private static final String ENVIRONMENT_ENABLED_KEY = "environmentEnabled";

    /**
     * When false, the model ignores the environment values, but they are still saved and loaded.
     */
    private boolean environmentEnabled = false;

    private static final String PROJECT_SLUG_KEY = "projectSlug";

    private static final String[] PROJECT_SLUG_DEFAULT_VALUE = new String[1];

    private String[] projectSlug = PROJECT_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_SLUG_ENABLED_KEY = "projectSlugEnabled";

    private boolean projectSlugEnabled = false;

    private static final String RELEASE_KEY = "release";

    private static final String[] RELEASE_DEFAULT_VALUE = new String[1];

    private String[] release = RELEASE_DEFAULT_VALUE;

    private static final String RELEASE_ENABLED_KEY = "releaseEnabled";

    private boolean releaseEnabled = false;

    /**
     * Only one mapper exists. The dialog's combo lists this array, and index 0 provides the
     * default identifier.
     */
    static final ResponseMapper[] MAPPERS = {
 new SimpleResponseMapper.Builder().withBody().build(),
 };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		// Every key is written, including null strings, so loadSettingsFrom finds all of them on
		// the next load.
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(START_KEY, start);
		settings.addString(END_KEY, end);
		settings.addStringArray(ENVIRONMENT_KEY, environment);
		settings.addBoolean(ENVIRONMENT_ENABLED_KEY, environmentEnabled);
		settings.addStringArray(PROJECT_SLUG_KEY, projectSlug);
		settings.addBoolean(PROJECT_SLUG_ENABLED_KEY, projectSlugEnabled);
		settings.addStringArray(RELEASE_KEY, release);
		settings.addBoolean(RELEASE_ENABLED_KEY, releaseEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Each read passes a default, so a missing key falls back instead of throwing.
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		start = settings.getString(START_KEY, START_DEFAULT_VALUE);
		end = settings.getString(END_KEY, END_DEFAULT_VALUE);
		environment = settings.getStringArray(ENVIRONMENT_KEY, ENVIRONMENT_DEFAULT_VALUE);
		environmentEnabled = settings.getBoolean(ENVIRONMENT_ENABLED_KEY, false);
		projectSlug = settings.getStringArray(PROJECT_SLUG_KEY, PROJECT_SLUG_DEFAULT_VALUE);
		projectSlugEnabled = settings.getBoolean(PROJECT_SLUG_ENABLED_KEY, false);
		release = settings.getStringArray(RELEASE_KEY, RELEASE_DEFAULT_VALUE);
		releaseEnabled = settings.getBoolean(RELEASE_ENABLED_KEY, false);
		// When the key is missing, the value becomes the literal "raw_response" rather than
		// RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper resolves it only if some mapper in
		// MAPPERS has that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in field order, and the first failure throws. An empty string counts as missing,
	 * exactly like null.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (start == null || start.isEmpty()) {
			throw new InvalidSettingsException("Value for “Start” is required.");
		}
		if (end == null || end.isEmpty()) {
			throw new InvalidSettingsException("Value for “End” is required.");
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

    String start() {
        return start;
    }

    void start(final String value) {
        start = value;
    }

    String end() {
        return end;
    }

    void end(final String value) {
        end = value;
    }

    /**
     * Returns the stored array itself, so callers see the same array instance this object holds.
     */
    String[] environment() {
        return environment;
    }

    void environment(final String[] value) {
        environment = value;
    }

    boolean environmentEnabled() {
        return environmentEnabled;
    }

    void environmentEnabled(final boolean value) {
        environmentEnabled = value;
    }

    String[] projectSlug() {
        return projectSlug;
    }

    void projectSlug(final String[] value) {
        projectSlug = value;
    }

    boolean projectSlugEnabled() {
        return projectSlugEnabled;
    }

    void projectSlugEnabled(final boolean value) {
        projectSlugEnabled = value;
    }

    String[] release() {
        return release;
    }

    void release(final String[] value) {
        release = value;
    }

    boolean releaseEnabled() {
        return releaseEnabled;
    }

    void releaseEnabled(final boolean value) {
        releaseEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

	/**
	 * Scans MAPPERS in order for the first identifier equal to resultFormat. If none matches,
	 * orElseThrow raises NoSuchElementException, and that surfaces in configure, execute and the
	 * dialog's load.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
	}
}
