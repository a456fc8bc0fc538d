/*
 * Holds the campaign id and result format for this node and saves and loads them under fixed keys.
 * It also resolves the format string to one of the available response mappers. Only one mapper is
 * defined, built to return the body, and its identifier is the default format.
 */
package com.bratavan.nodes.brevo.v3.operation.getabtestcampaignresult;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetAbTestCampaignResultNodeSettings {

	private static final String CAMPAIGN_ID_KEY = "campaignId";

	static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;

	/**
	 * Null minimum and maximum leave the dialog spinner unbounded, and the id is not range-checked
	 * here.
	 */
	static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;

	static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;

	private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;

	static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addInt(CAMPAIGN_ID_KEY, campaignId);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);
		// Missing keys fall back to 0 for the id and to "raw_response" for the format.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	int campaignId() {
		return campaignId;
	}

	void campaignId(final int value) {
		campaignId = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final var resultFormat = resultFormat();
		// Returns the first mapper whose identifier equals the stored format, and throws
		// NoSuchElementException when none matches.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
