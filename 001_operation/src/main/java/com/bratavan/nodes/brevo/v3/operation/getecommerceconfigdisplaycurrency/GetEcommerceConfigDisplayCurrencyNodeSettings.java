/*
 * Holds the single result-format setting as a mapper identifier and saves it under one key.
 * getResponseMapper resolves the identifier back to a ResponseMapper from MAPPERS when asked.
 */
package com.bratavan.nodes.brevo.v3.operation.getecommerceconfigdisplaycurrency;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetEcommerceConfigDisplayCurrencyNodeSettings {

    /**
     * Only one mapper is offered, and its identifier is the default format.
     */
    static final ResponseMapper[] MAPPERS = {
    		new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // When the key is absent, "raw_response" is loaded instead of the default.
        // getResponseMapper then succeeds only if some mapper has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}
	    
    /**
     * Returns the first mapper whose identifier equals the stored format. Optional.orElseThrow
     * throws NoSuchElementException when no mapper matches.
     */
    ResponseMapper getResponseMapper() {
    	final String resultFormat = resultFormat();
    	return Arrays.stream(MAPPERS)
    			.filter(m -> m.identifier().equals(resultFormat))
    			.findFirst()
    			.orElseThrow();
    }
    
}
