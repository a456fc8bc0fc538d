/*
 * Holds the node's three string settings, the OpenAI-Beta header value, the JSON request body and
 * the result-format identifier, together with their defaults, their storage keys and their
 * validation. The dialog and the model each keep their own instance. getResponseMapper turns the
 * stored identifier back into one of the MAPPERS objects.
 */
package com.bratavan.nodes.openai.v1.operation.createthreadandrun;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateThreadAndRunNodeSettings {
	
    /**
     * These are the only offered header values; the dialog lists exactly these choices, and the
     * first one is the default.
     */
    static final String[] OPEN_AI_BETA_VALUES = { "assistants=v2" };
    private static final String OPEN_AI_BETA_KEY = "openAIBeta";
    private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
    private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;
    
    
    private static final String BODY_KEY = "body";
    /**
     * The default body is read once, when the class loads, from the body_example.json resource
     * found relative to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateThreadAndRunNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    
	/**
	 * A single mapper built to take the response body; its identifier is the default result
	 * format.
	 */
	static final ResponseMapper[] MAPPERS =
		{ new SimpleResponseMapper.Builder().withBody().build()
        };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE =  MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Missing keys fall back to defaults, so settings that lack a key still load without an
	 * exception.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * The checks run in order and the first failure is reported; the schema check only runs once
	 * the body is known to be non-empty.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (openAIBeta == null || openAIBeta.isEmpty()) {
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		}
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}

		if(!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
    
	String openAIBeta() {
		return openAIBeta;
	}

	void openAIBeta(final String value) {
		this.openAIBeta = value;
	}

	String body() {
		return body;
	}

	void body(final String value) {
		this.body = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}
	
	ResponseMapper getResponseMapper() {
		final String format = this.resultFormat();
		// This is a linear search by identifier; if no mapper matches, orElseThrow throws
		// NoSuchElementException.
		return Arrays.stream(CreateThreadAndRunNodeSettings.MAPPERS)
				.filter(m -> m.identifier().equals(format))
				.findFirst()
				.orElseThrow();
    }
}
