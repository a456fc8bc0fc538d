/*
 * Holds the node's three string settings, with defaults: the OpenAI-Beta header value, the JSON
 * request body and the result-format identifier. It stores and reads them under fixed keys. The
 * dialog and the model each keep their own instance. validateSettings checks that each value is
 * present and checks the body against a JSON schema. getResponseMapper turns the stored identifier
 * into one of the MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.createvectorstore;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateVectorStoreNodeSettings {
	
	
	/**
	 * The dialog offers these as its combo box choices, and the first entry is the default.
	 */
	static final String[] OPEN_AI_BETA_VALUES = new String[] {
			"assistants=v2"
	};
	private static final String OPEN_AI_BETA_KEY = "openAIBeta";
	private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
	private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	/**
	 * Read once when the class loads, through Utils.readToString with "body_example.json" and this
	 * class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateVectorStoreNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;


	/**
	 * The dialog lists these mappers, and the first one's identifier is the default result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// When a key is missing, getString returns the given default.
		openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// A missing key falls back to the literal "raw_response". getResponseMapper then finds a
		// mapper only if one in MAPPERS has that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in order and the first failure throws. The schema check runs only after the body
	 * is known to be non-empty.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (openAIBeta == null || openAIBeta.isEmpty()) {
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		}
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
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
		openAIBeta = value;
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
	 * Returns the first mapper whose identifier equals the stored value. A null value never
	 * matches, so orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
