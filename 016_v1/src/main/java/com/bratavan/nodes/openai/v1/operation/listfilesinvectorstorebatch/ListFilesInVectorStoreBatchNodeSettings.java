/*
 * Holds the configuration of a node that lists the files of one batch in a vector store: a beta
 * header value, two required ids, optional paging and status-filter parameters each paired with an
 * on/off flag, and the identifier of the response mapper that turns the reply into a table.
 * saveSettingsTo and loadSettingsFrom write and read the same keys, validateSettings checks the
 * required values, and getResponseMapper resolves the stored identifier against MAPPERS. The value
 * arrays, mappers and limit bounds are package-visible so other classes in the package can build
 * their choices from them.
 */
package com.bratavan.nodes.openai.v1.operation.listfilesinvectorstorebatch;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListFilesInVectorStoreBatchNodeSettings {

	/**
	 * The only allowed beta value; its first entry is also the default.
	 */
	static final String[] OPEN_AI_BETA_VALUES = { "assistants=v2" };

	private static final String OPEN_AI_BETA_KEY = "openAIBeta";

	private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];

	private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

	private static final String VECTOR_STORE_ID_KEY = "vectorStoreId";

	/**
	 * The ids default to null, so a fresh instance fails validateSettings until both are set.
	 */
	private static final String VECTOR_STORE_ID_DEFAULT_VALUE = null;

	private String vectorStoreId = VECTOR_STORE_ID_DEFAULT_VALUE;

	private static final String BATCH_ID_KEY = "batchId";

	private static final String BATCH_ID_DEFAULT_VALUE = null;

	private String batchId = BATCH_ID_DEFAULT_VALUE;

	private static final String LIMIT_KEY = "limit";

	static final Integer LIMIT_DEFAULT_VALUE = 20;

	/**
	 * Both bounds are null, so no minimum or maximum is set for the limit.
	 */
	static final Integer LIMIT_MINIMUM_VALUE = null;

	static final Integer LIMIT_MAXIMUM_VALUE = null;

	/**
	 * Unboxed from LIMIT_DEFAULT_VALUE, so limit starts at 20; it is saved and loaded whether or
	 * not limitEnabled is set, so switching the flag back on restores the last value.
	 */
	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";

	/**
	 * Each optional parameter has its own flag, and every flag starts as false, so a fresh
	 * instance has all optional parameters switched off.
	 */
	private boolean limitEnabled = false;

	/**
	 * Allowed sort orders; the default "desc" is the second entry, not the first.
	 */
	static final String[] ORDER_VALUES = { "asc", "desc" };

	private static final String ORDER_KEY = "order";

	private static final String ORDER_DEFAULT_VALUE = "desc";

	private String order = ORDER_DEFAULT_VALUE;

	private static final String ORDER_ENABLED_KEY = "orderEnabled";

	private boolean orderEnabled = false;

	private static final String AFTER_KEY = "after";

	private static final String AFTER_DEFAULT_VALUE = null;

	private String after = AFTER_DEFAULT_VALUE;

	private static final String AFTER_ENABLED_KEY = "afterEnabled";

	private boolean afterEnabled = false;

	private static final String BEFORE_KEY = "before";

	private static final String BEFORE_DEFAULT_VALUE = null;

	private String before = BEFORE_DEFAULT_VALUE;

	private static final String BEFORE_ENABLED_KEY = "beforeEnabled";

	private boolean beforeEnabled = false;

	/**
	 * Allowed status filters; the default is the first entry, in_progress.
	 */
	static final String[] FILTER_VALUES = { "in_progress", "completed", "failed", "cancelled" };

	private static final String FILTER_KEY = "filter";

	private static final String FILTER_DEFAULT_VALUE = FILTER_VALUES[0];

	private String filter = FILTER_DEFAULT_VALUE;

	private static final String FILTER_ENABLED_KEY = "filterEnabled";

	private boolean filterEnabled = false;

	/**
	 * Holds a single mapper, which maps the response body; its identifier is the default result
	 * format and the only value getResponseMapper can resolve.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
			new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every value under its key next to its enabled flag, so a value whose flag is off
	 * still survives a save and load round trip.
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
		settings.addString(VECTOR_STORE_ID_KEY, vectorStoreId);
		settings.addString(BATCH_ID_KEY, batchId);
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addString(ORDER_KEY, order);
		settings.addBoolean(ORDER_ENABLED_KEY, orderEnabled);
		settings.addString(AFTER_KEY, after);
		settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
		settings.addString(BEFORE_KEY, before);
		settings.addBoolean(BEFORE_ENABLED_KEY, beforeEnabled);
		settings.addString(FILTER_KEY, filter);
		settings.addBoolean(FILTER_ENABLED_KEY, filterEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Reads the keys that saveSettingsTo writes, falling back to a default for each absent key, so
	 * settings that lack a key still load.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
		vectorStoreId = settings.getString(VECTOR_STORE_ID_KEY, VECTOR_STORE_ID_DEFAULT_VALUE);
		batchId = settings.getString(BATCH_ID_KEY, BATCH_ID_DEFAULT_VALUE);
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);
		orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);
		after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
		afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
		before = settings.getString(BEFORE_KEY, BEFORE_DEFAULT_VALUE);
		beforeEnabled = settings.getBoolean(BEFORE_ENABLED_KEY, false);
		filter = settings.getString(FILTER_KEY, FILTER_DEFAULT_VALUE);
		filterEnabled = settings.getBoolean(FILTER_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the beta value, both ids and the result format are required; the optional values and
	 * their flags are not checked, and no value is compared with its allowed array. Checks run in
	 * this order and stop at the first null or empty value. For example, a fresh instance passes
	 * the beta check because of its default and then fails on "Vector Store Id".
	 */
	void validateSettings() throws InvalidSettingsException {
		if (openAIBeta == null || openAIBeta.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cOpenAI Beta\u201d is required.");
		}
		if (vectorStoreId == null || vectorStoreId.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cVector Store Id\u201d is required.");
		}
		if (batchId == null || batchId.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cBatch Id\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	String openAIBeta() {
		return openAIBeta;
	}

	void openAIBeta(String value) {
		openAIBeta = value;
	}

	String vectorStoreId() {
		return vectorStoreId;
	}

	void vectorStoreId(String value) {
		vectorStoreId = value;
	}

	String batchId() {
		return batchId;
	}

	void batchId(String value) {
		batchId = value;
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

	String order() {
		return order;
	}

	void order(String value) {
		order = value;
	}

	boolean orderEnabled() {
		return orderEnabled;
	}

	void orderEnabled(boolean value) {
		orderEnabled = value;
	}

	String after() {
		return after;
	}

	void after(String value) {
		after = value;
	}

	boolean afterEnabled() {
		return afterEnabled;
	}

	void afterEnabled(boolean value) {
		afterEnabled = value;
	}

	String before() {
		return before;
	}

	void before(String value) {
		before = value;
	}

	boolean beforeEnabled() {
		return beforeEnabled;
	}

	void beforeEnabled(boolean value) {
		beforeEnabled = value;
	}

	String filter() {
		return filter;
	}

	void filter(String value) {
		filter = value;
	}

	boolean filterEnabled() {
		return filterEnabled;
	}

	void filterEnabled(boolean value) {
		filterEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored result format; because MAPPERS
	 * has one entry, any other identifier makes orElseThrow raise NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = this.resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
