/*
 * Holds the node's five settings in memory and moves them to and from KNIME settings under fixed
 * keys. The dialog and the model each own a separate instance and share values only through saved
 * settings. validateSettings requires a non-empty username, hash and result format.
 * getResponseMapper maps the stored result-format identifier back to an entry of MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.deletemealplantemplate;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteMealPlanTemplateNodeSettings {
	
	private static final String USERNAME_KEY = "username";	
	/**
	 * Null defaults make a fresh instance fail validation until the user enters values.
	 */
	private static final String USERNAME_DEFAULT_VALUE = null;
	private String username = USERNAME_DEFAULT_VALUE;
	private static final String ID_KEY = "id";	
	/**
	 * These Integer constants also feed the dialog's spinner model; the field below unboxes the
	 * default into a primitive int.
	 */
	static final Integer ID_DEFAULT_VALUE = 0;
	static final Integer ID_MINIMUM_VALUE = null;
	static final Integer ID_MAXIMUM_VALUE = null;
	private int id = ID_DEFAULT_VALUE;
	private static final String HASH_KEY = "hash";	
	private static final String HASH_DEFAULT_VALUE = null;
	private String hash = HASH_DEFAULT_VALUE;
	private static final String BODY_KEY = "body";	
	private static final String BODY_DEFAULT_VALUE = null;
	private String body = BODY_DEFAULT_VALUE;	
	/**
	 * Holds a single mapper, so its identifier serves as the default result format and the combo
	 * box's only choice.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { 
		new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * These keys must match those read in loadSettingsFrom; null strings are written as they are.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(USERNAME_KEY, username);
		settings.addInt(ID_KEY, id);
		settings.addString(HASH_KEY, hash);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each read falls back to a default when its key is absent; the result-format fallback is the
	 * literal "raw_response", which getResponseMapper resolves only if some mapper reports that
	 * identifier.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		username = settings.getString(USERNAME_KEY, USERNAME_DEFAULT_VALUE);
		id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
		hash = settings.getString(HASH_KEY, HASH_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	
	/**
	 * Checks run in order and the first failure throws; id and body are not checked, so id 0 and
	 * an empty body pass.
	 */
	void validateSettings() throws InvalidSettingsException {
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
		username = value;
	}

	int id() {
		return id;
	}

	void id(final int value) {
		id = value;
	}

	String hash() {
		return hash;
	}

	void hash(final String value) {
		hash = value;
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
	 * Searches MAPPERS in order and returns the first one whose identifier equals the stored
	 * format; orElseThrow raises NoSuchElementException when none matches.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
