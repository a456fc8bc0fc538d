/*
 * Holds the node's request options and result format, together with the keys, defaults and value
 * lists that the dialog and the model share. Each optional query parameter has a value and a
 * separate enabled flag, stored and loaded together, so a disabled value keeps its last setting.
 * loadSettingsFrom falls back to a default for any missing key. getResponseMapper turns the stored
 * result-format identifier into one of the MAPPERS entries.
 */
package com.bratavan.nodes.brevo.v3.operation.getcouponcollections;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the "GetCouponCollections" node.
 */
class GetCouponCollectionsNodeSettings {

	/**
	 * The nodes settings for "limit"
	 */
	private static final String LIMIT_KEY = "limit";
	/**
	 * Limit bounds are 0 to 100, starting at 50. They are Integer objects so the dialog can pass
	 * them straight to SpinnerNumberModel.
	 */
	static final Integer LIMIT_DEFAULT_VALUE = 50;
	static final Integer LIMIT_MINIMUM_VALUE = 0;
	static final Integer LIMIT_MAXIMUM_VALUE = 100;
	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;
	
	/**
	 * The nodes settings for "offset"
	 */
	private static final String OFFSET_KEY = "offset";
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	static final Integer OFFSET_MINIMUM_VALUE = 0;
	/**
	 * null gives the offset spinner no upper bound.
	 */
	static final Integer OFFSET_MAXIMUM_VALUE = null;
	private int offset = OFFSET_DEFAULT_VALUE;

	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;
	
	/**
	 * The nodes settings for "sort"
	 */
	final static String[] SORT_VALUES = new String[] {"asc", "desc"};
	private static final String SORT_KEY = "sort";
	private static final String SORT_DEFAULT_VALUE = "desc";
	private String sort = SORT_DEFAULT_VALUE;

	private static final String SORT_ENABLED_KEY = "sortEnabled";
	private boolean sortEnabled = false;
	
	/**
	 * The nodes settings for "sortBy"
	 */
	final static String[] SORT_BY_VALUES = new String[] {"createdAt", "remainingCoupons", "expirationDate"};
	private static final String SORT_BY_KEY = "sortBy";
	private static final String SORT_BY_DEFAULT_VALUE = "createdAt";
	private String sortBy = SORT_BY_DEFAULT_VALUE;

	private static final String SORT_BY_ENABLED_KEY = "sortByEnabled";
	private boolean sortByEnabled = false;

	/**
	 * Only one result format exists: a simple mapper built with the response body.
	 */
	final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Taken from the mapper itself, so the default always names an entry of MAPPERS.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every value and flag, including values whose flag is off, so they reappear in the
	 * dialog after a reload.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
		settings.addString(SORT_KEY, sort);
		settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
		settings.addString(SORT_BY_KEY, sortBy);
		settings.addBoolean(SORT_BY_ENABLED_KEY, sortByEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Each getter takes a default for when the key is absent, so settings saved without some
		// options still load.
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
		sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
		sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
		sortBy = settings.getString(SORT_BY_KEY, SORT_BY_DEFAULT_VALUE);
		sortByEnabled = settings.getBoolean(SORT_BY_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validates the settings.
	 */
	void validateSettings() throws InvalidSettingsException {
		// ensure there is a result format selected
		if (resultFormat == null || resultFormat.isEmpty()) {
			// Only the result format is checked here. Limit, offset and sort values are not
			// range-checked; the dialog's spinners and combo boxes bound them.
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
	
	int offset() {
		return offset;
	}

	void offset(int value) {
		offset = value;
	}
	
	boolean offsetEnabled() {
		return offsetEnabled;
	}

	void offsetEnabled(boolean value) {
		offsetEnabled = value;
	}
	
	String sort() {
		return sort;
	}

	void sort(String value) {
		sort = value;
	}
	
	boolean sortEnabled() {
		return sortEnabled;
	}

	void sortEnabled(boolean value) {
		sortEnabled = value;
	}
	
	String sortBy() {
		return sortBy;
	}

	void sortBy(String value) {
		sortBy = value;
	}
	
	boolean sortByEnabled() {
		return sortByEnabled;
	}

	void sortByEnabled(boolean value) {
		sortByEnabled = value;
	}
	
	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Streams MAPPERS for the first mapper whose identifier equals the stored format. If none
	 * matches, orElseThrow throws NoSuchElementException, which fails configure and execute.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}
}
