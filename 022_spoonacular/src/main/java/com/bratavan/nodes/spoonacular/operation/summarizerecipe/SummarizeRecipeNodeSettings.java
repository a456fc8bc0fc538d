/*
 * Holds the node's two settings, the recipe id and the result-format identifier, and persists them
 * under fixed keys. The dialog and the model each keep their own instance, kept in step only
 * through save and load, and the result format picks one entry of MAPPERS by its identifier.
 */
package com.bratavan.nodes.spoonacular.operation.summarizerecipe;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings that are contained within a "Recipe" Node.
 * 
 * 
 */
class SummarizeRecipeNodeSettings {
	
	private static final String ID_KEY = "id";
	static final Integer ID_DEFAULT_VALUE = 0;
	static final Integer ID_MINIMUM_VALUE = null;
	static final Integer ID_MAXIMUM_VALUE = null;
	private int id = ID_DEFAULT_VALUE;
	
	/**
	 * Only one mapper is offered, and its identifier serves as the default result format.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addInt(ID_KEY, this.id);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}
	
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Missing keys fall back to default values instead of throwing.
		this.id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	
	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked, so any int id passes.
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

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}
	
	ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
		// Matches identifiers in array order; orElseThrow raises NoSuchElementException when
		// nothing matches, so an unknown stored identifier makes configure and execute fail.
		return Arrays.stream(MAPPERS)
		        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst().orElseThrow();
	}
	
}
