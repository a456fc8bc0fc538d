/*
 * Holds the list-files options (purpose, limit, order and after, each with an enabled flag) plus
 * the chosen result format, and stores them in node settings under fixed keys. The dialog and the
 * model each keep their own instance and fill it through the package-private accessors.
 * saveSettingsTo and loadSettingsFrom cover all nine values, validateSettings requires only a
 * result format, and getResponseMapper maps the stored identifier back to an entry of MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.listfiles;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

@SuppressWarnings("javadoc")
class ListFilesNodeSettings {

	private static final String PURPOSE_KEY = "purpose";

	/**
	 * Until it is set, purpose is saved and loaded as null.
	 */
	private static final String PURPOSE_DEFAULT_VALUE = null;

	private String purpose = PURPOSE_DEFAULT_VALUE;

	private static final String PURPOSE_ENABLED_KEY = "purposeEnabled";

	private boolean purposeEnabled = false;

	private static final String LIMIT_KEY = "limit";

	/**
	 * Default of 10000; the null bounds are read by the dialog spinner, where they mean unbounded.
	 */
	static final Integer LIMIT_DEFAULT_VALUE = 10000;

	static final Integer LIMIT_MINIMUM_VALUE = null;

	static final Integer LIMIT_MAXIMUM_VALUE = null;

	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";

	private boolean limitEnabled = false;

	/**
	 * The only values the dialog offers for order.
	 */
	static final String[] ORDER_VALUES = new String[] { "asc", "desc" };

	private static final String ORDER_KEY = "order";

	private static final String ORDER_DEFAULT_VALUE = "desc";

	/**
	 * Starts from the same literal as ORDER_DEFAULT_VALUE, so a new instance and a load with the
	 * key missing both give "desc".
	 */
	private String order = "desc";

	private static final String ORDER_ENABLED_KEY = "orderEnabled";

	private boolean orderEnabled = false;

	private static final String AFTER_KEY = "after";

	private static final String AFTER_DEFAULT_VALUE = null;

	private String after = AFTER_DEFAULT_VALUE;

	private static final String AFTER_ENABLED_KEY = "afterEnabled";

	private boolean afterEnabled = false;

	/**
	 * A single mapper built with the response body; its identifier becomes the default result
	 * format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(PURPOSE_KEY, purpose);
		settings.addBoolean(PURPOSE_ENABLED_KEY, purposeEnabled);
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addString(ORDER_KEY, order);
		settings.addBoolean(ORDER_ENABLED_KEY, orderEnabled);
		settings.addString(AFTER_KEY, after);
		settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each missing key falls back to its field default, except the result format, which falls back
	 * to the literal "raw_response"; if that matches no mapper identifier, getResponseMapper
	 * throws later.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		purpose = settings.getString(PURPOSE_KEY, PURPOSE_DEFAULT_VALUE);
		purposeEnabled = settings.getBoolean(PURPOSE_ENABLED_KEY, false);
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);
		orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);
		after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
		afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked, and null or empty fails; enabled options are not checked
	 * for content.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String purpose() {
		return purpose;
	}

	void purpose(final String value) {
		purpose = value;
	}

	boolean purposeEnabled() {
		return purposeEnabled;
	}

	void purposeEnabled(final boolean value) {
		purposeEnabled = value;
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

	String order() {
		return order;
	}

	void order(final String value) {
		order = value;
	}

	boolean orderEnabled() {
		return orderEnabled;
	}

	void orderEnabled(final boolean value) {
		orderEnabled = value;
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

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Searches the array in order for the first mapper with an equal identifier; with just one
		// mapper, any other stored value throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
