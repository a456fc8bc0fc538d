/*
 * Holds the project lookup node's two string settings, the project id and the result format, used
 * by dialog and node model alike. They are stored under fixed keys, checked by validateSettings,
 * and the result format is resolved to a MAPPERS entry whenever the mapper is needed.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveproject;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveProjectNodeSettings {

	// define settings to be transmitted between dialog, model and factory
    private static final String PROJECT_ID_KEY = "projectId";
    private static final String PROJECT_ID_DEFAULT_VALUE = null;
    		private String projectId = PROJECT_ID_DEFAULT_VALUE;

	/**
	 * A single mapper is offered, so the default result format is its identifier and only that
	 * value resolves in getResponseMapper.
	 */
	static final ResponseMapper[] MAPPERS = {			new SimpleResponseMapper.Builder().withBody().build(),		};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(PROJECT_ID_KEY, projectId);
			settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		// Absent keys yield the given defaults; a missing project id becomes null, which
		// validateSettings rejects.
		projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
				// default value is "raw response"
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Null or empty values fail, project id first; whitespace-only text passes.
		if(projectId == null || projectId.isEmpty()) throw new InvalidSettingsException("Value for “Project Id” is required.");
					if(resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
			
	String projectId() { return projectId; }
	void projectId(String value) { projectId = value; }
	
			String resultFormat() { return resultFormat; }
			void resultFormat(String value) { resultFormat = value; }
			ResponseMapper getResponseMapper() {
					final String resultFormat = resultFormat();
					// Searches MAPPERS in order and returns the first mapper with this identifier;
					// orElseThrow raises NoSuchElementException if none has it.
					return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
			}
		}
