/*
 * Holds the delete node's key id and result-format identifier and persists them under the keys
 * "keyId" and "resultFormat". The dialog and the model each own an instance and share values only
 * through saveSettingsTo and loadSettingsFrom. getResponseMapper turns the identifier into an
 * entry of MAPPERS, which also fills the dialog's combo box.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeysdelete;

import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AdminApiKeysDeleteNodeSettings {

	private static final String KEY_ID_KEY = "keyId";

	/**
	 * A new node starts with no key id, so it fails validation until one is entered.
	 */
	private static final String KEY_ID_DEFAULT_VALUE = null;
	private String keyId = KEY_ID_DEFAULT_VALUE;
	static final com.bratavan.nodes.openai.v1.ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new com.bratavan.nodes.openai.v1.SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Index 0 of the single-entry MAPPERS gives the identifier a new instance starts with.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(KEY_ID_KEY, keyId);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		keyId = settings.getString(KEY_ID_KEY, KEY_ID_DEFAULT_VALUE);
		// A missing key falls back to "raw_response", not MAPPERS[0].identifier().
		// getResponseMapper then needs a mapper with that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {

		// The key id is checked first, so when both values are missing the error names the key id.
		if (keyId == null || keyId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Key Id” is required.");
		}

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String keyId() {
		return keyId;
	}

	void keyId(final String value) {
		keyId = value;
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
