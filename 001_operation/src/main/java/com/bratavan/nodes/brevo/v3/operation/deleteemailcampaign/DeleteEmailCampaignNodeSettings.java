/*
 * Holds the campaign id and the result-format identifier, persists them under fixed keys, and
 * resolves the identifier to one of the response mappers in MAPPERS. The dialog and the model each
 * keep an instance and exchange values only through saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteemailcampaign;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteEmailCampaignNodeSettings {
	
    private static final String CAMPAIGN_ID_KEY = "campaignId";
    static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;
	/**
	 * Null bounds leave the dialog spinner unbounded.
	 */
	static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;
	static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;
	private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;	
	
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default format is the identifier of the single mapper in MAPPERS.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addInt(CAMPAIGN_ID_KEY, campaignId);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);
		// A missing key yields the literal raw_response rather than RESULT_FORMAT_DEFAULT_VALUE,
		// and getResponseMapper then succeeds only if some mapper carries that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

		// Only the result format is checked, and any int is accepted as the campaign id.
		if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
	
	int campaignId() {
		return campaignId;
	}

	void campaignId(int value) {
		this.campaignId = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Returns the first mapper whose identifier equals the stored value, and with no match,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
