/*
 * Holds the node's five configuration values, writes them to and reads them from NodeSettings
 * under fixed keys, and checks the required ones. Organization, project and result format are
 * required. The id is optional, is sent only when idEnabled is true, and is never validated. The
 * result format is stored as a mapper identifier string and turned back into a ResponseMapper by
 * getResponseMapper, which both the dialog and the model call.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaprojectssymbolsources;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveAProjectsSymbolSourcesNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

	/**
	 * The null default leaves the path value unset until the user enters one, so validateSettings
	 * fails on a fresh node.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

	private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String ID_KEY = "id";

	private static final String ID_DEFAULT_VALUE = null;

	private String id = ID_DEFAULT_VALUE;

	private static final String ID_ENABLED_KEY = "idEnabled";

	private static final boolean ID_ENABLED_DEFAULT_VALUE = false;

	private boolean idEnabled = ID_ENABLED_DEFAULT_VALUE;

	/**
	 * The only offered result format is a single mapper built with withBody(); its identifier is
	 * the default result format.
	 */
	static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
		settings.addString(ID_KEY, id);
		settings.addBoolean(ID_ENABLED_KEY, idEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
		id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
		idEnabled = settings.getBoolean(ID_ENABLED_KEY, ID_ENABLED_DEFAULT_VALUE);
		// A missing key yields the literal identifier raw_response, which getResponseMapper
		// resolves only if some mapper in MAPPERS reports that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Empty strings are rejected like null. The checks run in field order, so only the first
	 * missing value is reported.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(final String organizationIdOrSlug) {
		this.organizationIdOrSlug = organizationIdOrSlug;
	}

	String projectIdOrSlug() {
		return projectIdOrSlug;
	}

	void projectIdOrSlug(final String projectIdOrSlug) {
		this.projectIdOrSlug = projectIdOrSlug;
	}

	String id() {
		return id;
	}

	void id(final String id) {
		this.id = id;
	}

	boolean idEnabled() {
		return idEnabled;
	}

	void idEnabled(final boolean idEnabled) {
		this.idEnabled = idEnabled;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String resultFormat) {
		this.resultFormat = resultFormat;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored string; when none matches,
	 * orElseThrow raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}
}
