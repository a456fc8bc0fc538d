/*
 * Holds the four node parameters, stores them under fixed keys in NodeSettings and checks that
 * each one is present. The three request values start as null and the result format starts as the
 * first mapper's identifier, so a new node fails validateSettings until the dialog has been
 * applied. getResponseMapper resolves the stored identifier against MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteasymbolsourcefromaproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteASymbolSourceFromAProjectNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
	private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String ID_KEY = "id";
	private static final String ID_DEFAULT_VALUE = null;
	private String id = ID_DEFAULT_VALUE;

	/**
	 * Only one mapper is offered; its identifier is the initial result format, and the dialog
	 * lists this same array.
	 */
	static final ResponseMapper[] MAPPERS = {
		new SimpleResponseMapper.Builder().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
		settings.addString(ID_KEY, id);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each absent key falls back to a fixed value, so settings saved without that key still load.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
		id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in field order and stop at the first failure, so only one missing field is
	 * reported at a time; an empty string counts as missing just like null.
	 */
	void validateSettings() throws InvalidSettingsException {
		if(organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
        if(projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if(id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
	}

	// Accessors / Mutators

	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(String organizationIdOrSlug) {
		this.organizationIdOrSlug = organizationIdOrSlug;
	}

	String projectIdOrSlug() {
		return projectIdOrSlug;
	}

	void projectIdOrSlug(String projectIdOrSlug) {
		this.projectIdOrSlug = projectIdOrSlug;
	}

	String id() {
		return id;
	}

	void id(String id) {
		this.id = id;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String resultFormat) {
		this.resultFormat = resultFormat;
	}

	// Helper methods

	ResponseMapper getResponseMapper() {
		// Searches MAPPERS by identifier; if none matches, orElseThrow raises
		// NoSuchElementException, which configure and execute both pass on.
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}

}
