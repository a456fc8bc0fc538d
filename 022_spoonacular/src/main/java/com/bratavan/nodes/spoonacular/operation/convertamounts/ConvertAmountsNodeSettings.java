/*
 * Holds the five string settings of the amount-conversion node and converts them to and from KNIME
 * NodeSettings under fixed keys. The dialog and the model each keep their own instance.
 * saveSettingsTo and loadSettingsFrom handle persistence, validateSettings checks the required
 * fields, and getResponseMapper turns the stored format identifier back into one of the MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.convertamounts;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ConvertAmountsNodeSettings {

	/**
	 * Each key below is the name under which its field is persisted. The text options default to
	 * null, meaning "not set", which validateSettings rejects for the required ones.
	 */
	private static final String INGREDIENT_NAME_KEY = "ingredientName";
	private static final String INGREDIENT_NAME_DEFAULT_VALUE = null;
	private String ingredientName = INGREDIENT_NAME_DEFAULT_VALUE;

	private static final String SOURCE_AMOUNT_KEY = "sourceAmount";
	private static final String SOURCE_AMOUNT_DEFAULT_VALUE = null;
	private String sourceAmount = SOURCE_AMOUNT_DEFAULT_VALUE;

	private static final String SOURCE_UNIT_KEY = "sourceUnit";
	private static final String SOURCE_UNIT_DEFAULT_VALUE = null;
	private String sourceUnit = SOURCE_UNIT_DEFAULT_VALUE;

	private static final String TARGET_UNIT_KEY = "targetUnit";
	private static final String TARGET_UNIT_DEFAULT_VALUE = null;
	private String targetUnit = TARGET_UNIT_DEFAULT_VALUE;

	/**
	 * The only format offered is a single mapper built with a body, so the dialog's combo box has
	 * one entry and index 0 is the default.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build()};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Must be declared after MAPPERS, because static fields initialise in source order; if it came
	 * earlier, MAPPERS would still be null here and class initialisation would fail.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Every field is written, including null values, so a later load finds each key present.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(INGREDIENT_NAME_KEY, ingredientName);
		settings.addString(SOURCE_AMOUNT_KEY, sourceAmount);
		settings.addString(SOURCE_UNIT_KEY, sourceUnit);
		settings.addString(TARGET_UNIT_KEY, targetUnit);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	
    void loadSettingsFrom(final NodeSettingsRO settings) {
		ingredientName = settings.getString(INGREDIENT_NAME_KEY, INGREDIENT_NAME_DEFAULT_VALUE);
		sourceAmount = settings.getString(SOURCE_AMOUNT_KEY, SOURCE_AMOUNT_DEFAULT_VALUE);
		sourceUnit = settings.getString(SOURCE_UNIT_KEY, SOURCE_UNIT_DEFAULT_VALUE);
		targetUnit = settings.getString(TARGET_UNIT_KEY, TARGET_UNIT_DEFAULT_VALUE);
		// A missing key falls back to this literal identifier rather than
		// RESULT_FORMAT_DEFAULT_VALUE. Whatever value is loaded must equal some mapper's
		// identifier, or getResponseMapper will throw.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks the fields in a fixed order and reports only the first one that is null or empty. For
	 * example, a blank source unit and a blank target unit yield only the "Source Unit" message.
	 */
	void validateSettings() throws InvalidSettingsException {
		if(ingredientName == null || ingredientName.isEmpty()) {
			throw new InvalidSettingsException("Value for “Ingredient Name” is required.");
		}
		if(sourceUnit == null || sourceUnit.isEmpty()) {
			throw new InvalidSettingsException("Value for “Source Unit” is required.");
		}
		if(targetUnit == null || targetUnit.isEmpty()) {
			throw new InvalidSettingsException("Value for “Target Unit” is required.");
		}
		if(resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String ingredientName() {
		return ingredientName;
	}

	void ingredientName(final String name) {
		ingredientName = name;
	}

	String sourceAmount() {
		return sourceAmount;
	}

	void sourceAmount(final String name) {
		sourceAmount = name;
	}

	String sourceUnit() {
		return sourceUnit;
	}

	void sourceUnit(final String value) {
		sourceUnit = value;
	}

	String targetUnit() {
		return targetUnit;
	}

	void targetUnit(final String name) {
		targetUnit = name;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}
	
	/**
	 * A linear search by exact, case-sensitive identifier; orElseThrow raises
	 * NoSuchElementException when nothing matches, and that exception is unchecked, so callers do
	 * not declare it.
	 */
	ResponseMapper getResponseMapper() {
		final var resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
