/*
 * Holds the request body text and the result-format identifier with their defaults, saves and
 * loads them under fixed keys, and resolves the identifier to one of the MAPPERS. The default body
 * is read from the classpath resource body_example.json, relative to this class, once when the
 * class loads.
 */
package com.bratavan.nodes.brevo.v3.operation.createcouponcollection;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateCouponCollectionNodeSettings {
	
	private static final String BODY_KEY = "body";
	/**
	 * Read when the class is initialised and shared by every instance as both the initial value
	 * and the fallback used on load.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateCouponCollectionNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	 // Response options
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default identifier is the first mapper's, which with the single-entry array is the only
     * one.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// A missing key falls back to the example body, so a node with no stored body still sends
		// the example.
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// A missing result format key yields "raw_response", which getResponseMapper must then
		// find among the MAPPERS identifiers.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	
	void validateSettings() throws InvalidSettingsException {
	    // Only the result format is checked; an empty body passes validation.
	    if (resultFormat == null || resultFormat.isEmpty()) {
	        throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
	    }
	}
	
	String body() {
		return body;
	}
	
	void body(final String value) {
		body = value;
	}
	
    String resultFormat() {
        return resultFormat;
    }
   
    void resultFormat(final String value) {
        resultFormat = value;
    }
   
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Takes the first mapper whose identifier equals the stored string; with no match,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
