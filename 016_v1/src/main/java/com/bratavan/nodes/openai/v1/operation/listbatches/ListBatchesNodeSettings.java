/*
 * Holds the options for listing batches: an optional "after" string and an optional integer limit,
 * each paired with a flag saying whether it is enabled, plus a result format. saveSettingsTo and
 * loadSettingsFrom write and read these values under fixed keys. validateSettings checks only the
 * result format, and getResponseMapper turns the stored format identifier back into one of the
 * MAPPERS entries.
 */
package com.bratavan.nodes.openai.v1.operation.listbatches;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

@SuppressWarnings("javadoc")
class ListBatchesNodeSettings {

	private static final String AFTER_KEY = "after";

	private static final String AFTER_DEFAULT_VALUE = null;

	private String after = AFTER_DEFAULT_VALUE;

	private static final String AFTER_ENABLED_KEY = "afterEnabled";

	private boolean afterEnabled = false;

	private static final String LIMIT_KEY = "limit";

	static final Integer LIMIT_DEFAULT_VALUE = 20;

	static final Integer LIMIT_MINIMUM_VALUE = null;

	static final Integer LIMIT_MAXIMUM_VALUE = null;

	/**
	 * Unboxed from LIMIT_DEFAULT_VALUE, so it starts at 20 while its enabled flag starts off.
	 */
	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";

	private boolean limitEnabled = false;

	/**
	 * Only one mapper is offered, built with the response body; its identifier becomes the default
	 * result format below.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(AFTER_KEY, after);
		settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each missing key falls back to its field default, except the result format, which falls back
	 * to the literal identifier "raw_response".
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
		afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is required; after and limit are accepted as stored, including a null
	 * after.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String after() {
		return after;
	}

	void after(final String value) {
		after = value;
	}

	boolean afterEnabled() {
		return afterEnabled;
	}

	void afterEnabled(final boolean value) {
		afterEnabled = value;
	}

	int limit() {
		return limit;
	}

	void limit(final int value) {
		limit = value;
	}

	boolean limitEnabled() {
		return limitEnabled;
	}

	void limitEnabled(final boolean value) {
		limitEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Returns the first mapper whose identifier equals the stored format; if none matches,
		// orElseThrow throws NoSuchElementException, so a loaded format must name an entry of
		// MAPPERS.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
