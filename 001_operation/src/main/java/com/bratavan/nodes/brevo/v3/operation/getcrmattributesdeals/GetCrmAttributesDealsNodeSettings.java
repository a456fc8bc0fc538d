/*
 * Holds the node's single setting, the identifier of the response mapper, and stores and restores
 * it under one settings key. getResponseMapper turns that identifier into one of the MAPPERS
 * instances by matching identifiers, so any stored value must equal some mapper's identifier.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmattributesdeals;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetCrmAttributesDealsNodeSettings {
    
    /**
     * Only one mapper is offered, a simple mapper that emits the response body.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
                .withBody()
                .build()
        };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default is the identifier of the first and only mapper, so a new node resolves to a
     * mapper without any loading.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE =
        MAPPERS[0].identifier();
    
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // If the key is absent the fallback string is used instead; getResponseMapper then
        // succeeds only if a mapper has exactly that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Rejects only null or empty values; an unknown identifier passes here and fails later in
        // getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

	String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
    	String resultFormat = resultFormat();
    	// Returns the first mapper with a matching identifier; orElseThrow raises
    	// NoSuchElementException when none matches.
    	return Arrays.asList(MAPPERS).stream().filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
    
}
