/*
 * Holds the three options of the sub-account listing request (offset, limit and result format) and
 * moves them to and from the framework's settings under fixed keys. Offset and limit are plain
 * ints sent as query parameters. The result format is stored as a mapper identifier and resolved
 * back to one of MAPPERS when it is needed.
 */
package com.bratavan.nodes.brevo.v3.operation.getcorporatesubaccount;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetCorporateSubAccountNodeSettings {

	private static final String OFFSET_KEY = "offset";

	static final Integer OFFSET_DEFAULT_VALUE = 0;

	/**
	 * Null bounds leave the dialog's spinner unbounded in both directions.
	 */
	static final Integer OFFSET_MINIMUM_VALUE = null;

	static final Integer OFFSET_MAXIMUM_VALUE = null;

	private int offset = OFFSET_DEFAULT_VALUE;

	private static final String LIMIT_KEY = "limit";

	static final Integer LIMIT_DEFAULT_VALUE = 0;

	static final Integer LIMIT_MINIMUM_VALUE = null;

	static final Integer LIMIT_MAXIMUM_VALUE = null;

	private int limit = LIMIT_DEFAULT_VALUE;

	/**
	 * Holds a single mapper, built to produce the response body; its identifier is the default
	 * result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addInt(OFFSET_KEY, offset);

		settings.addInt(LIMIT_KEY, limit);

		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Missing keys fall back to defaults, so settings that lack a key still load; a missing
		// result format becomes the literal raw_response.
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);

		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);

		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked; offset and limit accept any int.
	 */
	void validateSettings() throws InvalidSettingsException {

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	int offset() {
		return offset;
	}

	void offset(final int value) {
		offset = value;
	}

	int limit() {
		return limit;
	}

	void limit(final int value) {
		limit = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();

		// Matches by identifier and returns the first hit; orElseThrow raises
		// NoSuchElementException when nothing matches.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
