/*
 * Holds the node's four options (content type, whether to send it, body text and result format)
 * and saves or loads them under fixed keys. Keys that are missing on load fall back to defaults.
 * The result format is stored as an identifier that getResponseMapper resolves against MAPPERS,
 * the same list the dialog offers.
 */
package com.bratavan.nodes.spoonacular.operation.classifycuisine;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ClassifyCuisineNodeSettings {

	/**
	 * These are the dialog's choices, and index 0 is also the default.
	 */
	static final String[] CONTENT_TYPE_VALUES = {"application/x-www-form-urlencoded","application/json","multipart/form-data"};
	private static final String CONTENT_TYPE_KEY = "contentType";
	private static final String CONTENT_TYPE_DEFAULT_VALUE = CONTENT_TYPE_VALUES[0];
	private String contentType = CONTENT_TYPE_DEFAULT_VALUE;
	private static final String CONTENT_TYPE_ENABLED_KEY = "contentTypeEnabled";
	/**
	 * Off by default, so no Content-Type header is sent unless it is enabled.
	 */
	private boolean contentTypeEnabled = false;
	private static final String BODY_KEY = "body";
	private static final String BODY_DEFAULT_VALUE = null;
	private String body = BODY_DEFAULT_VALUE;
	
	
	/**
	 * Only one mapper is listed, so its identifier is also the default result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder()
			.withBody()
			.build()
			
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";

	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {

		settings.addString(CONTENT_TYPE_KEY, contentType);
		settings.addBoolean(CONTENT_TYPE_ENABLED_KEY, contentTypeEnabled);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		
		this.contentType = settings.getString(CONTENT_TYPE_KEY, CONTENT_TYPE_DEFAULT_VALUE);
		this.contentTypeEnabled = settings.getBoolean(CONTENT_TYPE_ENABLED_KEY, false);
		this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// When the key is absent the fixed identifier raw_response is used, and it is resolved
		// against MAPPERS only later, in getResponseMapper.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {

		// Only the result format is required; content type and body may be null or empty.
		if (resultFormat == null || resultFormat.isEmpty()) {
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
	 * Returns the first mapper whose identifier equals the stored format. With no match,
	 * orElseThrow raises NoSuchElementException, and a null format also ends there because
	 * equals(null) is false.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();

		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	
}
