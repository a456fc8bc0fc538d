/*
 * Holds the three node options (username, hash, result format), serializes them under fixed keys,
 * checks that each is non-empty, and resolves the result-format identifier to a ResponseMapper.
 * The dialog and the model each keep their own instance and exchange values only through
 * NodeSettings.
 */
package com.bratavan.nodes.spoonacular.operation.getmealplantemplates;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetMealPlanTemplatesNodeSettings {

	private static final String USERNAME_KEY = "username";
	private static final String USERNAME_DEFAULT_VALUE = null;
	private String username = USERNAME_DEFAULT_VALUE;
	private static final String HASH_KEY = "hash";
	private static final String HASH_DEFAULT_VALUE = null;
	private String hash = HASH_DEFAULT_VALUE;

	/**
	 * The single mapper here is built with withBody(); its identifier doubles as the default
	 * result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder()
					.withBody()
					.build() };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(USERNAME_KEY, this.username);
		settings.addString(HASH_KEY, this.hash);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		this.username = settings.getString(USERNAME_KEY, USERNAME_DEFAULT_VALUE);
		this.hash = settings.getString(HASH_KEY, HASH_DEFAULT_VALUE);
		// Missing keys fall back to defaults, so username and hash then stay null and fail
		// validateSettings.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in field order, so only the first missing value is reported.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.username == null || this.username.isEmpty()) {
			throw new InvalidSettingsException("Value for “Username” is required.");
		}
		if (this.hash == null || this.hash.isEmpty()) {
			throw new InvalidSettingsException("Value for “Hash” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String username() {
		return this.username;
	}

	void username(String value) {
		this.username = value;
	}

	String hash() {
		return this.hash;
	}

	void hash(String value) {
		this.hash = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		String resultFormat = this.resultFormat();
		// Returns the mapper whose identifier equals the stored format; if none matches,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
				.orElseThrow();
	}
}
