/*
 * Holds the upload node's four options (organization, project, file path and result format) and
 * moves them to and from KNIME settings under fixed string keys. The dialog and the model each
 * keep their own instance and sync through saveSettingsTo and loadSettingsFrom. validateSettings
 * requires every option to be non-empty. getResponseMapper maps the stored format identifier back
 * to one of the MAPPERS entries.
 */
package com.bratavan.nodes.sentry.v0.operation.uploadanewfile;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UploadANewFileNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	/**
	 * Null defaults make a never-configured node fail validateSettings.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
	private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
	private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;
	private static final String FILE_KEY = "file";
	private static final String FILE_DEFAULT_VALUE = null;
	private String file = FILE_DEFAULT_VALUE;

	/**
	 * A single mapper is offered, built with withBody(); its identifier serves as the default
	 * result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder()
				.withBody()
				.build()
		};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
		settings.addString(FILE_KEY, file);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}


	/**
	 * Missing keys fall back to the null defaults, except the result format, whose fallback is the
	 * literal "raw_response".
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
		file = settings.getString(FILE_KEY, FILE_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}


	/**
	 * Checks run in field order and stop at the first failure, so only the first missing value is
	 * named; an empty string counts as missing.
	 */
	void validateSettings() throws InvalidSettingsException {
		if(organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if(projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
		}
		if(file == null || file.isEmpty()) {
			throw new InvalidSettingsException("Value for “File” is required.");
		}
		if(resultFormat == null || resultFormat.isEmpty()) {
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


	String file() {
		return file;
	}


	void file(String value) {
		file = value;
	}


	String resultFormat() {
		return resultFormat;
	}


	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Linear search by identifier; when nothing matches, orElseThrow raises
	 * NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
