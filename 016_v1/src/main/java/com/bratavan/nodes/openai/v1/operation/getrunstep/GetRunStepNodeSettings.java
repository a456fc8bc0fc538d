package com.bratavan.nodes.openai.v1.operation.getrunstep;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Managing the settings of the node. Responsible for persisting and validating
 * them.
 */
class GetRunStepNodeSettings {

	/**
	 * The values for the “OpenAI Beta” selector.
	 */
	static final String[] OPEN_AI_BETA_VALUES = new String[] { "assistants=v2" };

	/**
	 * Settings key to persist the “OpenAI Beta” value.
	 */
	private static final String OPEN_AI_BETA_KEY = "openAIBeta";

	/**
	 * Default value for the “OpenAI Beta” in the dialog.
	 */
	private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];

	/**
	 * The configured “OpenAI Beta” value or the default value, respectively.
	 */
	private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

	/**
	 * Settings key to persist the “threadId” value.
	 */
	private static final String THREAD_ID_KEY = "threadId";

	/**
	 * Default value for the “threadId” in the dialog.
	 */
	private static final String THREAD_ID_DEFAULT_VALUE = null;

	/**
	 * The configured “threadId” value or the default value, respectively.
	 */
	private String threadId = THREAD_ID_DEFAULT_VALUE;

	/**
	 * Settings key to persist the “runId” value.
	 */
	private static final String RUN_ID_KEY = "runId";

	/**
	 * Default value for the “runId” in the dialog.
	 */
	private static final String RUN_ID_DEFAULT_VALUE = null;

	/**
	 * The configured “runId” value or the default value, respectively.
	 */
	private String runId = RUN_ID_DEFAULT_VALUE;

	/**
	 * Settings key to persist the “stepId” value.
	 */
	private static final String STEP_ID_KEY = "stepId";

	/**
	 * Default value for the “stepId” in the dialog.
	 */
	private static final String STEP_ID_DEFAULT_VALUE = null;

	/**
	 * The configured “stepId” value or the default value, respectively.
	 */
	private String stepId = STEP_ID_DEFAULT_VALUE;

	/**
	 * The example values for the “Include[]” configuration.
	 */
	static final String[] INCLUDE_VALUES = new String[] { "step_details.tool_calls[*].file_search.results[*].content" };

	/**
	 * Settings key to persist the “include” value.
	 */
	private static final String INCLUDE_KEY = "include";

	/**
	 * Default value for the “include” in the dialog.
	 */
	private static final String[] INCLUDE_DEFAULT_VALUE = { INCLUDE_VALUES[0] };

	/**
	 * The configured “include” value or the default value, respectively.
	 */
	private String[] include = INCLUDE_DEFAULT_VALUE;

	/**
	 * Settings key to persist the “includeEnabled” value.
	 */
	private static final String INCLUDE_ENABLED_KEY = "includeEnabled";

	/**
	 * The configured “includeEnabled” value.
	 */
	private boolean includeEnabled = false;

	/**
	 * The available result formats.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
			new SimpleResponseMapper.Builder().withBody().build(), //
	};

	/**
	 * Settings key to persist the “resultFormat” value.
	 */
	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * Default value for the “resultFormat” in the dialog.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	/**
	 * The configured “resultFormat” value or the default value, respectively.
	 */
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Saves the node settings to the specified {@code settings} object.
	 * 
	 * @param settings The {@code NodeSettingsWO} object to save the node settings
	 *                 into.
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
		// The keys must match those in loadSettingsFrom. IDs that were never configured are stored
		// as null.
		settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
		settings.addString(THREAD_ID_KEY, threadId);
		settings.addString(RUN_ID_KEY, runId);
		settings.addString(STEP_ID_KEY, stepId);
		// The include values are stored regardless of includeEnabled. The switch only decides
		// whether they are sent.
		settings.addStringArray(INCLUDE_KEY, include);
		settings.addBoolean(INCLUDE_ENABLED_KEY, includeEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Loads the node settings from the specified {@code settings} object.
	 * 
	 * @param settings The {@code NodeSettingsRO} object loading the node settings
	 *                 from.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		// Every key has a fallback, so settings missing a key still load. The IDs stay null until
		// configured, and validateSettings then reports them.
		openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
		threadId = settings.getString(THREAD_ID_KEY, THREAD_ID_DEFAULT_VALUE);
		runId = settings.getString(RUN_ID_KEY, RUN_ID_DEFAULT_VALUE);
		stepId = settings.getString(STEP_ID_KEY, STEP_ID_DEFAULT_VALUE);
		// When the key is missing, the field refers to the shared INCLUDE_DEFAULT_VALUE array
		// itself.
		include = settings.getStringArray(INCLUDE_KEY, INCLUDE_DEFAULT_VALUE);
		includeEnabled = settings.getBoolean(INCLUDE_ENABLED_KEY, false);
		// getResponseMapper only succeeds if this fallback equals the identifier of an entry in
		// MAPPERS.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validate the node settings.
	 * 
	 * @throws InvalidSettingsException Thrown if the settings are invalid.
	 */
	void validateSettings() throws InvalidSettingsException {
		// These checks cover presence only. The first missing value decides the message, in the
		// order OpenAI Beta, Thread Id, Run Id, Step Id, Result Format. Include is not checked.
		if (openAIBeta == null || openAIBeta.isEmpty()) {
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		}

		if (threadId == null || threadId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Thread Id” is required.");
		}

		if (runId == null || runId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Run Id” is required.");
		}

		if (stepId == null || stepId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Step Id” is required.");
		}

		// A non-empty format that matches no mapper passes here and fails later in
		// getResponseMapper.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Gets the value of the “OpenAI Beta” configuration.
	 *
	 * @return The value of the “OpenAI Beta” configuration.
	 */
	String openAIBeta() {
		return openAIBeta;
	}

	/**
	 * Sets the value of the “OpenAI Beta” configuration.
	 *
	 * @param value New value for the “OpenAI Beta” configuration.
	 */
	void openAIBeta(String value) {
		openAIBeta = value;
	}

	/**
	 * Gets the value of the “Thread Id” configuration.
	 *
	 * @return The value of the “Thread Id” configuration.
	 */
	String threadId() {
		return threadId;
	}

	/**
	 * Sets the value of the “Thread Id” configuration.
	 *
	 * @param value New value for the “Thread Id” configuration.
	 */
	void threadId(String value) {
		threadId = value;
	}

	/**
	 * Gets the value of the “Run Id” configuration.
	 *
	 * @return The value of the “Run Id” configuration.
	 */
	String runId() {
		return runId;
	}

	/**
	 * Sets the value of the “Run Id” configuration.
	 *
	 * @param value New value for the “Run Id” configuration.
	 */
	void runId(String value) {
		runId = value;
	}

	/**
	 * Gets the value of the “Step Id” configuration.
	 *
	 * @return The value of the “Step Id” configuration.
	 */
	String stepId() {
		return stepId;
	}

	/**
	 * Sets the value of the “Step Id” configuration.
	 *
	 * @param value New value for the “Step Id” configuration.
	 */
	void stepId(String value) {
		stepId = value;
	}

	/**
	 * Gets the value of the “Include[]” configuration.
	 *
	 * @return The value of the “Include[]” configuration.
	 */
	String[] include() {
		// Returns the stored array itself, not a copy. Changes made by a caller affect these
		// settings, and the shared default array if that is what is stored.
		return include;
	}

	/**
	 * Sets the value of the “Include[]” configuration.
	 *
	 * @param value New value for the “Include[]” configuration.
	 */
	void include(String[] value) {
		// Keeps the caller's array reference, so later changes to that array show up here.
		include = value;
	}

	/**
	 * Gets the value of the “Include” on-off switch.
	 *
	 * @return The value of the “Include” on-off switch.
	 */
	boolean includeEnabled() {
		return includeEnabled;
	}

	/**
	 * Sets the value of the “Include” on-off switch.
	 *
	 * @param value New value for the “Include” on-off switch.
	 */
	void includeEnabled(boolean value) {
		includeEnabled = value;
	}

	/**
	 * Gets the value of the “Result Format” configuration.
	 *
	 * @return The value of the “Result Format” configuration.
	 */
	String resultFormat() {
		return resultFormat;
	}

	/**
	 * Sets the value of the “Result Format” configuration.
	 *
	 * @param value New value for the “Result Format” configuration.
	 */
	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Get the {@link ResponseMapper} instance matching the configured result
	 * format.
	 *
	 * @return The {@link ResponseMapper} instance matching the configured result
	 *         format.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// The first mapper whose identifier equals the configured format wins. orElseThrow raises
		// NoSuchElementException when none matches.
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}

}
