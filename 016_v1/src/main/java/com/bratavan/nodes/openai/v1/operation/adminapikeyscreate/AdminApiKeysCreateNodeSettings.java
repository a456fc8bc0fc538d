/*
 * Holds the create node's two settings, the JSON request body and the result-format identifier,
 * and persists them under the keys "body" and "resultFormat". The dialog and the model each own an
 * instance and share values only through saveSettingsTo and loadSettingsFrom. getResponseMapper
 * turns the identifier into an entry of MAPPERS, which also supplies the dialog's combo items.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeyscreate;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AdminApiKeysCreateNodeSettings {

	private static final String BODY_KEY = "body";

	/**
	 * Read once when the class is initialised, from body_example.json through Utils.readToString
	 * with this class as the reference.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", AdminApiKeysCreateNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;
	/**
	 * Holds a single mapper built withBody(); index 0 supplies the default identifier.
	 */
	static final com.bratavan.nodes.openai.v1.ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new com.bratavan.nodes.openai.v1.SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// When the key is missing, the fallback is "raw_response", while a fresh instance starts
		// with MAPPERS[0].identifier(). getResponseMapper needs a mapper whose identifier equals
		// whichever value is stored.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {

		// Only the result format is required; the body may be empty.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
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
	 * Linear search by identifier; orElseThrow raises NoSuchElementException when no mapper
	 * matches.
	 */
	com.bratavan.nodes.openai.v1.ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
}
