/*
 * Holds the node's five configuration values, stores and reads them under fixed keys, and checks
 * that ids, body and result format are present and that the body matches a JSON schema resource.
 * ids and market start as null and market starts disabled. The body defaults to a bundled example
 * file read when the class loads, and the result format defaults to the first mapper's identifier.
 * The dialog and the model each keep their own instance and move values through same-named getter
 * and setter pairs.
 */
package com.bratavan.nodes.spotify.v1.operation.removeshowsuser;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This is the settings class of RemoveShowsUser.
 * Remove user’s saved shows
 * <br/><br/>
 * Remove one or more shows from current Spotify user’s library.
 */
class RemoveShowsUserNodeSettings {

	// -- ids --
	
	private static final String IDS_KEY = "ids"; 
	private static final String IDS_DEFAULT_VALUE = null;

	private String ids = IDS_DEFAULT_VALUE;


	// -- market --
	
	private static final String MARKET_KEY = "market"; 
	private static final String MARKET_DEFAULT_VALUE = null;

	private String market = MARKET_DEFAULT_VALUE;

	// -- market Enabled --
	
	private static final String MARKET_ENABLED_KEY = "marketEnabled"; 

	private boolean marketEnabled = false;

	// -- body --
	
	private static final String BODY_KEY = "body";
	/**
	 * Read once when the class loads, from a resource next to this class. It serves both as the
	 * initial body and as the fallback when no body is stored.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", RemoveShowsUserNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json"; 

	private String body = BODY_DEFAULT_VALUE;
	
	// -- response format --
	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder()
        .build()
    };
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default is whatever identifier the single built mapper reports.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Saves current values to settings object
	 * 
	 * @param settings
	 *        to save to
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(IDS_KEY, ids);
		settings.addString(MARKET_KEY, market);
		settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
		settings.addString(BODY_KEY, body);

		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	
	/**
	 * Loads values from {@link NodeSettingsRO}, if possible and falls back to
	 * defaults otherwise
	 * 
	 * @param settings
	 *        to load from
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Each key falls back to a default when it is absent, so settings without some key still
		// load.
		this.ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
		this.market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
		this.marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
		this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

		// When the key is absent the format becomes "raw_response", and getResponseMapper then
		// needs a mapper whose identifier equals that text.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validates current values (e.g. after they were loaded from
	 * {@link NodeSettingsRO})
	 * 
	 * @throws InvalidSettingsException
	 *         validation error
	 */
	void validateSettings() throws InvalidSettingsException {
		// Checks run in order and stop at the first failure: ids, then body presence, then body
		// schema, then result format. market is never checked, even when it is enabled.
		if (ids == null || ids.isEmpty()) {
			throw new InvalidSettingsException("Value for “Ids” is required.");
		}
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		// The schema resource is resolved relative to getClass(), which is this settings class.
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	//-- getter and setter --

	
	String ids() {
		return ids;
	}

	void ids(String value) {
		this.ids = value;
	}
	
		
	String market() {
		return market;
	}

	void market(String value) {
		this.market = value;
	}
	
		
	boolean marketEnabled() {
		return marketEnabled;
	}

	void marketEnabled(boolean value) {
		this.marketEnabled = value;
	}
	
		
	String body() {
		return body;
	}

	void body(String value) {
		this.body = value;
	}
	
	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored format. With no match,
	 * orElseThrow raises NoSuchElementException, which reaches configure, execute and the dialog's
	 * load.
	 */
	ResponseMapper getResponseMapper() {
	    final String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
	}
}
