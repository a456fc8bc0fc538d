/*
 * Holds the node's two settings, the JSON request body and the response mapper's identifier, and
 * reads and writes them under fixed keys in KNIME node settings. The dialog and the model each own
 * a separate instance. The identifier is resolved to one of the MAPPERS on demand.
 */
package com.bratavan.nodes.brevo.v3.operation.createcontact;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateContactNodeSettings {
	private static final String BODY_KEY = "body";
	/**
	 * The default body is loaded once, at class initialisation, from a resource next to this
	 * class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateContactNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * Only one mapper is offered; the dialog lists this array, and the default result format is
	 * this mapper's identifier.
	 */
	static final ResponseMapper[] MAPPERS = {
		new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		// Missing keys fall back to a default value instead of failing.
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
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
		// Throws NoSuchElementException when the stored identifier matches no mapper.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
