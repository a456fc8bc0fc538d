/*
 * Holds the node's three string settings, stores them under fixed keys, checks the required ones
 * and resolves the result-format identifier to a ResponseMapper. The dialog and the model each
 * keep their own instance and exchange values through NodeSettings.
 */
package com.bratavan.nodes.spotify.v1.operation.uploadcustomplaylistcover;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UploadCustomPlaylistCoverNodeSettings {

	private static final String PLAYLIST_ID_KEY = "playlistId";
	private static final String PLAYLIST_ID_DEFAULT_VALUE = null;
	private String playlistId = PLAYLIST_ID_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	private static final String BODY_DEFAULT_VALUE = null;
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * Shared with the dialog's combo box. It holds one mapper, whose identifier is the initial
	 * result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().build()
			};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {

		settings.addString(PLAYLIST_ID_KEY, playlistId);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {

		playlistId = settings.getString(PLAYLIST_ID_KEY, PLAYLIST_ID_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// A missing key here yields the literal identifier "raw_response".
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * body is not checked, so it may stay null or empty.
	 */
	void validateSettings() throws InvalidSettingsException {

		if ((playlistId == null) || playlistId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Playlist Id” is required.");
		}
		if ((resultFormat == null) || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	String playlistId() {
		return playlistId;
	}
	
	void playlistId(String value) {
		playlistId = value;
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
	
	/**
	 * The local variable shadows the field. The first mapper with an equal identifier wins, and
	 * orElseThrow throws NoSuchElementException when none matches.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
}
