/*
 * Holds the node's five string settings, stores them in and reads them from KNIME settings under
 * fixed keys, and checks that the required ones are filled. The dialog and the model each keep
 * their own instance and exchange values only through saveSettingsTo and loadSettingsFrom.
 * getResponseMapper turns the stored format identifier back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.spoonacular.operation.deletefrommealplan;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteFromMealPlanNodeSettings {

	private static final String USERNAME_KEY = "username"; //$NON-NLS-1$
	/**
	 * Null defaults mean an unset field is saved as a null string, and an absent key is read back
	 * as null.
	 */
	private static final String USERNAME_DEFAULT_VALUE = null;
	private String username = USERNAME_DEFAULT_VALUE;

	private static final String ID_KEY = "id"; //$NON-NLS-1$
	private static final String ID_DEFAULT_VALUE = null;
	private String id = ID_DEFAULT_VALUE;

	private static final String HASH_KEY = "hash"; //$NON-NLS-1$
	private static final String HASH_DEFAULT_VALUE = null;
	private String hash = HASH_DEFAULT_VALUE;

	private static final String BODY_KEY = "body"; //$NON-NLS-1$
	private static final String BODY_DEFAULT_VALUE = null;
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * The single mapper here both fills the dialog's combo box and supplies the default format
	 * identifier below.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat"; //$NON-NLS-1$
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Saves current values to settings object.
	 * 
	 * @param settings
	 *            To save to.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(USERNAME_KEY, username);
		settings.addString(ID_KEY, id);
		settings.addString(HASH_KEY, hash);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Loads current values from config, sets default values if values are missing.
	 * 
	 * @param settings
	 *            To load from.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		username = settings.getString(USERNAME_KEY, USERNAME_DEFAULT_VALUE);
		id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
		hash = settings.getString(HASH_KEY, HASH_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// When the key is absent, the fallback is the literal raw_response rather than
		// RESULT_FORMAT_DEFAULT_VALUE.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validates current values.
	 * 
	 * @throws InvalidSettingsException
	 *             If validation fails.
	 */
	void validateSettings() throws InvalidSettingsException {
		// Only username, hash and result format are required; null and empty both fail, and checks
		// run in this order, so only the first missing value is reported.
		if (username == null || username.isEmpty()) {
			throw new InvalidSettingsException("Value for “Username” is required.");
		}
		if (hash == null || hash.isEmpty()) {
			throw new InvalidSettingsException("Value for “Hash” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String username() {
		return username;
	}

	void username(final String value) {
		this.username = value;
	}

	String id() {
		return id;
	}

	void id(final String value) {
		this.id = value;
	}

	String hash() {
		return hash;
	}

	void hash(final String value) {
		this.hash = value;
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
		final String resultFormat = resultFormat();
		// Finds the mapper whose identifier equals the stored format; if none matches, orElseThrow
		// throws NoSuchElementException, which propagates to the caller.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
