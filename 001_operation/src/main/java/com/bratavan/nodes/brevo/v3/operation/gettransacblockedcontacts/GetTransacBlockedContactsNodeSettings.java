/*
 * Holds the options for one request node: a start date, an end date, a limit, an offset, a list of
 * senders and a sort order, plus the result format. Each of the six request options is a value
 * paired with its own boolean "Enabled" flag. Both the value and the flag are stored under
 * separate keys. saveSettingsTo and loadSettingsFrom must use the same keys so that a saved
 * configuration reads back field for field. validateSettings checks only the result format.
 * getResponseMapper turns the stored result format string back into one of the MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacblockedcontacts;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetTransacBlockedContactsNodeSettings {

	/**
	 * Each option stores its value under one key and its on/off flag under a second key ending in
	 * "Enabled". Every flag starts as false.
	 */
	private static final String START_DATE_KEY = "startDate";
	/**
	 * A null default means that addString writes null until a date is set.
	 */
	private static final String START_DATE_DEFAULT_VALUE = null;
	private String startDate = START_DATE_DEFAULT_VALUE;
	private static final String START_DATE_ENABLED_KEY = "startDateEnabled";
	private boolean startDateEnabled = false;


	private static final String END_DATE_KEY = "endDate";
	private static final String END_DATE_DEFAULT_VALUE = null;
	private String endDate = END_DATE_DEFAULT_VALUE;
	private static final String END_DATE_ENABLED_KEY = "endDateEnabled";
	private boolean endDateEnabled = false;


	private static final String LIMIT_KEY = "limit";
	/**
	 * The default is 50, inside the package-visible bounds of 0 to 100. Nothing in this class
	 * reads those bounds.
	 */
	static final Integer LIMIT_DEFAULT_VALUE = 50;
	static final Integer LIMIT_MINIMUM_VALUE = 0;
	static final Integer LIMIT_MAXIMUM_VALUE = 100;
	private int limit = LIMIT_DEFAULT_VALUE;
	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;


	private static final String OFFSET_KEY = "offset";
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	/**
	 * Unlike the limit, the offset has null for both bounds.
	 */
	static final Integer OFFSET_MINIMUM_VALUE = null;
	static final Integer OFFSET_MAXIMUM_VALUE = null;
	private int offset = OFFSET_DEFAULT_VALUE;
	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;


	private static final String SENDERS_KEY = "senders";
	/**
	 * This is a one-element array whose single element is null, not an empty array.
	 */
	private static final String[] SENDERS_DEFAULT_VALUE = new String[1];
	private String[] senders = SENDERS_DEFAULT_VALUE;
	private static final String SENDERS_ENABLED_KEY = "sendersEnabled";
	private boolean sendersEnabled = false;


	/**
	 * These are the allowed sort values. The default "desc" is one of them.
	 */
	static final String[] SORT_VALUES = new String[] { "asc","desc"};
	private static final String SORT_KEY = "sort";
	private static final String SORT_DEFAULT_VALUE = "desc";
	private String sort = SORT_DEFAULT_VALUE;
	private static final String SORT_ENABLED_KEY = "sortEnabled";
	private boolean sortEnabled = false;


	/**
	 * Only one mapper is offered, built to keep the response body. Its identifier is the default
	 * result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE =
			MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every value and its flag. Keys added here must match the keys read in
	 * loadSettingsFrom, or saved values are lost on reload.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(START_DATE_KEY, this.startDate);
		settings.addBoolean(START_DATE_ENABLED_KEY, this.startDateEnabled);
		settings.addString(END_DATE_KEY, this.endDate);
		settings.addBoolean(END_DATE_ENABLED_KEY, this.endDateEnabled);
		settings.addInt(LIMIT_KEY, this.limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, this.limitEnabled);
		settings.addInt(OFFSET_KEY, this.offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, this.offsetEnabled);
		settings.addStringArray(SENDERS_KEY, this.senders);
		settings.addBoolean(SENDERS_ENABLED_KEY, this.sendersEnabled);
		settings.addString(SORT_KEY, this.sort);
		settings.addBoolean(SORT_ENABLED_KEY, this.sortEnabled);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	/**
	 * Each getter falls back to the field's default when the key is absent, so older settings
	 * without a key still load.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
		this.startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
		this.endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
		this.endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
		this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		this.offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		this.offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
		this.senders = settings.getStringArray(SENDERS_KEY, SENDERS_DEFAULT_VALUE);
		this.sendersEnabled = settings.getBoolean(SENDERS_ENABLED_KEY, false);
		this.sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
		this.sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
		// The fallback here is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

/**
 * Only the result format is required. Dates may stay null and the other options may stay disabled.
 */
void validateSettings() throws InvalidSettingsException {
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String startDate() {
		return this.startDate;
	}
	void startDate(String value) {
		this.startDate = value;
	}

	boolean startDateEnabled() {
		return this.startDateEnabled;
	}
	void startDateEnabled(boolean value) {
		this.startDateEnabled = value;
	}

	String endDate() {
		return this.endDate;
	}
	void endDate(String value) {
		this.endDate = value;
	}

	boolean endDateEnabled() {
		return this.endDateEnabled;
	}
	void endDateEnabled(boolean value) {
		this.endDateEnabled = value;
	}

	int limit() {
		return this.limit;
	}
	void limit(int value) {
		this.limit = value;
	}

	boolean limitEnabled() {
		return this.limitEnabled;
	}
	void limitEnabled(boolean value) {
		this.limitEnabled = value;
	}

	int offset() {
		return this.offset;
	}
	void offset(int value) {
		this.offset = value;
	}

	boolean offsetEnabled() {
		return this.offsetEnabled;
	}
	void offsetEnabled(boolean value) {
		this.offsetEnabled = value;
	}

	/**
	 * Returns the stored array reference itself, so changes made by a caller show up in these
	 * settings.
	 */
	String[] senders() {
		return this.senders;
	}
	void senders(String[] value) {
		this.senders = value;
	}

	boolean sendersEnabled() {
		return this.sendersEnabled;
	}
	void sendersEnabled(boolean value) {
		this.sendersEnabled = value;
	}

	String sort() {
		return this.sort;
	}
	void sort(String value) {
		this.sort = value;
	}

	boolean sortEnabled() {
		return this.sortEnabled;
	}
	void sortEnabled(boolean value) {
		this.sortEnabled = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}
	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Picks the first mapper whose identifier equals the stored format. orElseThrow raises
	 * NoSuchElementException when none matches. For example, a format loaded as "raw_response"
	 * resolves only if that equals MAPPERS[0].identifier().
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}
}
