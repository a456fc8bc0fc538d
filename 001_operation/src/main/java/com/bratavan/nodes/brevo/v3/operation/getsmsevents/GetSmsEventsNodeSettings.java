/*
 * Holds the query options of the SMS events node. Each option has a value with a default and a
 * separate enabled flag, and a result format selects the response mapper. saveSettingsTo and
 * loadSettingsFrom write and read every pair under fixed keys, so renaming a key stops saved
 * values from loading. When a key is absent, the value falls back to its default and the flag to
 * false. The node model reads these values through the accessors when it builds the URL, and calls
 * validateSettings and getResponseMapper during configure and execute.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmsevents;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetSmsEventsNodeSettings {

	// Limit
	private static final String LIMIT_KEY = "limit";
	/**
	 * The limit defaults to 50. Package-visible bounds of 0 and 100 are kept next to the default.
	 */
	static final Integer LIMIT_DEFAULT_VALUE = Integer.valueOf(50);
	static final Integer LIMIT_MINIMUM_VALUE = Integer.valueOf(0);
	static final Integer LIMIT_MAXIMUM_VALUE = Integer.valueOf(100);
	/**
	 * The limit, offset and days fields are stored as primitive int and initialised from the boxed
	 * defaults by unboxing.
	 */
	private int limit = LIMIT_DEFAULT_VALUE;
	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;
	
	// Start date
	private static final String START_DATE_KEY = "startDate";
	/**
	 * The null default is stored as a null string. The node model sends it as "null" if the flag
	 * is on.
	 */
	private static final String START_DATE_DEFAULT_VALUE = null;
	private String startDate = START_DATE_DEFAULT_VALUE;
	private static final String START_DATE_ENABLED_KEY = "startDateEnabled";
	private boolean startDateEnabled = false;
	
	// End date
	private static final String END_DATE_KEY = "endDate";
	private static final String END_DATE_DEFAULT_VALUE = null;
	private String endDate = END_DATE_DEFAULT_VALUE;
	private static final String END_DATE_ENABLED_KEY = "endDateEnabled";
	private boolean endDateEnabled = false;

	// Offset
	private static final String OFFSET_KEY = "offset";
	static final Integer OFFSET_DEFAULT_VALUE = Integer.valueOf(0);
	/**
	 * Offset and days have null bounds, so unlike limit they declare no range.
	 */
	static final Integer OFFSET_MINIMUM_VALUE = null;
	static final Integer OFFSET_MAXIMUM_VALUE = null;
	private int offset = OFFSET_DEFAULT_VALUE;
	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;
	
	// Days
	private static final String DAYS_KEY = "days";
	static final Integer DAYS_DEFAULT_VALUE = Integer.valueOf(0);
	static final Integer DAYS_MINIMUM_VALUE = null;
	static final Integer DAYS_MAXIMUM_VALUE = null;
	private int days = DAYS_DEFAULT_VALUE;
	private static final String DAYS_ENABLED_KEY = "daysEnabled";
	private boolean daysEnabled = false;
	
	// Phone number
	private static final String PHONE_NUMBER_KEY = "phoneNumber";
	private static final String PHONE_NUMBER_DEFAULT_VALUE = null;
	private String phoneNumber = PHONE_NUMBER_DEFAULT_VALUE;
	private static final String PHONE_NUMBER_ENABLED_KEY = "phoneNumberEnabled";
	private boolean phoneNumberEnabled = false;
	
	// Event
	static final String[] EVENT_VALUES = new String[] {
			"bounces",
			"hardBounces",
			"softBounces",
			"delivered",
			"sent",
			"accepted",
			"unsubscription",
			"replies",
			"blocked",
			"rejected",
			"skipped"
	};
	private static final String EVENT_KEY = "event";
	/**
	 * The default is the first allowed event, "bounces". Stored or loaded values are not checked
	 * against EVENT_VALUES.
	 */
	private static final String EVENT_DEFAULT_VALUE = EVENT_VALUES[0];
	private String event = EVENT_DEFAULT_VALUE;
	private static final String EVENT_ENABLED_KEY = "eventEnabled";
	private boolean eventEnabled = false;
	
	// Tags
	private static final String TAGS_KEY = "tags";
	private static final String TAGS_DEFAULT_VALUE = null;
	private String tags = TAGS_DEFAULT_VALUE;
	private static final String TAGS_ENABLED_KEY = "tagsEnabled";
	private boolean tagsEnabled = false;
	
	// Sort
	static final String[] SORT_VALUES = new String[] {
			"asc",
			"desc"
	};
	private static final String SORT_KEY = "sort";
	/**
	 * The default is "desc", the second entry.
	 */
	private static final String SORT_DEFAULT_VALUE = SORT_VALUES[1];
	private String sort = SORT_DEFAULT_VALUE;
	private static final String SORT_ENABLED_KEY = "sortEnabled";
	private boolean sortEnabled = false;
	
	// Result format
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build()
		};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default result format is the identifier of the only mapper, which maps the response
	 * body.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Every field is written, including disabled values and null strings, so switching a flag off
	 * keeps the value for later reuse.
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		
		settings.addString(START_DATE_KEY, startDate);
		settings.addBoolean(START_DATE_ENABLED_KEY, startDateEnabled);
		
		settings.addString(END_DATE_KEY, endDate);
		settings.addBoolean(END_DATE_ENABLED_KEY, endDateEnabled);

		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
		
		settings.addInt(DAYS_KEY, days);
		settings.addBoolean(DAYS_ENABLED_KEY, daysEnabled);
		
		settings.addString(PHONE_NUMBER_KEY, phoneNumber);
		settings.addBoolean(PHONE_NUMBER_ENABLED_KEY, phoneNumberEnabled);
		
		settings.addString(EVENT_KEY, event);
		settings.addBoolean(EVENT_ENABLED_KEY, eventEnabled);
		
		settings.addString(TAGS_KEY, tags);
		settings.addBoolean(TAGS_ENABLED_KEY, tagsEnabled);
		
		settings.addString(SORT_KEY, sort);
		settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
		
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		// Each read supplies a fallback. Older settings that lack a key load with the default
		// value and with the flag off.
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		
		startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
		startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
		
		endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
		endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
		
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
		
		days = settings.getInt(DAYS_KEY, DAYS_DEFAULT_VALUE);
		daysEnabled = settings.getBoolean(DAYS_ENABLED_KEY, false);
		
		phoneNumber = settings.getString(PHONE_NUMBER_KEY, PHONE_NUMBER_DEFAULT_VALUE);
		phoneNumberEnabled = settings.getBoolean(PHONE_NUMBER_ENABLED_KEY, false);
		
		event = settings.getString(EVENT_KEY, EVENT_DEFAULT_VALUE);
		eventEnabled = settings.getBoolean(EVENT_ENABLED_KEY, false);
		
		tags = settings.getString(TAGS_KEY, TAGS_DEFAULT_VALUE);
		tagsEnabled = settings.getBoolean(TAGS_ENABLED_KEY, false);
		
		sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
		sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
		
		// If the key is missing, the fallback is the literal "raw_response", not
		// RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper resolves it only if some mapper's
		// identifier equals that string.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked. Any non-empty string passes here, even one that
		// matches no mapper; that case fails later in getResponseMapper.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	// Limit

	int limit() {
		// Accessors below read and replace fields directly. Setters accept any value, including
		// ones outside EVENT_VALUES or the limit bounds.
		return limit;
	}

	void limit(final int value) {
		this.limit = value;
	}
	
	boolean limitEnabled() {
		return limitEnabled;
	}

	void limitEnabled(final boolean value) {
		this.limitEnabled = value;
	}
	
	// Start date
	
	String startDate() {
		return startDate;
	}

	void startDate(final String value) {
		this.startDate = value;
	}
	
	boolean startDateEnabled() {
		return startDateEnabled;
	}

	void startDateEnabled(final boolean value) {
		this.startDateEnabled = value;
	}

	// End date
	
	String endDate() {
		return endDate;
	}

	void endDate(final String value) {
		this.endDate = value;
	}
	
	boolean endDateEnabled() {
		return endDateEnabled;
	}

	void endDateEnabled(final boolean value) {
		this.endDateEnabled = value;
	}

	// Offset

	int offset() {
		return offset;
	}

	void offset(final int value) {
		this.offset = value;
	}

	boolean offsetEnabled() {
		return offsetEnabled;
	}

	void offsetEnabled(final boolean value) {
		this.offsetEnabled = value;
	}
	
	// Days
	
	int days() {
		return days;
	}

	void days(final int value) {
		this.days = value;
	}

	boolean daysEnabled() {
		return daysEnabled;
	}

	void daysEnabled(final boolean value) {
		this.daysEnabled = value;
	}
	
	// Phone number
	
	String phoneNumber() {
		return phoneNumber;
	}

	void phoneNumber(final String value) {
		this.phoneNumber = value;
	}
	
	boolean phoneNumberEnabled() {
		return phoneNumberEnabled;
	}

	void phoneNumberEnabled(final boolean value) {
		this.phoneNumberEnabled = value;
	}
	
	// Event
	
	String event() {
		return event;
	}

	void event(final String value) {
		this.event = value;
	}
	
	boolean eventEnabled() {
		return eventEnabled;
	}

	void eventEnabled(final boolean value) {
		this.eventEnabled = value;
	}
	
	// Tags
	
	String tags() {
		return tags;
	}

	void tags(final String value) {
		this.tags = value;
	}
	
	boolean tagsEnabled() {
		return tagsEnabled;
	}

	void tagsEnabled(final boolean value) {
		this.tagsEnabled = value;
	}
	
	// Sort
	
	String sort() {
		return sort;
	}

	void sort(final String value) {
		this.sort = value;
	}

	boolean sortEnabled() {
		return sortEnabled;
	}

	void sortEnabled(final boolean value) {
		this.sortEnabled = value;
	}

	// Result format
	
	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		// No check is made here; validateSettings rejects only null or empty values.
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		// This local copy shadows the field. The search is a linear pass over MAPPERS, and the
		// first mapper whose identifier equals the format wins. If none matches, orElseThrow
		// raises NoSuchElementException, which ends configure or execute with that exception.
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
