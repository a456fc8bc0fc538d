/*
 * Holds the four node options as plain fields with getter/setter pairs, and reads and writes them
 * under fixed keys in KNIME settings. The dialog and the model each keep their own instance and
 * exchange values only through save and load. validateSettings requires a non-empty food and
 * result format. getResponseMapper turns the stored result format identifier into one of the
 * MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.getwinepairing;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetWinePairingNodeSettings {

	private static final String FOOD_KEY = "food";

	/**
	 * A null default means an unconfigured node fails validateSettings until food is set.
	 */
	private static final String FOOD_DEFAULT_VALUE = null;

	private String food = FOOD_DEFAULT_VALUE;

	private static final String MAX_PRICE_KEY = "maxPrice";

	private static final String MAX_PRICE_DEFAULT_VALUE = null;

	private String maxPrice = MAX_PRICE_DEFAULT_VALUE;

	private static final String MAX_PRICE_ENABLED_KEY = "maxPriceEnabled";

	private boolean maxPriceEnabled = false;

	/**
	 * Single mapper that returns the body. Its identifier is the default result format and the
	 * dialog combo's only choice.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder()
					.withBody().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(FOOD_KEY, food);
		settings.addString(MAX_PRICE_KEY, maxPrice);
		settings.addBoolean(MAX_PRICE_ENABLED_KEY, maxPriceEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each key absent from settings falls back to its default instead of throwing.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		food = settings.getString(FOOD_KEY, FOOD_DEFAULT_VALUE);
		maxPrice = settings.getString(MAX_PRICE_KEY, MAX_PRICE_DEFAULT_VALUE);
		maxPriceEnabled = settings.getBoolean(MAX_PRICE_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * maxPrice is not checked here, even when it is enabled.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (food == null || food.isEmpty()) {
			throw new InvalidSettingsException("Value for “Food” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String food() {
		return food;
	}

	void food(final String value) {
		food = value;
	}

	String maxPrice() {
		return maxPrice;
	}

	void maxPrice(final String value) {
		maxPrice = value;
	}

	boolean maxPriceEnabled() {
		return maxPriceEnabled;
	}

	void maxPriceEnabled(final boolean value) {
		maxPriceEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Linear search by identifier. orElseThrow with no argument throws NoSuchElementException when
	 * no mapper matches, for example when settings hold an identifier that is not in MAPPERS.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
