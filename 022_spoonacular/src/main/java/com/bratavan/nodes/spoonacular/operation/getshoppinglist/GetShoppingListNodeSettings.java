/*
 * Holds the node's username, hash and result-format identifier, stores them under fixed keys and
 * checks that each one is set. The result format is kept as a string and resolved to a
 * ResponseMapper by matching it against the identifiers in MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.getshoppinglist;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetShoppingListNodeSettings {

	private static final String USERNAME_KEY = "username";

	private static final String USERNAME_DEFAULT_VALUE = null;

	private String username = USERNAME_DEFAULT_VALUE;

	private static final String HASH_KEY = "hash";

	private static final String HASH_DEFAULT_VALUE = null;

	private String hash = HASH_DEFAULT_VALUE;

	/**
	 * Holds one mapper, built to include the response body; its identifier is the default result
	 * format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
			new SimpleResponseMapper.Builder().withBody().build()};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(USERNAME_KEY, username);
		settings.addString(HASH_KEY, hash);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		// Keys absent from the stored settings fall back to the defaults given here: null for
		// username and hash, and the string raw_response for the format.
		username = settings.getString(USERNAME_KEY, USERNAME_DEFAULT_VALUE);
		hash = settings.getString(HASH_KEY, HASH_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in order, so only the first missing value is reported; null and empty strings are
	 * both rejected.
	 */
	void validateSettings() throws InvalidSettingsException {
		if(username == null || username.isEmpty()){
			throw new InvalidSettingsException("Value for “Username” is required.");
		}
		if(hash == null || hash.isEmpty()){
			throw new InvalidSettingsException("Value for “Hash” is required.");
		}
		if(resultFormat == null || resultFormat.isEmpty()){
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String username() {
		return username;
	}
	void username(String value) {
		this.username = value;
	}
	String hash() {
		return hash;
	}
	void hash(String value) {
		this.hash = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper(){
		String resultFormat = resultFormat();
		// Searches MAPPERS linearly by identifier; orElseThrow throws NoSuchElementException when
		// no identifier matches.
		return Arrays.asList(MAPPERS).stream().filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}


}
