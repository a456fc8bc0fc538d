/*
 * Holds the set-repeat-mode node's settings (a required state, an optional device id with an
 * enable flag, and a result format) and writes and reads them under fixed keys in KNIME node
 * settings. Both the dialog and the model keep their own instance. They save from it and load into
 * it, and the model reads it when building the request. validateSettings requires a non-empty
 * state and result format. getResponseMapper resolves the stored identifier against MAPPERS.
 */
package com.bratavan.nodes.spotify.v1.operation.setrepeatmodeonusersplayback;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SetRepeatModeOnUsersPlaybackNodeSettings {
	
	private static final String STATE_KEY = "state";
	/**
	 * With a null default, a new node fails validation until a state is entered.
	 */
	private static final String STATE_DEFAULT_VALUE = null;

	private String state = STATE_DEFAULT_VALUE;
	
	private static final String DEVICE_ID_KEY = "deviceId";
	private static final String DEVICE_ID_DEFAULT_VALUE = null;
	
	private String deviceId = DEVICE_ID_DEFAULT_VALUE;
	
	private static final String DEVICE_ID_ENABLED_KEY = "deviceIdEnabled";
	
	/**
	 * When false, the model leaves device_id out of the request regardless of the deviceId value.
	 */
	private boolean deviceIdEnabled = false;
	
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().build() };
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(STATE_KEY, state);
		settings.addString(DEVICE_ID_KEY, deviceId);
		settings.addBoolean(DEVICE_ID_ENABLED_KEY, deviceIdEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		state = settings.getString(STATE_KEY, STATE_DEFAULT_VALUE);
		deviceId = settings.getString(DEVICE_ID_KEY, DEVICE_ID_DEFAULT_VALUE);
		deviceIdEnabled = settings.getBoolean(DEVICE_ID_ENABLED_KEY, false);
		// A missing key gives the literal "raw_response" here, not MAPPERS[0].identifier() as on
		// construction.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * The state is checked first, so when both values are missing, only the state message is
	 * reported.
	 */
	void validateSettings() throws InvalidSettingsException {
		
		if (state == null || state.isEmpty()) {
			throw new InvalidSettingsException("Value for “State” is required.");
		}
		
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String state() {
		return state;
	}

	void state(String value) {
		state = value;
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
	 * Returns the first mapper whose identifier equals the stored format, or throws
	 * NoSuchElementException when none does, including when the format is null.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
