/*
 * Holds the invite-listing options, reads and writes them under fixed keys, and maps the stored
 * result-format identifier back to a ResponseMapper. The dialog and the model each keep their own
 * instance and share values only through saved settings.
 */
package com.bratavan.nodes.openai.v1.operation.listinvites;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListInvitesNodeSettings {

	// limit
	private static final String LIMIT_KEY = "limit";
	static final Integer LIMIT_DEFAULT_VALUE = 20;
	/**
	 * These null bounds are passed to the dialog's SpinnerNumberModel, which leaves the limit
	 * unbounded.
	 */
	static final Integer LIMIT_MINIMUM_VALUE = null;
	static final Integer LIMIT_MAXIMUM_VALUE = null;
	private int limit = LIMIT_DEFAULT_VALUE;
	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;
	// after
	private static final String AFTER_KEY = "after";
	private static final String AFTER_DEFAULT_VALUE = null;
	private String after = AFTER_DEFAULT_VALUE;
	private static final String AFTER_ENABLED_KEY = "afterEnabled";
	private boolean afterEnabled = false;
	// Result Format
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build() };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Relies on MAPPERS being set above, since static fields are initialised in textual order.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addString(AFTER_KEY, after);
		settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each missing key falls back to a default, so settings saved without some entries still load;
	 * a missing result format becomes raw_response.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
		afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY,
				"raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked; limit and after are accepted as stored.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	int limit() {
		return limit;
	}

	void limit(int value) {
		limit = value;
	}

	boolean limitEnabled() {
		return limitEnabled;
	}

	void limitEnabled(boolean value) {
		limitEnabled = value;
	}

	String after() {
		return after;
	}
	
	void after(String value) {
		after = value;
	}

	boolean afterEnabled() {
		return afterEnabled;
	}
	
	void afterEnabled(boolean value) {
		afterEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = this.resultFormat();
		// Returns the first mapper whose identifier equals the stored one, and throws
		// NoSuchElementException when none matches.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
