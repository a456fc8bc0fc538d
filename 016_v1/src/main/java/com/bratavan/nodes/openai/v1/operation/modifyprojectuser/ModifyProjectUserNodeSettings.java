/*
 * Holds the node's four string settings (project id, user id, JSON body and result format), each
 * with its own key, default and field. It moves them to and from KNIME NodeSettings. The dialog
 * and the model each keep their own instance. saveSettingsTo and loadSettingsFrom round-trip the
 * values, validateSettings checks them, and getResponseMapper resolves the stored format
 * identifier against MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.modifyprojectuser;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ModifyProjectUserNodeSettings {

	private static final String PROJECT_ID_KEY = "projectId";
	/**
	 * With a null default, an unconfigured node fails validateSettings until an id is entered.
	 */
	private static final String PROJECT_ID_DEFAULT_VALUE = null;
	private String projectId = ModifyProjectUserNodeSettings.PROJECT_ID_DEFAULT_VALUE;

	private static final String USER_ID_KEY = "userId";
	private static final String USER_ID_DEFAULT_VALUE = null;
	private String userId = ModifyProjectUserNodeSettings.USER_ID_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	/**
	 * Read once, when the class loads, through Utils.readToString with "body_example.json" and
	 * this class. It serves as both the initial body and the fallback when the key is missing.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			ModifyProjectUserNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = ModifyProjectUserNodeSettings.BODY_DEFAULT_VALUE;

	/**
	 * Only one mapper is offered, so its identifier is the default result format and the dialog's
	 * combo box lists just that entry.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = ModifyProjectUserNodeSettings.MAPPERS[0].identifier();
	private String resultFormat = ModifyProjectUserNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(ModifyProjectUserNodeSettings.PROJECT_ID_KEY, projectId);
		settings.addString(ModifyProjectUserNodeSettings.USER_ID_KEY, userId);
		settings.addString(ModifyProjectUserNodeSettings.BODY_KEY, body);
		settings.addString(ModifyProjectUserNodeSettings.RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		projectId = settings.getString(ModifyProjectUserNodeSettings.PROJECT_ID_KEY,
				ModifyProjectUserNodeSettings.PROJECT_ID_DEFAULT_VALUE);
		userId = settings.getString(ModifyProjectUserNodeSettings.USER_ID_KEY,
				ModifyProjectUserNodeSettings.USER_ID_DEFAULT_VALUE);
		body = settings.getString(ModifyProjectUserNodeSettings.BODY_KEY,
				ModifyProjectUserNodeSettings.BODY_DEFAULT_VALUE);
		// When the key is missing, the fallback is the literal "raw_response", not
		// RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then succeeds only if a mapper in MAPPERS
		// has that identifier.
		resultFormat = settings.getString(ModifyProjectUserNodeSettings.RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in field order and the first failure throws. An empty project id is therefore
	 * reported even if the body is also invalid. The body is checked against the schema only after
	 * it is known to be non-empty.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (projectId == null || projectId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Project Id” is required.");
		}
		if (userId == null || userId.isEmpty()) {
			throw new InvalidSettingsException("Value for “User Id” is required.");
		}
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		if (!Utils.validateJsonBySchema(body, ModifyProjectUserNodeSettings.BODY_JSON_SCHEMA_FILE, getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String projectId() {
		return projectId;
	}

	void projectId(String value) {
		projectId = value;
	}

	String userId() {
		return userId;
	}

	void userId(String value) {
		userId = value;
	}

	String body() {
		return body;
	}

	void body(String value) {
		body = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// A linear search by identifier: findFirst takes the first match, and orElseThrow raises
		// NoSuchElementException when nothing matches.
		return Arrays.stream(ModifyProjectUserNodeSettings.MAPPERS).filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}
}
