package com.bratavan.nodes.openai.v1.operation.submittoolouputstorun;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Holds the node's configuration as plain strings. Values move to and from NodeSettings under the
 * *_KEY names, so renaming a key makes previously saved workflows load the defaults instead.
 */
class SubmitToolOuputsToRunNodeSettings {

	// openAIBeta v Settings

	static final String[] OPEN_AI_BETA_VALUES = new String[] { 
		"assistants=v2" 
	};
	private static final String OPEN_AI_BETA_KEY = "openAIBeta";
    /**
     * The default is the first entry of OPEN_AI_BETA_VALUES. validateSettings only checks that a
     * value is present, not that it is one of these entries.
     */
    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
	private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

	// openAIBeta ^ Settings
	// threadId v Settings

	private static final String THREAD_ID_KEY = "threadId";
    /**
     * Thread and run ids default to null, so a fresh node fails validateSettings until both are
     * entered.
     */
    private static final String THREAD_ID_DEFAULT_VALUE = null;
	private String threadId = THREAD_ID_DEFAULT_VALUE;

	// threadId ^ Settings
	// runId v Settings

	private static final String RUN_ID_KEY = "runId";
    private static final String RUN_ID_DEFAULT_VALUE = null;
	private String runId = RUN_ID_DEFAULT_VALUE;

	// runId ^ Settings
	// body v Settings

	private static final String BODY_KEY = "body";
    /**
     * Read once at class load from a resource next to this class, so a new node starts with the
     * example body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SubmitToolOuputsToRunNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	// body ^ Settings
	// resultFormat v Settings

	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { 
		new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * MAPPERS[0] supplies the default format. getResponseMapper matches on identifier, and with
     * duplicate identifiers the first mapper wins.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	// resultFormat ^ Settings

    void saveSettingsTo(final NodeSettingsWO settings) {
    	// openAIBeta v Settings
    	settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
    	// openAIBeta ^ Settings
    	// threadId v Settings
    	settings.addString(THREAD_ID_KEY, threadId);
    	// threadId ^ Settings
    	// runId v Settings
    	settings.addString(RUN_ID_KEY, runId);
    	// runId ^ Settings
    	// body v Settings
    	settings.addString(BODY_KEY, body);
    	// body ^ Settings
    	// resultFormat v Settings
    	settings.addString(RESULT_FORMAT_KEY, resultFormat);
    	// resultFormat ^ Settings
    }

    /**
     * Missing keys fall back to the defaults, except resultFormat. Its fallback is the literal
     * "raw_response" rather than MAPPERS[0].identifier(), so getResponseMapper succeeds only if
     * some mapper carries that identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
    	// openAIBeta v Settings
    	openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
    	// openAIBeta ^ Settings
    	// threadId v Settings
    	threadId = settings.getString(THREAD_ID_KEY, THREAD_ID_DEFAULT_VALUE);
    	// threadId ^ Settings
    	// runId v Settings
    	runId = settings.getString(RUN_ID_KEY, RUN_ID_DEFAULT_VALUE);
    	// runId ^ Settings
    	// body v Settings
    	body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
    	// body ^ Settings
    	// resultFormat v Settings
    	resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    	// resultFormat ^ Settings
    }

    /**
     * Checks run in field order and stop at the first failure, so the message names only the first
     * missing value.
     */
    void validateSettings() throws InvalidSettingsException {
    	// openAIBeta v Settings
    	if (openAIBeta == null || openAIBeta.isEmpty()) {
    		throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
    	}
    	// openAIBeta ^ Settings
    	// threadId v Settings
    	if (threadId == null || threadId.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Thread Id” is required.");
    	}
    	// threadId ^ Settings
    	// runId v Settings
    	if (runId == null || runId.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Run Id” is required.");
    	}
    	// runId ^ Settings
    	// body v Settings
    	if (body == null || body.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Body” is required.");
    	} else {
			// The schema file is resolved relative to this class, like the example body.
			if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
				throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
			}
		}
    	// body ^ Settings
    	// resultFormat v Settings
    	if (resultFormat == null || resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
    	// resultFormat ^ Settings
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

    String body() {
    	return body;
    }

    void body(final String value) {
    	body = value;
    }

    String resultFormat() {
    	return resultFormat;
    }

    void resultFormat(final String value) {
    	resultFormat = value;
    }

    /**
     * Throws NoSuchElementException when no identifier equals resultFormat, including when it is
     * null. validateSettings does not check for this case.
     */
    ResponseMapper getResponseMapper() {
    	var resultFormat = resultFormat();
    	return Arrays.stream(MAPPERS)
    		.filter(m -> m.identifier().equals(resultFormat))
    		.findFirst()
    		.orElseThrow();
    }

}
