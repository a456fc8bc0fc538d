/*
 * Holds the node's four options (recipe id, includeNutrition value, whether that parameter is
 * enabled, and the result format identifier) and moves them to and from KNIME settings under fixed
 * keys. The dialog and the model each keep their own instance: the dialog writes its widgets into
 * one and saves it, and the model loads what was saved. getResponseMapper resolves the stored
 * identifier against MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeinformation;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetRecipeInformationNodeSettings {

	private static final String ID_KEY = "id";
	static final Integer ID_DEFAULT_VALUE = 0;
	/**
	 * Null bounds leave the dialog's id spinner unrestricted.
	 */
	static final Integer ID_MINIMUM_VALUE = null;
	static final Integer ID_MAXIMUM_VALUE = null;
	private int id = ID_DEFAULT_VALUE;

	private static final String INCLUDE_NUTRITION_KEY = "includeNutrition";
	private static final boolean INCLUDE_NUTRITION_DEFAULT_VALUE = false;
	private boolean includeNutrition = INCLUDE_NUTRITION_DEFAULT_VALUE;

	private static final String INCLUDE_NUTRITION_ENABLED_KEY = "includeNutritionEnabled";
	private boolean includeNutritionEnabled = false;

	/**
	 * A single mapper is offered, which returns the response body; its identifier is the default
	 * result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addInt(ID_KEY, this.id);
		settings.addBoolean(INCLUDE_NUTRITION_KEY, this.includeNutrition);
		settings.addBoolean(INCLUDE_NUTRITION_ENABLED_KEY, this.includeNutritionEnabled);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

    void loadSettingsFrom(final NodeSettingsRO settings) {
		// Each key falls back to a default when absent, so settings that lack a key still load
		// without exception.
		this.id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
		this.includeNutrition = settings.getBoolean(INCLUDE_NUTRITION_KEY, INCLUDE_NUTRITION_DEFAULT_VALUE);
		this.includeNutritionEnabled = settings.getBoolean(INCLUDE_NUTRITION_ENABLED_KEY, false);
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked; any id, including 0 or a negative number, passes.
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
    }

	int id() {
		return this.id;
	}

	void id(int value) {
		this.id = value;
	}

	boolean includeNutrition() {
		return this.includeNutrition;
	}

	void includeNutrition(boolean value) {
		this.includeNutrition = value;
	}

	boolean includeNutritionEnabled() {
		return this.includeNutritionEnabled;
	}

	void includeNutritionEnabled(boolean value) {
		this.includeNutritionEnabled = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Finds the first mapper whose identifier matches. The default identifier resolves to
	 * MAPPERS[0], while an unknown one makes orElseThrow raise NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {		
		final String resultFormat = this.resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}
}
