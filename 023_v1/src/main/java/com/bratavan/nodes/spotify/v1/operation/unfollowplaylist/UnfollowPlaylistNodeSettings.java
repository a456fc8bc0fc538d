package com.bratavan.nodes.spotify.v1.operation.unfollowplaylist;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Handles the settings for the "Unfollow Playlist" node model.
 *
 */
class UnfollowPlaylistNodeSettings {
	
	
    /** Config identifier for the parameter “playlist_id” */
    private final static String PLAYLIST_ID_KEY = "playlistId";

    /** Default value for the parameter “playlist_id” */
    private final static String PLAYLIST_ID_DEFAULT_VALUE = null;
	
    /** Parameter “playlist_id” */
    private String playlistId = PLAYLIST_ID_DEFAULT_VALUE;
    
    
	/** List of possible formats for the result of the Knime node. */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder()
			.build()
	};

	/** Config identifier for the result format. */
	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * The default is the identifier of the first mapper, so a fresh settings object always
	 * resolves in getResponseMapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	/** Result format. */
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Saves current parameters to settings object.
	 * 
	 * @param settings
	 *            To save settings to.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		
        settings.addString(PLAYLIST_ID_KEY, this.playlistId);
        
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}
	
	/**
	 * Loads parameters in NodeModel.
	 * 
	 * @param settings
	 *            To load settings from.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// A missing key leaves the ID null, which validateSettings rejects until a value is set.
		this.playlistId = settings.getString(PLAYLIST_ID_KEY, PLAYLIST_ID_DEFAULT_VALUE);
		// When the key is absent, "raw_response" is used instead of RESULT_FORMAT_DEFAULT_VALUE.
		// getResponseMapper only succeeds if some mapper has that identifier.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	
	/**
	 * Validates current parameters stored in this object.
	 * 
	 * @throws InvalidSettingsException
	 *             If the validation of the settings failed.
	 */
	void validateSettings() throws InvalidSettingsException {
		
		// Null and empty are rejected. Whitespace-only IDs pass.
		if (this.playlistId == null || this.playlistId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Playlist Id” is required.");
		}
		
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
		
	}
	
		
	/**** Setters and getters ****/
	
    /** “playlist_id” property. */
    String playlistId() { return this.playlistId; }

    /** “playlist_id” property. */
    void playlistId(String value) { this.playlistId = value; }

	/** Result format. */
	String resultFormat() {
		return this.resultFormat;
	}
	
	/** Set result format. */
	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * @return Currently selected response mapper
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// Lookup is by identifier, and the first match wins. orElseThrow raises
		// NoSuchElementException when nothing matches.
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
	
}
