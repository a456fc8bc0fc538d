/*
 * Holds the three string settings of the get-assistant node: the beta header value, the assistant
 * id and the result format. It reads and writes them under fixed keys, checks that none is null or
 * empty, and resolves the format identifier to an entry of MAPPERS. The dialog and the model each
 * keep their own instance and exchange values through NodeSettings.
 */
package com.bratavan.nodes.openai.v1.operation.getassistant;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the "Get assistant" node, shared by the node model and the
 * dialog.
 *
 */
class GetAssistantNodeSettings {

	/**
	 * Choices offered by the dialog's beta combo box; the first entry is the default.
	 */
	static final String[] OPEN_AI_BETA_VALUES = new String[] { //
			"assistants=v2" //
	};
	private static final String OPEN_AI_BETA_KEY = "openAIBeta";
	private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
	private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;
	private static final String ASSISTANT_ID_KEY = "assistantId";
	/**
	 * No default id exists, so a fresh instance fails validation until an id is set.
	 */
	private static final String ASSISTANT_ID_DEFAULT_VALUE = null;
	private String assistantId = ASSISTANT_ID_DEFAULT_VALUE;
	/**
	 * Currently a single mapper, which makes MAPPERS[0] the default format and the only identifier
	 * getResponseMapper can resolve.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
			new SimpleResponseMapper.Builder() //
					.withBody() //
					.build() };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Store the settings to the given {@link NodeSettingsWO}.
	 * 
	 * @param settings the config to write to
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
		settings.addString(ASSISTANT_ID_KEY, assistantId);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Load the settings from the given {@link NodeSettingsRO}.
	 * 
	 * @param settings the config to load from
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// A missing key falls back to the default beta value and a null id.
		openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
		assistantId = settings.getString(ASSISTANT_ID_KEY, ASSISTANT_ID_DEFAULT_VALUE);
		// A missing format key yields "raw_response", which resolves only if some mapper in
		// MAPPERS has that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validate the current settings.
	 * 
	 * @throws InvalidSettingsException
	 */
	void validateSettings() throws InvalidSettingsException {
		// Checks run in field order, so only the first missing value is reported.
		if (openAIBeta == null || openAIBeta.isEmpty()) {
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		}
		if (assistantId == null || assistantId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Assistant Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}

	}

	String openAIBeta() {
		return openAIBeta;
	}

	void openAIBeta(String newValue) {
		openAIBeta = newValue;
	}

	String assistantId() {
		return assistantId;
	}

	void assistantId(String newValue) {
		assistantId = newValue;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String newValue) {
		resultFormat = newValue;
	}

	/**
	 * Linear search over MAPPERS for an equal identifier; findFirst().orElseThrow() throws
	 * NoSuchElementException when none matches, and a null format also matches nothing.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst().orElseThrow();
	}
}
