/*
 * Keeps the four node options, their storage keys and defaults, and the checks that decide whether
 * they are complete. The dialog and the model each create their own instance and exchange values
 * only through NodeSettings, via saveSettingsTo and loadSettingsFrom. The static
 * OPEN_AI_BETA_VALUES and MAPPERS arrays supply both the dialog's choices and the defaults.
 */
package com.bratavan.nodes.openai.v1.operation.createvectorstorefilebatch;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateVectorStoreFileBatchNodeSettings {

	static final String[] OPEN_AI_BETA_VALUES =
			new String[] { "assistants=v2" };
	private static final String OPEN_AI_BETA_KEY = "openAIBeta";
	private static final String OPEN_AI_BETA_DEFAULT_VALUE =
			OPEN_AI_BETA_VALUES[0];
	private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

	private static final String VECTOR_STORE_ID_KEY = "vectorStoreId";
	/**
	 * There is no default id, so a new node fails validateSettings until an id is entered.
	 */
	private static final String VECTOR_STORE_ID_DEFAULT_VALUE = null;
	private String vectorStoreId = VECTOR_STORE_ID_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	/**
	 * The example body is read once, when the class initializes, through Utils.readToString with
	 * this class.
	 */
	private static final String BODY_DEFAULT_VALUE =
			Utils.readToString("body_example.json", CreateVectorStoreFileBatchNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().withBody().build() };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE =
			MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
		settings.addString(VECTOR_STORE_ID_KEY, vectorStoreId);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		// Missing keys fall back to the given defaults, so settings saved without a key still load
		// without error.
		openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
		vectorStoreId = settings.getString(VECTOR_STORE_ID_KEY, VECTOR_STORE_ID_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in field order and stop at the first failure, so only one message is reported at
	 * a time. Beyond being non-empty, the body must also pass the body_schema.json check.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (openAIBeta == null || openAIBeta.isEmpty()) {
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		}
		if (vectorStoreId == null || vectorStoreId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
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

	String openAIBeta() { return openAIBeta; }
	void openAIBeta(final String value) { openAIBeta = value; }

	String vectorStoreId() { return vectorStoreId; }
	void vectorStoreId(final String value) { vectorStoreId = value; }

	String body() { return body; }
	void body(final String value) { body = value; }

	String resultFormat() { return resultFormat; }
	void resultFormat(final String value) { resultFormat = value; }

	/**
	 * Finds the mapper whose identifier equals the stored result format. When none matches,
	 * orElseThrow raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		var format = resultFormat();
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(format)) //
				.findFirst() //
				.orElseThrow();
	}

}
