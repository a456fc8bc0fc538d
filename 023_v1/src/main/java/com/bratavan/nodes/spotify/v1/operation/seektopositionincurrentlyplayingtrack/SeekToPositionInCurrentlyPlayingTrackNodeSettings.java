/*
 * Holds the seek node's settings (a playback position in milliseconds, an optional device id with
 * its enable flag, and a result format) and writes and reads them under fixed keys in KNIME node
 * settings. The field values are what get saved, and loading puts each field back. Keys that are
 * missing on load fall back to defaults. validateSettings checks only the result format, and
 * getResponseMapper turns the stored format identifier into one of the entries in MAPPERS.
 */
package com.bratavan.nodes.spotify.v1.operation.seektopositionincurrentlyplayingtrack;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SeekToPositionInCurrentlyPlayingTrackNodeSettings {
	private static final String POSITION_MS_KEY = "positionMs";
	static final Integer POSITION_MS_DEFAULT_VALUE = 0;
	/**
	 * Both bounds are null, so this class imposes no range on positionMs.
	 */
	static final Integer POSITION_MS_MINIMUM_VALUE = null;
	static final Integer POSITION_MS_MAXIMUM_VALUE = null;
	
	private int positionMs = POSITION_MS_DEFAULT_VALUE;
	
	private static final String DEVICE_ID_KEY = "deviceId";
	private static final String DEVICE_ID_DEFAULT_VALUE = null;
	
	private String deviceId = DEVICE_ID_DEFAULT_VALUE;
	
	private static final String DEVICE_ID_ENABLED_KEY = "deviceIdEnabled";
	
	private boolean deviceIdEnabled = false;
	
	/**
	 * Holds one mapper, so only that mapper's identifier can be resolved by getResponseMapper.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().build() };
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addInt(POSITION_MS_KEY, positionMs);
		settings.addString(DEVICE_ID_KEY, deviceId);
		settings.addBoolean(DEVICE_ID_ENABLED_KEY, deviceIdEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		positionMs = settings.getInt(POSITION_MS_KEY, POSITION_MS_DEFAULT_VALUE);
		deviceId = settings.getString(DEVICE_ID_KEY, DEVICE_ID_DEFAULT_VALUE);
		deviceIdEnabled = settings.getBoolean(DEVICE_ID_ENABLED_KEY, false);
		// A missing key gives the literal "raw_response" here, while a new instance starts from
		// MAPPERS[0].identifier().
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
	
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	int positionMs() {
		return positionMs;
	}

	void positionMs(int value) {
		positionMs = value;
	}
	
	String deviceId() {
		return deviceId;
	}

	void deviceId(String value) {
		deviceId = value;
	}
	
	boolean deviceIdEnabled() {
		return deviceIdEnabled;
	}

	void deviceIdEnabled(boolean value) {
		deviceIdEnabled = value;
	}
	
	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * If no mapper's identifier equals the stored format, orElseThrow throws
	 * NoSuchElementException. A null format never matches, because equals(null) is false.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
