/*
 * Holds the four node options with their defaults, writes them under fixed keys, and reads them
 * back with fallbacks for missing keys. It also maps the stored result-format identifier to one of
 * the available response mappers. The dialog and the model each own an instance and exchange
 * values through NodeSettings.
 */
package com.bratavan.nodes.spoonacular.operation.analyzerecipeinstructions;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This is the class for storing the node settings of the AnalyzeRecipeInstructions node.
 */
class AnalyzeRecipeInstructionsNodeSettings {

	/**
	 * These are the choices shown in the dialog's combo, and the first is the default.
	 */
	static final String[] CONTENT_TYPE_VALUES = {
		"application/x-www-form-urlencoded",
		"application/json",
		"multipart/form-data"
	};
	private static final String CONTENT_TYPE_KEY = "contentType";
	private static final String CONTENT_TYPE_DEFAULT_VALUE = CONTENT_TYPE_VALUES[0];
	private String contentType = CONTENT_TYPE_DEFAULT_VALUE;

	private static final String CONTENT_TYPE_ENABLED_KEY = "contentTypeEnabled";
	private boolean contentTypeEnabled = false;

	private static final String BODY_KEY = "body";
	/**
	 * The body defaults to null, so an unset body is saved as a null string.
	 */
	private static final String BODY_DEFAULT_VALUE = null;
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * There is only one mapper, so its identifier is the default result format and the dialog
	 * offers a single choice.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


	/**
	 * Saves current values of settings into the NodeSettingsWO.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(CONTENT_TYPE_KEY, this.contentType);
		settings.addBoolean(CONTENT_TYPE_ENABLED_KEY, this.contentTypeEnabled);
		settings.addString(BODY_KEY, this.body);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	/**
	 * Loads settings from NodeSettingsRO, if a settings is missing or invalid a
	 * default value is used.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.contentType = settings.getString(CONTENT_TYPE_KEY, CONTENT_TYPE_DEFAULT_VALUE);
		this.contentTypeEnabled = settings.getBoolean(CONTENT_TYPE_ENABLED_KEY, false);
		this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// A missing result format key falls back to the literal "raw_response".
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validates a settings object. Throws an exception if a setting is
	 * missing or invalid.
	 */
	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked; the other fields may be null or any string.
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String contentType() {
		return this.contentType;
	}
	void contentType(String value) {
		this.contentType = value;
	}
	boolean contentTypeEnabled() {
		return this.contentTypeEnabled;
	}
	void contentTypeEnabled(boolean value) {
		this.contentTypeEnabled = value;
	}
	String body() {
		return this.body;
	}
	void body(String value) {
		this.body = value;
	}
	String resultFormat() {
		return this.resultFormat;
	}
	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Searches MAPPERS in order by identifier and returns the first match. orElseThrow throws
	 * NoSuchElementException when nothing matches, for example when the stored value is null or
	 * unknown, since equals(null) is false.
	 */
	ResponseMapper getResponseMapper() {
		final var resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
