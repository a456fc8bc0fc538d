/*
 * Holds the configuration for one node operation: eight optional query values, each paired with an
 * enabled flag, plus a result format that picks a response mapper. saveSettingsTo and
 * loadSettingsFrom write and read every field under the same fixed keys, and loading falls back to
 * a default for any missing key. validateSettings checks the format once values are in place, and
 * getResponseMapper turns the stored format identifier back into one entry of MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacemailslist;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * A plain mutable holder: setters store values as given, and the bound and choice constants are
 * package-visible rather than applied here.
 */
class GetTransacEmailsListNodeSettings {

	private static final String EMAIL_KEY = "email";
	/**
	 * String options start as null, so a fresh instance saves null under their keys until a value
	 * is set.
	 */
	private static final String EMAIL_DEFAULT_VALUE = null;
	private String email = EMAIL_DEFAULT_VALUE;

	private static final String EMAIL_ENABLED_KEY = "emailEnabled";
	/**
	 * Each value has a separate enabled flag saved next to it, so a value keeps its content while
	 * it is switched off.
	 */
	private boolean emailEnabled = false;

	private static final String TEMPLATE_ID_KEY = "templateId";
	/**
	 * A null bound means no bound is declared for that option; for limit, the default of 500 lies
	 * inside its declared range of 0 to 1000.
	 */
	static final Integer TEMPLATE_ID_DEFAULT_VALUE = 0;
	static final Integer TEMPLATE_ID_MINIMUM_VALUE = null;
	static final Integer TEMPLATE_ID_MAXIMUM_VALUE = null;
	private int templateId = TEMPLATE_ID_DEFAULT_VALUE;

	private static final String TEMPLATE_ID_ENABLED_KEY = "templateIdEnabled";
	private boolean templateIdEnabled = false;

	private static final String MESSAGE_ID_KEY = "messageId";
	private static final String MESSAGE_ID_DEFAULT_VALUE = null;
	private String messageId = MESSAGE_ID_DEFAULT_VALUE;

	private static final String MESSAGE_ID_ENABLED_KEY = "messageIdEnabled";
	private boolean messageIdEnabled = false;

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

	/**
	 * The allowed sort strings; the default "desc" is one of them.
	 */
	static final String[] SORT_VALUES = { "asc", "desc" };

	private static final String SORT_KEY = "sort";
	private static final String SORT_DEFAULT_VALUE = "desc";
	private String sort = SORT_DEFAULT_VALUE;

	private static final String SORT_ENABLED_KEY = "sortEnabled";
	private boolean sortEnabled = false;

	private static final String LIMIT_KEY = "limit";
	static final Integer LIMIT_DEFAULT_VALUE = 500;
	static final Integer LIMIT_MINIMUM_VALUE = 0;
	static final Integer LIMIT_MAXIMUM_VALUE = 1000;
	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;

	private static final String OFFSET_KEY = "offset";
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	static final Integer OFFSET_MINIMUM_VALUE = null;
	static final Integer OFFSET_MAXIMUM_VALUE = null;
	private int offset = OFFSET_DEFAULT_VALUE;

	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;

	/**
	 * Only one mapper is listed, built with withBody(); getResponseMapper can resolve only
	 * identifiers found in this array.
	 */
	static final ResponseMapper[] MAPPERS = { //
			new SimpleResponseMapper.Builder().withBody().build(), //
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Taken from index 0, so MAPPERS must hold at least one mapper or class initialization fails
	 * with ArrayIndexOutOfBoundsException.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes all seventeen entries, including values whose flag is off, so a later load restores
	 * exactly what was set.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(EMAIL_KEY, email);
		settings.addBoolean(EMAIL_ENABLED_KEY, emailEnabled);

		settings.addInt(TEMPLATE_ID_KEY, templateId);
		settings.addBoolean(TEMPLATE_ID_ENABLED_KEY, templateIdEnabled);

		settings.addString(MESSAGE_ID_KEY, messageId);
		settings.addBoolean(MESSAGE_ID_ENABLED_KEY, messageIdEnabled);

		settings.addString(START_DATE_KEY, startDate);
		settings.addBoolean(START_DATE_ENABLED_KEY, startDateEnabled);

		settings.addString(END_DATE_KEY, endDate);
		settings.addBoolean(END_DATE_ENABLED_KEY, endDateEnabled);

		settings.addString(SORT_KEY, sort);
		settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);

		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);

		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);

		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Reads each key with a fallback, so settings saved without some keys still load; a missing
	 * flag comes back as false, which leaves that option off.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		email = settings.getString(EMAIL_KEY, EMAIL_DEFAULT_VALUE);
		emailEnabled = settings.getBoolean(EMAIL_ENABLED_KEY, false);

		templateId = settings.getInt(TEMPLATE_ID_KEY, TEMPLATE_ID_DEFAULT_VALUE);
		templateIdEnabled = settings.getBoolean(TEMPLATE_ID_ENABLED_KEY, false);

		messageId = settings.getString(MESSAGE_ID_KEY, MESSAGE_ID_DEFAULT_VALUE);
		messageIdEnabled = settings.getBoolean(MESSAGE_ID_ENABLED_KEY, false);

		startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
		startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);

		endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
		endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);

		sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
		sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);

		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);

		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);

		// A missing format key yields the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE;
		// getResponseMapper then succeeds only if some mapper reports that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked: null or an empty string raises InvalidSettingsException,
	 * while every other field passes as it is.
	 */
	void validateSettings() throws InvalidSettingsException {

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String email() {
		return email;
	}

	void email(final String value) {
		this.email = value;
	}

	boolean emailEnabled() {
		return emailEnabled;
	}

	void emailEnabled(final boolean value) {
		this.emailEnabled = value;
	}

	int templateId() {
		return templateId;
	}

	void templateId(final int value) {
		this.templateId = value;
	}

	boolean templateIdEnabled() {
		return templateIdEnabled;
	}

	void templateIdEnabled(final boolean value) {
		this.templateIdEnabled = value;
	}

	String messageId() {
		return messageId;
	}

	void messageId(final String value) {
		this.messageId = value;
	}

	boolean messageIdEnabled() {
		return messageIdEnabled;
	}

	void messageIdEnabled(final boolean value) {
		this.messageIdEnabled = value;
	}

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

	int limit() {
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

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * Walks MAPPERS in array order and returns the first mapper whose identifier equals the stored
	 * format; with no match, for example a null format, orElseThrow raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final var resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
