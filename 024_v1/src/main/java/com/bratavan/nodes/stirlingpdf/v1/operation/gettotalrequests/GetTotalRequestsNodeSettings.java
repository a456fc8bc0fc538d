/*
 * Holds the three options of a node that can target one endpoint: the endpoint text, a flag that
 * enables it, and the identifier of the response mapper that turns the reply into a table. The
 * values are written to and read from KNIME settings under fixed keys and checked by
 * validateSettings. getResponseMapper resolves the stored identifier against MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.gettotalrequests;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetTotalRequestsNodeSettings {

	private static final String ENDPOINT_KEY = "endpoint";
	private static final String ENDPOINT_DEFAULT_VALUE = null;
	private String endpoint = ENDPOINT_DEFAULT_VALUE;
	
	private static final String ENDPOINT_ENABLED_KEY = "endpointEnabled";
	private boolean endpointEnabled = false;

	/**
	 * Only one mapper is listed, so getResponseMapper can match just that mapper's identifier.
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
    	// Each key missing from the stored settings falls back to a default. The result format
    	// falls back to the literal given here, which getResponseMapper must then find among
    	// MAPPERS.
    	endpoint = settings.getString(ENDPOINT_KEY, ENDPOINT_DEFAULT_VALUE);
    	endpointEnabled = settings.getBoolean(ENDPOINT_ENABLED_KEY, false);
    	resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

    /**
     * Validates current settings
     * @throws InvalidSettingsException
     */
    void validateSettings() throws InvalidSettingsException {
    	// Only the result format is checked. A null or empty endpoint passes, whether or not it is
    	// enabled.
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
	 * Returns the first mapper whose identifier equals the stored format. With no match
	 * orElseThrow raises NoSuchElementException. A null format also matches nothing, because
	 * equals(null) is false.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}
}
