/*
 * Holds the node's two options, the product id and the result format identifier, and stores them
 * under fixed keys. The result format is kept as a string and resolved to one of MAPPERS only when
 * getResponseMapper is called.
 */
package com.bratavan.nodes.spoonacular.operation.productnutritionbyidimage;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ProductNutritionByIDImageNodeSettings {

	private static final String ID_KEY = "id";
	private static final String ID_DEFAULT_VALUE = null;
	private String id = ID_DEFAULT_VALUE;

	/**
	 * Holds a single mapper, built to keep the response body, so the combo offers one choice and
	 * its identifier becomes the default.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(ID_KEY, id);

		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);

		// A missing key falls back to "raw_response", not to the field's default value.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Only the result format is required; a null or empty id passes this check.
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

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// The first mapper whose identifier equals the stored one wins; if none matches,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
