/*
 * Holds the three node options (campaign id, JSON request body and result-format identifier) and
 * moves them to and from KNIME settings under the keys "campaignId", "body" and "resultFormat".
 * Keys missing on load fall back to defaults. The result format is stored as a string and resolved
 * to an entry of MAPPERS when it is needed.
 */
package com.bratavan.nodes.brevo.v3.operation.updatecampaignstatus;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateCampaignStatusNodeSettings {

	private static final String CAMPAIGN_ID_KEY = "campaignId";
	static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;
	static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;
	static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;
	private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	/**
	 * The default body is read, when the class loads, from the body_example.json resource next to
	 * this class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateCampaignStatusNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * Only one mapper is offered, built with the simple builder's defaults; its identifier is the
	 * default result format.
	 */
	static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder()
		.build()};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addInt("campaignId", campaignId);
		settings.addString("body", body);
		settings.addString("resultFormat", resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Missing keys fall back: the id to 0, the body to the example JSON, and the result format
		// to "raw_response".
		campaignId = settings.getInt("campaignId", CAMPAIGN_ID_DEFAULT_VALUE);
		body = settings.getString("body", BODY_DEFAULT_VALUE);
		resultFormat = settings.getString("resultFormat", "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked; any campaign id and any body text, even an empty one,
		// pass.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	int campaignId() {
		return this.campaignId;
	}

	void campaignId(final int value) {
		this.campaignId = value;
	}

	String body() {
		return this.body;
	}

	void body(final String value) {
		this.body = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * Searches MAPPERS for the first mapper whose identifier equals the stored one; if none
	 * matches, orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final var resultFormat = resultFormat();
		return Arrays.stream(MAPPERS) //
				.filter((m) -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}
}
