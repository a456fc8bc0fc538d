/*
 * Keeps a node's configuration as four optional values (two date strings, a day count and a tag),
 * each paired with an enabled flag, plus a result-format identifier that picks one entry of
 * MAPPERS. saveSettingsTo and loadSettingsFrom move every field to and from KNIME settings under
 * the same keys. Callers fill and read the fields through the paired accessor methods.
 * validateSettings checks only the result format, and getResponseMapper turns the stored
 * identifier back into a mapper object.
 */
package com.bratavan.nodes.brevo.v3.operation.getaggregatedsmtpreport;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetAggregatedSmtpReportNodeSettings {

	/**
	 * Each value is stored under its own key and its enabled flag under a separate key, so a value
	 * is kept even while its flag is off.
	 */
	private static final String START_DATE_KEY = "startDate";
	private static final String START_DATE_DEFAULT_VALUE = null;
	private String startDate = START_DATE_DEFAULT_VALUE;

	private static final String START_DATE_ENABLED_KEY = "startDateEnabled";
	private boolean startDateEnabled = false;

	private static final String END_DATE_KEY = "endDate";
	private static final String END_DATE_DEFAULT_VALUE = null;
	private String endDate = END_DATE_DEFAULT_VALUE;

	private static final String END_DATE_ENABLED_KEY = "endDateEnabled";
	private boolean endDateEnabled = false;

	private static final String DAYS_KEY = "days";
	/**
	 * Stored unboxed in the days field, and loadSettingsFrom falls back to it when the days key is
	 * absent, so days is 0 unless set.
	 */
	static final Integer DAYS_DEFAULT_VALUE = 0;
	static final Integer DAYS_MINIMUM_VALUE = null;
	static final Integer DAYS_MAXIMUM_VALUE = null;
	private int days = DAYS_DEFAULT_VALUE;

	private static final String DAYS_ENABLED_KEY = "daysEnabled";
	private boolean daysEnabled = false;

	private static final String TAG_KEY = "tag";
	private static final String TAG_DEFAULT_VALUE = null;
	private String tag = TAG_DEFAULT_VALUE;

	private static final String TAG_ENABLED_KEY = "tagEnabled";
	private boolean tagEnabled = false;

	/**
	 * A single mapper is offered, built with withBody; its identifier becomes the default result
	 * format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every field, including values whose flag is off, so they come back unchanged on the
	 * next load; null strings are written as they are.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(START_DATE_KEY, startDate);
		settings.addBoolean(START_DATE_ENABLED_KEY, startDateEnabled);
		settings.addString(END_DATE_KEY, endDate);
		settings.addBoolean(END_DATE_ENABLED_KEY, endDateEnabled);
		settings.addInt(DAYS_KEY, days);
		settings.addBoolean(DAYS_ENABLED_KEY, daysEnabled);
		settings.addString(TAG_KEY, tag);
		settings.addBoolean(TAG_ENABLED_KEY, tagEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each getter takes a fallback, so settings saved without a key still load: strings fall back
	 * to null, flags to false, days to 0, and the result format to the literal raw_response.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
		startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
		endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
		endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
		days = settings.getInt(DAYS_KEY, DAYS_DEFAULT_VALUE);
		daysEnabled = settings.getBoolean(DAYS_ENABLED_KEY, false);
		tag = settings.getString(TAG_KEY, TAG_DEFAULT_VALUE);
		tagEnabled = settings.getBoolean(TAG_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked; the optional values may be null or empty even when
	 * enabled, since nothing here tests them.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String startDate() {
		return startDate;
	}

	void startDate(final String value) {
		startDate = value;
	}

	boolean startDateEnabled() {
		return startDateEnabled;
	}

	void startDateEnabled(final boolean value) {
		startDateEnabled = value;
	}

	String endDate() {
		return endDate;
	}

	void endDate(final String value) {
		endDate = value;
	}

	boolean endDateEnabled() {
		return endDateEnabled;
	}

	void endDateEnabled(final boolean value) {
		endDateEnabled = value;
	}

	int days() {
		return days;
	}

	void days(final int value) {
		days = value;
	}

	boolean daysEnabled() {
		return daysEnabled;
	}

	void daysEnabled(final boolean value) {
		daysEnabled = value;
	}

	String tag() {
		return tag;
	}

	void tag(final String value) {
		tag = value;
	}

	boolean tagEnabled() {
		return tagEnabled;
	}

	void tagEnabled(final boolean value) {
		tagEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Returns the first MAPPERS entry whose identifier equals the stored one. If none matches, as
	 * with a null or unknown format string, orElseThrow raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final var resultFormat = resultFormat();
		return Arrays.stream(MAPPERS) //
			.filter(m -> m.identifier().equals(resultFormat)).findFirst() //
			.orElseThrow();
	}
}
