/*
 * Stores the unique page loads node's options: an optional endpoint text, a flag that turns it on,
 * and the identifier of the response mapper. The dialog and the model each keep one instance. They
 * move values in and out through saveSettingsTo and loadSettingsFrom under fixed keys, check them
 * with validateSettings, and look the mapper up with getResponseMapper.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getuniquepageloads;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetUniquePageLoadsNodeSettings {

	private static final String ENDPOINT_KEY = "endpoint";
	private static final String ENDPOINT_DEFAULT_VALUE = null;
	private String endpoint = ENDPOINT_DEFAULT_VALUE;
	
	private static final String ENDPOINT_ENABLED_KEY = "endpointEnabled";
	private boolean endpointEnabled = false;

	/**
	 * A single mapper, which also supplies the default result format through its identifier.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	
	 /**
     * Saves current settings
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
    	settings.addString(ENDPOINT_KEY, endpoint);
    	settings.addBoolean(ENDPOINT_ENABLED_KEY, endpointEnabled);
    	settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

    /**
     * Loads saved settings
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
       	// Missing keys fall back to defaults. The result format's fallback is the literal here,
       	// and it only resolves if some entry in MAPPERS has that identifier.
       	endpoint = settings.getString(ENDPOINT_KEY, ENDPOINT_DEFAULT_VALUE);
    	endpointEnabled = settings.getBoolean(ENDPOINT_ENABLED_KEY, false);
    	resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

    /**
     * Validates current settings
     * @throws InvalidSettingsException
     */
    void validateSettings() throws InvalidSettingsException {
    	// Only the result format is required. The endpoint may be null or empty even when enabled.
    	if (resultFormat == null || resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
    }

    

	String endpoint() {
		return endpoint;
	}

	void endpoint(final String value) {
		endpoint = value;
	}
    boolean endpointEnabled() {
		return endpointEnabled;
	}

	void endpointEnabled(final boolean value) {
		endpointEnabled = value;
	}
    
	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}
	
	/**
	 * Scans MAPPERS for the first identifier equal to the stored format. A null or unknown format
	 * finds nothing, so orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}
}
