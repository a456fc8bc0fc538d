/*
 * Holds the six parameters of the nutrition widget request with their defaults, and stores and
 * restores them under fixed keys in KNIME node settings. The dialog and the model each keep their
 * own instance and exchange values only through saveSettingsTo and loadSettingsFrom, which use the
 * same keys. getResponseMapper turns the stored result format identifier back into a mapper
 * object.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipenutritionbyid;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class VisualizeRecipeNutritionByIDNodeSettings {

	private static final String ID_KEY = "id";

	static final Integer ID_DEFAULT_VALUE = Integer.valueOf("0");

	/**
	 * Null bounds leave the dialog's id spinner unlimited in both directions.
	 */
	static final Integer ID_MINIMUM_VALUE = null;

	static final Integer ID_MAXIMUM_VALUE = null;

	private int id = ID_DEFAULT_VALUE;

	private static final String DEFAULT_CSS_KEY = "defaultCss";

	private static final boolean DEFAULT_CSS_DEFAULT_VALUE = true;

	private boolean defaultCss = DEFAULT_CSS_DEFAULT_VALUE;

	private static final String DEFAULT_CSS_ENABLED_KEY = "defaultCssEnabled";

	/**
	 * Enable flags default to false, so optional parameters stay out of the request until the user
	 * ticks them.
	 */
	private boolean defaultCssEnabled = false;

	/**
	 * These are the choices in the dialog's Accept combo box; the first one is the default.
	 */
	static final String[] ACCEPT_VALUES = {"application/json", "text/html", "media/*"};

	private static final String ACCEPT_KEY = "accept";

	private static final String ACCEPT_DEFAULT_VALUE = ACCEPT_VALUES[0];

	private String accept = ACCEPT_DEFAULT_VALUE;

	private static final String ACCEPT_ENABLED_KEY = "acceptEnabled";

	private boolean acceptEnabled = false;

	/**
	 * Only one mapper is offered, and its identifier is what resultFormat stores.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addInt(ID_KEY, this.id);

		settings.addBoolean(DEFAULT_CSS_KEY, this.defaultCss);

		settings.addBoolean(DEFAULT_CSS_ENABLED_KEY, this.defaultCssEnabled);

		settings.addString(ACCEPT_KEY, this.accept);

		settings.addBoolean(ACCEPT_ENABLED_KEY, this.acceptEnabled);

		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		// Each key falls back to a default when it is absent, so settings that lack a key still
		// load without an exception.
		this.id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);

		this.defaultCss = settings.getBoolean(DEFAULT_CSS_KEY, DEFAULT_CSS_DEFAULT_VALUE);

		this.defaultCssEnabled = settings.getBoolean(DEFAULT_CSS_ENABLED_KEY, false);

		this.accept = settings.getString(ACCEPT_KEY, ACCEPT_DEFAULT_VALUE);

		this.acceptEnabled = settings.getBoolean(ACCEPT_ENABLED_KEY, false);

		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked, and it must be non-null and non-empty.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	int id() {
		return this.id;
	}

	void id(int value) {
		this.id = value;
	}

	boolean defaultCss() {
		return this.defaultCss;
	}

	void defaultCss(boolean value) {
		this.defaultCss = value;
	}

	boolean defaultCssEnabled() {
		return this.defaultCssEnabled;
	}

	void defaultCssEnabled(boolean value) {
		this.defaultCssEnabled = value;
	}

	String accept() {
		return this.accept;
	}

	void accept(String value) {
		this.accept = value;
	}

	boolean acceptEnabled() {
		return this.acceptEnabled;
	}

	void acceptEnabled(boolean value) {
		this.acceptEnabled = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Matches the stored identifier against MAPPERS and returns the first hit; if none matches,
	 * orElseThrow raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
