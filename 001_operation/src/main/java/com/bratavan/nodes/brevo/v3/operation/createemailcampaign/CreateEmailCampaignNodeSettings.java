/*
 * Holds the node's two settings: the JSON request body and the identifier of the response mapper.
 * They are stored under the keys "body" and "resultFormat". The body defaults to the text of the
 * bundled resource body_example.json. The result format defaults to the identifier of the first
 * MAPPERS entry. getResponseMapper turns the stored identifier back into a MAPPERS entry.
 */
package com.bratavan.nodes.brevo.v3.operation.createemailcampaign;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Create a new email campaign in your Brevo account.
 */
class CreateEmailCampaignNodeSettings {
	private static final String BODY_KEY = "body";
	/**
	 * Read once when the class is loaded, using Utils with this class as the anchor for the
	 * resource path.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			CreateEmailCampaignNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * A single mapper, built with its body option. Its identifier is the default result format.
	 */
	static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// getString with a default does not throw when a key is absent, so settings saved without
		// these keys still load.
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked. The body may be empty or any text.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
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
		resultFormat = value;
	}
	
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Returns the first MAPPERS entry whose identifier equals the stored value. If none
		// matches, get() throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().get();
	}
}
