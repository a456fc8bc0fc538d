/*
 * Holds the node's three configurable strings, project id, service account id and result format,
 * and moves them to and from the framework's settings under fixed keys. Both ids start as null and
 * the result format starts as the identifier of the single mapper in MAPPERS. Loading does not
 * validate, so each caller decides when missing values are reported. getResponseMapper turns the
 * stored identifier back into the mapper object that the dialog and the model both use.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveprojectserviceaccount;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveProjectServiceAccountNodeSettings {

	private static final String PROJECT_ID_KEY = "projectId";

	private static final String PROJECT_ID_DEFAULT_VALUE = null;

	private String projectId = PROJECT_ID_DEFAULT_VALUE;

	private static final String SERVICE_ACCOUNT_ID_KEY = "serviceAccountId";

	private static final String SERVICE_ACCOUNT_ID_DEFAULT_VALUE = null;

	private String serviceAccountId = SERVICE_ACCOUNT_ID_DEFAULT_VALUE;

	/**
	 * Single mapper built with its body option; the dialog's combo box lists this array and
	 * getResponseMapper searches it.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(PROJECT_ID_KEY, projectId);
		settings.addString(SERVICE_ACCOUNT_ID_KEY, serviceAccountId);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Absent keys fall back to null for both ids and to the literal raw_response for the result
	 * format.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
		serviceAccountId = settings.getString(SERVICE_ACCOUNT_ID_KEY, SERVICE_ACCOUNT_ID_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		
		// Checks run in field order and stop at the first failure, so with both ids blank only the
		// Project Id message is reported.
		if (projectId == null || projectId.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cProject Id\u201d is required.");
		}
		
		if (serviceAccountId == null || serviceAccountId.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cService Account Id\u201d is required.");
		}
		
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}

	}
	
	String projectId() {
		return projectId;
	}

	void projectId(final String value) {
		projectId = value;
	}
	String serviceAccountId() {
		return serviceAccountId;
	}

	void serviceAccountId(final String value) {
		serviceAccountId = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Returns the first mapper whose identifier equals the stored format; when none matches,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}
}
