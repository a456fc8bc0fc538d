/*
 * Holds the node's three options (campaign id, JSON body and result format) with defaults, and
 * moves them to and from the framework's settings under fixed keys. The dialog and the model each
 * keep their own instance. MAPPERS is the shared list of result formats, and getResponseMapper
 * turns the stored identifier back into one of its entries.
 */
package com.bratavan.nodes.brevo.v3.operation.sendsmsreport;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SendSmsReportNodeSettings {

	private static final String CAMPAIGN_ID_KEY = "campaignId";
	static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;
	/**
	 * Null bounds leave the dialog's spinner unbounded.
	 */
	static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;
	static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;
	private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	/**
	 * Read once, when the class loads, from a resource next to this class; it is the body used
	 * before settings are loaded and whenever the stored settings lack the key.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SendSmsReportNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * A single mapper, so the combo box offers one choice and the default result format is its
	 * identifier.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
		new SimpleResponseMapper.Builder()
			.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * These keys must match the ones read in loadSettingsFrom, or saved nodes would silently fall
	 * back to defaults.
	 */
	void saveSettingsTo(NodeSettingsWO settings) {

		settings.addInt(CAMPAIGN_ID_KEY, campaignId);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {

		// Each read supplies a fallback, so settings missing a key load with a default instead of
		// failing.
		campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {

		// Only the result format is checked; the id and body are accepted as they are.
		if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
	}


	int campaignId() { return campaignId; }
	void campaignId(int value) { campaignId = value; }
	String body() { return body; }
	void body(String value) { body = value; }
	String resultFormat() { return resultFormat; }
	void resultFormat(String value) { resultFormat = value; }
	/**
	 * Returns the first MAPPERS entry whose identifier equals the stored one; with no match,
	 * orElseThrow raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst().orElseThrow();
	}
}
