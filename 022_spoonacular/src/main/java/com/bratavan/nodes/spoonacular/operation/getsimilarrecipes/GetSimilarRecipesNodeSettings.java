/*
 * Holds the node's parameters, their settings keys, defaults and allowed ranges, and saves them to
 * or loads them from KNIME NodeSettings. Each optional parameter has a separate enable flag that
 * decides whether it is sent. MAPPERS lists the available result formats; only the chosen
 * identifier is stored, and getResponseMapper looks the mapper up by it. Both the dialog and the
 * model keep their own instance.
 */
package com.bratavan.nodes.spoonacular.operation.getsimilarrecipes;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetSimilarRecipesNodeSettings {
	
	private static final String ID_KEY = "id";
	static final Integer ID_DEFAULT_VALUE = 0;
	/**
	 * A null minimum or maximum makes the dialog's spinner unbounded.
	 */
	static final Integer ID_MINIMUM_VALUE = null;
	static final Integer ID_MAXIMUM_VALUE = null;
	private int id = ID_DEFAULT_VALUE;

	private static final String NUMBER_KEY = "number";
	static final Integer NUMBER_DEFAULT_VALUE = 10;
	/**
	 * The range 1 to 100 is applied only by the dialog spinner; loadSettingsFrom does not clamp a
	 * stored value.
	 */
	static final Integer NUMBER_MINIMUM_VALUE = 1;
	static final Integer NUMBER_MAXIMUM_VALUE = 100;
	private int number = NUMBER_DEFAULT_VALUE;
	private static final String NUMBER_ENABLED_KEY = "numberEnabled";
	/**
	 * Off by default, so unless the user enables it the number parameter is left out of the
	 * request.
	 */
	private boolean numberEnabled = false;

	private static final String LIMIT_LICENSE_KEY = "limitLicense";
	private static final boolean LIMIT_LICENSE_DEFAULT_VALUE = true;
	private boolean limitLicense = LIMIT_LICENSE_DEFAULT_VALUE;
	private static final String LIMIT_LICENSE_ENABLED_KEY = "limitLicenseEnabled";
	private boolean limitLicenseEnabled = false;

	/**
	 * A single mapper that maps the response body; its identifier is the default result format.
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
		
		settings.addInt(NUMBER_KEY, this.number);
		settings.addBoolean(NUMBER_ENABLED_KEY, this.numberEnabled);
		
		settings.addBoolean(LIMIT_LICENSE_KEY, this.limitLicense);
		settings.addBoolean(LIMIT_LICENSE_ENABLED_KEY, this.limitLicenseEnabled);
		
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Each read falls back to a default when the key is missing, so settings saved without a
		// key still load.
		this.id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
		
		this.number = settings.getInt(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
		this.numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);
		
		this.limitLicense = settings.getBoolean(LIMIT_LICENSE_KEY, LIMIT_LICENSE_DEFAULT_VALUE);
		this.limitLicenseEnabled = settings.getBoolean(LIMIT_LICENSE_ENABLED_KEY, false);
		
		// A missing key yields the literal identifier "raw_response".
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	
	/**
	 * Checks only that a result format is set; id and number are not checked here.
	 */
	void validateSettings() throws InvalidSettingsException {
		
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
	}
	
	int id() {
		return id;
	}
	
	void id(int value) {
		id = value;
	}
	
	int number() {
		return number;
	}
	
	void number(int value) {
		number = value;
	}
	
	boolean numberEnabled() {
		return numberEnabled;
	}
	
	void numberEnabled(boolean value) {
		numberEnabled = value;
	}
	
	boolean limitLicense() {
		return limitLicense;
	}
	
	void limitLicense(boolean value) {
		limitLicense = value;
	}
	
	boolean limitLicenseEnabled() {
		return limitLicenseEnabled;
	}
	
	void limitLicenseEnabled(boolean value) {
		limitLicenseEnabled = value;
	}
	
	String resultFormat() {
		return resultFormat;
	}
	
	void resultFormat(String value) {
		resultFormat = value;
	}
	
	ResponseMapper getResponseMapper() {
		String value = resultFormat();
		// Returns the first mapper whose identifier equals the stored value; if none matches, the
		// no-argument orElseThrow throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(value)).findFirst().orElseThrow();
	}
	
}
