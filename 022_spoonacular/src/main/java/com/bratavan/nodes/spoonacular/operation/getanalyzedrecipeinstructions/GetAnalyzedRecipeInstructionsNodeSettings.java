/*
 * Holds the node's four parameters with their defaults and writes and reads them under fixed keys.
 * Loading falls back to a default for any missing key, so partial settings load without error.
 * getResponseMapper turns the stored identifier back into one of MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.getanalyzedrecipeinstructions;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetAnalyzedRecipeInstructionsNodeSettings {

	private static final String ID_KEY = "id";

	static final Integer ID_DEFAULT_VALUE = 0;

	/**
	 * Null bounds leave the dialog's id spinner unbounded.
	 */
	static final Integer ID_MINIMUM_VALUE = null;

	static final Integer ID_MAXIMUM_VALUE = null;

	private int id = ID_DEFAULT_VALUE;

	private static final String STEP_BREAKDOWN_KEY = "stepBreakdown";

	private static final boolean STEP_BREAKDOWN_DEFAULT_VALUE = false;

	private boolean stepBreakdown = STEP_BREAKDOWN_DEFAULT_VALUE;

	private static final String STEP_BREAKDOWN_ENABLED_KEY = "stepBreakdownEnabled";

	/**
	 * Defaults to false, so stepBreakdown is left off the URL unless it is enabled.
	 */
	private boolean stepBreakdownEnabled = false;

	/**
	 * The single available mapper, configured to include the response body.
	 */
	static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().withBody().build()};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addInt(ID_KEY, id);
		settings.addBoolean(STEP_BREAKDOWN_KEY, stepBreakdown);
		settings.addBoolean(STEP_BREAKDOWN_ENABLED_KEY, stepBreakdownEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
		stepBreakdown = settings.getBoolean(STEP_BREAKDOWN_KEY, STEP_BREAKDOWN_DEFAULT_VALUE);
		stepBreakdownEnabled = settings.getBoolean(STEP_BREAKDOWN_ENABLED_KEY, false);
		// A missing key falls back to the literal "raw_response", not to
		// RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then needs a mapper with that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked; the id and the two booleans accept any value.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	int id() {
		return id;
	}

	void id(int value) {
		this.id = value;
	}

	boolean stepBreakdown() {
		return stepBreakdown;
	}

	void stepBreakdown(boolean value) {
		this.stepBreakdown = value;
	}

	boolean stepBreakdownEnabled() {
		return stepBreakdownEnabled;
	}

	void stepBreakdownEnabled(boolean value) {
		this.stepBreakdownEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// The first mapper whose identifier matches wins; if none matches, orElseThrow throws
		// NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
