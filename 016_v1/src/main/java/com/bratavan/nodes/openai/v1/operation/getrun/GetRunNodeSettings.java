/*
 * Holds the node's four string settings with their keys and defaults, writes and reads them
 * through KNIME NodeSettings, and checks that each is present. The dialog and the model each keep
 * their own instance. The OPEN_AI_BETA_VALUES and MAPPERS arrays also supply the dialog's combo
 * box entries, and resultFormat stores a mapper identifier that getResponseMapper turns back into
 * a mapper.
 */
package com.bratavan.nodes.openai.v1.operation.getrun;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetRunNodeSettings {
	
	/**
	 * The first entry is the default header value.
	 */
	static final String[] OPEN_AI_BETA_VALUES = {
			"assistants=v2",
	};
	private static final String OPEN_AI_BETA_KEY = "openAIBeta";
	private static final String OPEN_AI_BETA_DEFAULT_VALUE =  OPEN_AI_BETA_VALUES[0];
	private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;
	
	private static final String THREAD_ID_KEY = "threadId";
    /**
     * A null default means a new node fails validation until both ids are entered.
     */
    private static final String THREAD_ID_DEFAULT_VALUE = null;
    private String threadId = THREAD_ID_DEFAULT_VALUE;
	
	private static final String RUN_ID_KEY = "runId";
    private static final String RUN_ID_DEFAULT_VALUE = null;
    private String runId = RUN_ID_DEFAULT_VALUE;
    
	/**
	 * Only one mapper is available, built with body output enabled.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE =  MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
		settings.addString(THREAD_ID_KEY, threadId);
		settings.addString(RUN_ID_KEY, runId);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// getString with a default returns that default when the key is absent.
		openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
		threadId = settings.getString(THREAD_ID_KEY, THREAD_ID_DEFAULT_VALUE);
        runId = settings.getString(RUN_ID_KEY, RUN_ID_DEFAULT_VALUE);
		// When the key is absent, the literal "raw_response" is used and resolves only if some
		// mapper's identifier equals it.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Fields are checked in order and the first missing one is reported; empty strings count as
	 * missing, whitespace-only strings pass.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (openAIBeta == null || openAIBeta.isEmpty()) {
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		}
		
		if (threadId == null || threadId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Thread Id” is required.");
		}
        
        if (runId == null || runId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Run Id” is required.");
		}
        
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String openAIBeta() {
		return openAIBeta;
	}
	
	void openAIBeta(final String value) {
		openAIBeta = value;
	}
	
	String threadId() {
		return threadId;
	}
	
	void threadId(final String value) {
		threadId = value;
	}
	
	String runId() {
		return runId;
	}
	
	void runId(final String value) {
		runId = value;
	}
	
	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}
	
	/**
	 * Linear search over MAPPERS by identifier; the first match wins.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
