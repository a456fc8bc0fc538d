/*
 * Holds the node's three string settings: playlist id, JSON body and result format. It provides
 * their defaults, saving and loading under fixed keys, validation, and lookup of the
 * ResponseMapper named by the result format. The dialog and the model each own an instance and
 * exchange values only through saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.spotify.v1.operation.followplaylist;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class FollowPlaylistNodeSettings
{
	private static final String PLAYLIST_ID_KEY = "playlistId";
	/**
	 * A null default keeps a fresh node invalid until an id is entered.
	 */
	private static final String PLAYLIST_ID_DEFAULT_VALUE = null;
	private String playlistId = PLAYLIST_ID_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	/**
	 * Read once, when the class initializes, from a resource located relative to this class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", FollowPlaylistNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * A single mapper. The array backs both the dialog's combo box and getResponseMapper, and its
	 * first entry gives the default result format.
	 */
	final static ResponseMapper[] MAPPERS = new ResponseMapper[]{new SimpleResponseMapper.Builder().build()};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(PLAYLIST_ID_KEY, playlistId);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		playlistId = settings.getString(PLAYLIST_ID_KEY, PLAYLIST_ID_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// A missing key yields the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
		// getResponseMapper succeeds afterwards only if some mapper's identifier equals that
		// string.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in order and the first failure is thrown. The schema check runs only once the
	 * body is known to be non-empty.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (playlistId == null || playlistId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Playlist Id” is required.");
		}
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String playlistId() {
		return playlistId;
	}

	void playlistId(final String value) {
		playlistId = value;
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

	ResponseMapper getResponseMapper() {
		final var resultFormat = resultFormat();
		// Returns the first mapper whose identifier equals the stored value. If none matches,
		// including when resultFormat is null, orElseThrow throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
