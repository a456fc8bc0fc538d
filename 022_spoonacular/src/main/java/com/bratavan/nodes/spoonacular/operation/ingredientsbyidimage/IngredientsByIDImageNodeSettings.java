/*
 * Holds the node's four options (id, measure, whether measure is sent, and result-format
 * identifier) with their defaults. It saves and loads them under fixed keys, checks that a result
 * format is present, and resolves the stored identifier into one of the shared MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.ingredientsbyidimage;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class IngredientsByIDImageNodeSettings {

	private static final String ID_KEY = "id";
	/**
	 * The id defaults to null and is stored that way until the user enters a value.
	 */
	private static final String ID_DEFAULT_VALUE = null;
	private String id = ID_DEFAULT_VALUE;

	/**
	 * Shared with the dialog's combo box; the default measure is the first entry, "us".
	 */
	static final String[] MEASURE_VALUES = { "us", "metric" };
	private static final String MEASURE_KEY = "measure";
	private static final String MEASURE_DEFAULT_VALUE = MEASURE_VALUES[0];
	private String measure = MEASURE_DEFAULT_VALUE;

	private static final String MEASURE_ENABLED_KEY = "measureEnabled";
	private boolean measureEnabled = false;

	/**
	 * A single mapper built with the response body; its identifier is the default result format.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder()
					.withBody()
					.build(),
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(ID_KEY, id);
		settings.addString(MEASURE_KEY, measure);
		settings.addBoolean(MEASURE_ENABLED_KEY, measureEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Missing keys fall back to defaults; a missing resultFormat becomes the literal
	 * "raw_response", which getResponseMapper resolves only if some mapper in MAPPERS has that
	 * identifier.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
		measure = settings.getString(MEASURE_KEY, MEASURE_DEFAULT_VALUE);
		measureEnabled = settings.getBoolean(MEASURE_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked; a null or empty id passes validation.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String id() {
		return id;
	}

	void id(String value) {
		id = value;
	}

	String measure() {
		return measure;
	}

	void measure(String value) {
		measure = value;
	}

	boolean measureEnabled() {
		return measureEnabled;
	}

	void measureEnabled(boolean value) {
		measureEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Linear search over MAPPERS by identifier; orElseThrow throws NoSuchElementException when
	 * nothing matches, and configure and execute both pass that on.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
