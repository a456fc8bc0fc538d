/*
 * Holds the cities-list options, their defaults and storage keys, and lists the result mappers the
 * node can use. Each optional query value comes as a value plus an enabled flag, which the model
 * checks before adding the parameter. The dialog and the model each own an instance and exchange
 * values only through saveSettingsTo and loadSettingsFrom, which use the same eight keys. The
 * result format is kept as a mapper identifier and resolved to a mapper by getResponseMapper.
 */
package com.bratavan.nodes.openlegaldata.de.operation.citieslist;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CitiesListNodeSettings {

	// StateId
	private static final String STATE_ID_KEY = "stateId";
	/**
	 * There is no state id by default; it stays null until the user types one.
	 */
	private static final String STATE_ID_DEFAULT_VALUE = null;
	private String stateId = STATE_ID_DEFAULT_VALUE;

	private static final String STATE_ID_ENABLED_KEY = "stateIdEnabled";
	private boolean stateIdEnabled = false;

	// Limit
	private static final String LIMIT_KEY = "limit";
	/**
	 * The default of 0 seeds both the spinner and the stored value, and the null bounds leave the
	 * spinner unbounded.
	 */
	static final Integer LIMIT_DEFAULT_VALUE = 0;
	static final Integer LIMIT_MINIMUM_VALUE = null;
	static final Integer LIMIT_MAXIMUM_VALUE = null;
	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;

	// Offset
	private static final String OFFSET_KEY = "offset";
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	static final Integer OFFSET_MINIMUM_VALUE = null;
	static final Integer OFFSET_MAXIMUM_VALUE = null;
	private int offset = OFFSET_DEFAULT_VALUE;

	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;

	// Response Type
	private static final String RESPONSE_TYPE_KEY = "responseType";
	/**
	 * These values are offered in the dialog's response-type box and sent as the Accept header;
	 * the first one, JSON, is the default.
	 */
	static final String[] RESPONSE_TYPE_VALUES = { "application/json", "application/xml" };
	static final String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];
	private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

	// Result Format
	static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder() //
					.useJoltMapping("[{" //
							+ "\"operation\":\"shift\"," //
							+ "\"spec\":{\"results\":{\"*\":{" //
							+ "\"id\":\"rows[#2][0]\"," //
							+ "\"name\":\"rows[#2][1]\"," //
							+ "\"state\":\"rows[#2][2]\"" //
							+ "}}}" //
							+ "}]") //
					.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("State", LongCell.TYPE).createSpec()) //
					.build(), //
			new SimpleResponseMapper.Builder().withBody().build() };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * MAPPERS order sets both the dialog's list order and this default, the first mapper. Its Jolt
	 * shift spec moves each element of "results" into one row by array position, so
	 * results[2].name lands in rows[2][1], the Name column, with Id and State read as long
	 * columns. The second mapper is a SimpleResponseMapper built withBody.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes all eight values under their keys; loadSettingsFrom reads the same keys.
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(STATE_ID_KEY, stateId);
		settings.addBoolean(STATE_ID_ENABLED_KEY, stateIdEnabled);
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
		settings.addString(RESPONSE_TYPE_KEY, responseType);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each key falls back to a default when it is absent, so settings saved without a key still
	 * load.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		stateId = settings.getString(STATE_ID_KEY, STATE_ID_DEFAULT_VALUE);
		stateIdEnabled = settings.getBoolean(STATE_ID_ENABLED_KEY, false);
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
		responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
		// A missing result format falls back to the literal identifier "raw_response".
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked, and a null or empty value fails; every other field
	 * accepts any value.
	 */
	void validateSettings() throws InvalidSettingsException {

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	String stateId() {
		return stateId;
	}

	void stateId(String value) {
		stateId = value;
	}

	boolean stateIdEnabled() {
		return stateIdEnabled;
	}

	void stateIdEnabled(boolean value) {
		this.stateIdEnabled = value;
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
		this.limitEnabled = value;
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
		this.offsetEnabled = value;
	}

	String responseType() {
		return responseType;
	}

	void responseType(String value) {
		responseType = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored format; orElseThrow throws
	 * NoSuchElementException when none matches.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(CitiesListNodeSettings.MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
