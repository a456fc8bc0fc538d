/*
 * Holds the node's four options (locale, locale-enabled flag, JSON request body and result-format
 * identifier), with their defaults, KNIME persistence keys and the list of available response
 * mappers. The dialog and the model each keep their own instance and exchange values only through
 * saved settings. getResponseMapper turns the stored identifier back into one of the MAPPERS
 * entries.
 */
package com.bratavan.nodes.spoonacular.operation.classifygroceryproduct;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;
import com.bratavan.nodes.spoonacular.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the Classify Grocery Product node.
 *
 */
class ClassifyGroceryProductNodeSettings {
	
	/**
	 * Choices offered in the dialog combo; the first entry is the default.
	 */
	static final String[] LOCALE_VALUES = new String[] {
			"en_US", "en_GB"
	};
	private static final String LOCALE_KEY = "locale";
	private static final String LOCALE_DEFAULT_VALUE = LOCALE_VALUES[0];
	private String locale;
	
	private static final String LOCALE_ENABLED_KEY = "localeEnabled";
	private boolean localeEnabled;
	
	private static final String BODY_KEY = "body";
	/**
	 * The default body is read once, at class initialisation, from body_example.json located next
	 * to this class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString(
			"body_example.json",
			ClassifyGroceryProductNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body;
	
	/**
	 * Lookup takes the first identifier match, so identifiers here must be unique.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat;

	ClassifyGroceryProductNodeSettings() {
		locale = LOCALE_DEFAULT_VALUE;
		localeEnabled = false;
		body = BODY_DEFAULT_VALUE;
		resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	}
	
	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(LOCALE_KEY, locale);
		settings.addBoolean(LOCALE_ENABLED_KEY, localeEnabled);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	
	void loadSettingsFrom(NodeSettingsRO settings) {
		// Each missing key falls back, e.g. an absent "body" restores the example JSON.
		locale = settings.getString("locale", LOCALE_DEFAULT_VALUE);
		localeEnabled = settings.getBoolean("localeEnabled", false);
		body = settings.getString("body", BODY_DEFAULT_VALUE);
		// An absent key yields the identifier string "raw_response".
		resultFormat = settings.getString("resultFormat", "raw_response");
	}
	
	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked; locale and body are accepted as they are.
		if(resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	String locale() {
		return locale;
	}

	void locale(String value) {
		locale = value;
	}
	
	boolean localeEnabled() {
		return localeEnabled;
	}
	
	void localeEnabled(boolean value) {
		localeEnabled = value;
	}

	String body() {
		return body;
	}

	void body(String value) {
		body = value;
	}
	
	String resultFormat() {
		return resultFormat;
	}
	void resultFormat(String value) {
		resultFormat = value;
	}
	
	/**
	 * Resolves the stored identifier to a mapper; if none matches, orElseThrow throws
	 * NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
	
}
