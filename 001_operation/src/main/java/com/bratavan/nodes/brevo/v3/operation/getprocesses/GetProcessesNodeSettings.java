/*
 * Holds the options of the process-listing node and persists them under fixed keys in KNIME node
 * settings. The options are an optional limit, offset and sort, each with its own enabled flag,
 * plus a result format. The dialog takes its widget ranges and choices from these constants and
 * writes values through the setters. The model reads the values when building the query, and it
 * picks the ResponseMapper named by the stored format identifier.
 */
package com.bratavan.nodes.brevo.v3.operation.getprocesses;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetProcessesNodeSettings {

	private static final String LIMIT_KEY = "limit";
	static final Integer LIMIT_DEFAULT_VALUE = 10;
	static final Integer LIMIT_MINIMUM_VALUE = 0;
	static final Integer LIMIT_MAXIMUM_VALUE = 50;
	/**
	 * The 0 to 50 range is enforced only by the dialog spinner; the setter and loader store any
	 * int.
	 */
	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;

	private static final String OFFSET_KEY = "offset";
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	/**
	 * Null bounds make the dialog's offset spinner unbounded.
	 */
	static final Integer OFFSET_MINIMUM_VALUE = null;
	static final Integer OFFSET_MAXIMUM_VALUE = null;
	private int offset = OFFSET_DEFAULT_VALUE;

	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;

	static final String[] SORT_VALUES = new String[]{
		"asc", "desc"
	};
	private static final String SORT_KEY = "sort";
	private static final String SORT_DEFAULT_VALUE = "desc";
	private String sort = SORT_DEFAULT_VALUE;

	private static final String SORT_ENABLED_KEY = "sortEnabled";
	private boolean sortEnabled = false;

	/**
	 * Only one mapper is offered, and its identifier is the default result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
		new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
		settings.addString(SORT_KEY, sort);
		settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Every key has a fallback, so settings missing keys load without error and all three flags
	 * default to off. A missing format falls back to the string raw_response, which
	 * getResponseMapper must then find among the MAPPERS identifiers.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
		sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
		sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked; limit, offset and sort values are not range-checked here.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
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

	int offset() {
		return offset;
	}

	void offset(final int value) {
		offset = value;
	}

	boolean offsetEnabled() {
		return offsetEnabled;
	}

	void offsetEnabled(final boolean value) {
		offsetEnabled = value;
	}

	String sort() {
		return sort;
	}

	void sort(final String value) {
		sort = value;
	}

	boolean sortEnabled() {
		return sortEnabled;
	}

	void sortEnabled(final boolean value) {
		sortEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Searches MAPPERS in order by identifier and returns the shared array element. If no
	 * identifier matches, it throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		var resultFormat = this.resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
}
