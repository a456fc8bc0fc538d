/*
 * Holds the node's three settings, namely the body text, whether the body is sent, and the result
 * format identifier. It moves them to and from NodeSettings under fixed keys. The result format is
 * turned into a ResponseMapper by matching identifiers against MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.createdomain;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateDomainNodeSettings {
    private static final String BODY_KEY = "body";
    /**
     * The default body text comes from the body_example.json resource through Utils.readToString,
     * read once when the class is loaded.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateDomainNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    private static final String BODY_ENABLED_KEY = "bodyEnabled";
    private boolean bodyEnabled = false;

    /**
     * Only one mapper is offered, and its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = {
    		new SimpleResponseMapper.Builder()
    			.withBody()
    			.build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    CreateDomainNodeSettings() {
    }

    // save settings to settings object
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addBoolean(BODY_ENABLED_KEY, bodyEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    // load or set defaults of settings
    void loadSettingsFrom(final NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        bodyEnabled = settings.getBoolean(BODY_ENABLED_KEY, false);
        // Missing keys fall back to defaults; for the result format the fallback is the literal
        // "raw_response".
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    // check if settings are reasonable
    void validateSettings()
            throws InvalidSettingsException {
        // Only the result format is checked; an empty or disabled body passes.
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String body() {
        return body;
    }

    void body(String value) {
        body = value;
    }

    boolean bodyEnabled() {
        return bodyEnabled;
    }

    void bodyEnabled(boolean value) {
        bodyEnabled = value;
    }

    String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Returns the first MAPPERS entry whose identifier equals the stored value. With no match,
	 * orElseThrow raises NoSuchElementException, which configure and execute do not catch.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
