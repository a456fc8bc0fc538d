/*
 * Holds the parameters for an account activity request and stores them in node settings under
 * fixed keys. The start and end dates are optional strings, and the limit and offset are optional
 * integers. Each of these is paired with an enabled flag kept in its own field, and the result
 * format string picks one of the response mappers in MAPPERS. saveSettingsTo and loadSettingsFrom
 * use the same keys, so anything written can be read back. getResponseMapper resolves the stored
 * format identifier into a mapper object.
 */
package com.bratavan.nodes.brevo.v3.operation.getaccountactivity;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * A value and its enabled flag are separate fields that are saved separately, so turning a flag
 * off keeps the value for when it is turned back on.
 */
@SuppressWarnings("restriction")
class GetAccountActivityNodeSettings {

	// Start Date

	private static final String START_DATE_KEY = "startDate";
	/**
	 * A fresh instance, or a load where the key is missing, has no start date text at all rather
	 * than an empty string.
	 */
	private static final String START_DATE_DEFAULT_VALUE = null;
	private String startDate = START_DATE_DEFAULT_VALUE;

	private static final String START_DATE_ENABLED_KEY = "startDateEnabled";
	private boolean startDateEnabled = false;

	// End Date

	private static final String END_DATE_KEY = "endDate";
	private static final String END_DATE_DEFAULT_VALUE = null;
	private String endDate = END_DATE_DEFAULT_VALUE;

	private static final String END_DATE_ENABLED_KEY = "endDateEnabled";
	private boolean endDateEnabled = false;

	// Limit

	private static final String LIMIT_KEY = "limit";
	/**
	 * Unlike the keys, the limit constants are package-visible. With these values a fresh limit is
	 * 10, inside 1..100. validateSettings does not check that range.
	 */
	final static Integer LIMIT_DEFAULT_VALUE = 10;
	final static Integer LIMIT_MINIMUM_VALUE = 1;
	final static Integer LIMIT_MAXIMUM_VALUE = 100;
	private int limit = LIMIT_DEFAULT_VALUE;
	
	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;

	// Offset
	
	private static final String OFFSET_KEY = "offset";
	final static Integer OFFSET_DEFAULT_VALUE = 0;
	/**
	 * Both offset bounds are null, so no range is defined for offset, unlike limit.
	 */
	final static Integer OFFSET_MINIMUM_VALUE = null;
	final static Integer OFFSET_MAXIMUM_VALUE = null;
	private int offset = OFFSET_DEFAULT_VALUE;
	
	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;

	// Result Format

	final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
			       new SimpleResponseMapper.Builder().withBody().build(),
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * MAPPERS has one entry, built with withBody, so the default format is that mapper's
	 * identifier.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	GetAccountActivityNodeSettings() {
	}

	/**
	 * Every value is written whatever its enabled flag says, so a disabled parameter survives a
	 * save and reload.
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(START_DATE_KEY, startDate);
		settings.addBoolean(START_DATE_ENABLED_KEY, startDateEnabled);
		settings.addString(END_DATE_KEY, endDate);
		settings.addBoolean(END_DATE_ENABLED_KEY, endDateEnabled);
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each key that is missing falls back to its default. The result format falls back to the
	 * literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then finds
	 * a mapper only if one has that identifier.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
		startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
		endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
		endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked, and a null or empty value throws. The dates, limit and
	 * offset are accepted as they are.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty())
			throw new InvalidSettingsException("Value for “Result Format” is required.");
	}

	String startDate() {
		return startDate;
	}

	void startDate(String value) {
		startDate = value;
	}

	boolean startDateEnabled() {
		return startDateEnabled;
	}
	
	void startDateEnabled(boolean value) {
		startDateEnabled = value;
	}

	String endDate() {
		return endDate;
	}

	void endDate(String value) {
		endDate = value;
	}

	boolean endDateEnabled() {
		return endDateEnabled;
	}
	
	void endDateEnabled(boolean value) {
		endDateEnabled = value;
	}

	int limit() {
		return limit;
	}

	void limit(int value) {
		this.limit = value;
	}

	boolean limitEnabled() {
		return limitEnabled;
	}
	
	void limitEnabled(boolean value) {
		this.limitEnabled = value;
	}

	int offset() {
		return offset;
	}

	void offset(int value) {
		this.offset = value;
	}
	
	boolean offsetEnabled() {
		return offsetEnabled;
	}

	void offsetEnabled(boolean value) {
		this.offsetEnabled = value;
	}
	
	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Searches MAPPERS for the first identifier equal to the stored format. If none matches,
	 * including when the format is null, orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}
}
