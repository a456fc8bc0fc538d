/*
 * Holds the node's three values: identifier, JSON body and the result-format identifier. They are
 * stored under fixed keys in KNIME settings. The body default is the text of body_example.json,
 * read next to this class when the class loads. The result format is a plain string that
 * getResponseMapper resolves against MAPPERS, the same array the dialog offers.
 */
package com.bratavan.nodes.brevo.v3.operation.updatecontact;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateContactNodeSettings {

	private static final String IDENTIFIER_KEY = "identifier";

	/**
	 * With a null default, an identifier the user never set is saved and loaded as null.
	 */
	private static final String IDENTIFIER_DEFAULT_VALUE = null;

	private String identifier = IDENTIFIER_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";

	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			UpdateContactNodeSettings.class);

	@SuppressWarnings("unused")
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	private String body = BODY_DEFAULT_VALUE;

	/**
	 * A single mapper is listed, and its identifier is the default result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(IDENTIFIER_KEY, identifier);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each missing key falls back to a default, so settings lacking any of these keys still load.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		identifier = settings.getString(IDENTIFIER_KEY, IDENTIFIER_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked; a null or empty identifier or body still passes.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String identifier() {
		return identifier;
	}

	void identifier(String value) {
		identifier = value;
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

	/**
	 * Returns the first mapper whose identifier equals the stored format. If none matches,
	 * orElseThrow raises NoSuchElementException, which reaches configure, execute and the dialog's
	 * load.
	 */
	ResponseMapper getResponseMapper() {
		var resultFormat = resultFormat();
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}
}
