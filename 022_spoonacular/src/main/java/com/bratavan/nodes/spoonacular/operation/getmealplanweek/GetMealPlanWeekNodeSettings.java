/*
 * Holds the node's four string settings under fixed keys, saves and loads them, and checks that
 * each one is present. It also resolves the stored result-format identifier to a ResponseMapper
 * from MAPPERS. The dialog and the model each keep their own instance and exchange values only
 * through the framework's settings.
 */
package com.bratavan.nodes.spoonacular.operation.getmealplanweek;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetMealPlanWeekNodeSettings {

	private static final String USERNAME_KEY = "username";
	/**
	 * Null defaults mean a freshly created node fails validateSettings until the user fills in the
	 * fields.
	 */
	private static final String USERNAME_DEFAULT_VALUE = null; 
	private String username = USERNAME_DEFAULT_VALUE;

	private static final String START_DATE_KEY = "startDate";
	private static final String START_DATE_DEFAULT_VALUE = null;
	private String startDate = START_DATE_DEFAULT_VALUE;

	private static final String HASH_KEY = "hash";
	private static final String HASH_DEFAULT_VALUE = null;
	private String hash = HASH_DEFAULT_VALUE;

	/**
	 * Single mapper that maps the response body. Its identifier is the default result format, and
	 * the dialog's combo box lists this same array.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(USERNAME_KEY, username);
		settings.addString(START_DATE_KEY, startDate);
		settings.addString(HASH_KEY, hash);

		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Absent keys yield the null defaults, so validation rejects them again after loading.
		username = settings.getString(USERNAME_KEY, USERNAME_DEFAULT_VALUE);
		startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
		hash = settings.getString(HASH_KEY, HASH_DEFAULT_VALUE);

		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in order: username, start date, hash, then result format. An empty string counts
	 * as missing, and only the first failure is reported. For example, with username "" and hash
	 * null, only the Username message is thrown.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (username == null || username.isEmpty()) {
			throw new InvalidSettingsException("Value for “Username” is required.");
		} else if (startDate == null || startDate.isEmpty()) {
			throw new InvalidSettingsException("Value for “Start Date” is required.");
		} else if (hash == null || hash.isEmpty()) {
			throw new InvalidSettingsException("Value for “Hash” is required.");
		}

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}

	}

	String username() {
		return username;
	}

	void username(String value) {
		username = value;
	}

	String startDate() {
		return startDate;
	}

	void startDate(String value) {
		startDate = value;
	}

	String hash() {
		return hash;
	}

	void hash(String value) {
		hash = value;
	}


	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Linear search by identifier that returns the first match. orElseThrow throws
	 * NoSuchElementException when no mapper has that identifier.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
}
