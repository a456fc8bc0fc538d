/*
 * Holds the node's two options, a campaign id and a result format identifier, and stores them
 * under fixed keys in the node settings. The dialog and the model each keep their own instance.
 * getResponseMapper turns the stored identifier back into one of the mappers in MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsappcampaign;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetWhatsAppCampaignNodeSettings {

    private static final String CAMPAIGN_ID_KEY = "campaignId";
    static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;
    /**
     * A null bound means the dialog's spinner enforces no limit on that side.
     */
    static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null; 
    static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null; 
    private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE; 

    /**
     * Only one mapper exists, so the default result format is its identifier and the dialog combo
     * shows one choice.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings)  {
        settings.addInt(CAMPAIGN_ID_KEY, campaignId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings)  {
        campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);
        // Missing keys fall back to defaults, so older or empty settings load without error.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException  {
        // This covers only the result format; the campaign id is not range-checked here.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int campaignId() {
        return campaignId;
    }

    void campaignId(int v) {
        campaignId = v;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // The lookup matches by identifier, and orElseThrow throws NoSuchElementException when no
        // mapper matches the stored value.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
