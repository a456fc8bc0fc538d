/*
 * Holds the node's four options (content type, its enable flag, body and result format) with their
 * defaults, and writes and reads them under fixed keys in KNIME settings. The dialog and the model
 * each keep their own instance and share values only through saved settings. The result format is
 * stored as a mapper identifier, and getResponseMapper resolves it to one of the MAPPERS entries.
 */
package com.bratavan.nodes.spoonacular.operation.detectfoodintext;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 *
 * Detect food in Text node model/ dialog settings
 *
 */
class DetectFoodInTextNodeSettings {

	/**
	 * Index 0 is the default, and the dialog lists the choices in this order.
	 */
	static final String[] CONTENT_TYPE_VALUES = new String[] { 
			"application/x-www-form-urlencoded", 
			"application/json", 
			"multipart/form-data" 
	};
    private static final String CONTENT_TYPE_KEY = "contentType";
    private static final String CONTENT_TYPE_DEFAULT_VALUE = CONTENT_TYPE_VALUES[0];
    private String contentType = CONTENT_TYPE_DEFAULT_VALUE;
    
    private static final String CONTENT_TYPE_ENABLED_KEY = "contentTypeEnabled";
    /**
     * Defaults to off, so no Content-Type header is sent unless the user enables it.
     */
    private boolean contentTypeEnabled = false;
    
    private static final String BODY_KEY = "body";
    /**
     * The body defaults to null, so body() can return null before anything is loaded.
     */
    private static final String BODY_DEFAULT_VALUE = null;
    private String body = BODY_DEFAULT_VALUE;
    
    /**
     * With one entry, the dropdown and the default both refer to this single mapper.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static fields initialize in textual order, so MAPPERS must stay declared above this line or
     * this access would throw.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Save current values to settings object
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(CONTENT_TYPE_KEY, contentType);
        settings.addBoolean(CONTENT_TYPE_ENABLED_KEY, contentTypeEnabled);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Load values from settings object
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back to defaults, so partial settings load without an exception.
        contentType = settings.getString(CONTENT_TYPE_KEY, CONTENT_TYPE_DEFAULT_VALUE);
        contentTypeEnabled = settings.getBoolean(CONTENT_TYPE_ENABLED_KEY, false);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing key yields the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE;
        // getResponseMapper resolves it only if some mapper has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validate current values
     */
    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; content type and body may be null or empty.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // ---------------------------------------------------------

    String contentType() {
		return contentType;
	}

	void contentType(String value) {
		this.contentType = value;
	}

	boolean contentTypeEnabled() {
		return contentTypeEnabled;
	}

	void contentTypeEnabled(boolean value) {
		this.contentTypeEnabled = value;
	}

	String body() {
        return body;
    }

    void body(String value) {
        this.body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }
    
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // This is a linear search by identifier; orElseThrow throws NoSuchElementException when
        // nothing matches. The local variable shadows the field but holds the same value.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
