/*
 * Holds the node's two options, the campaign id and the result-format identifier, and stores them
 * under fixed keys. MAPPERS is the one list that both the dialog and getResponseMapper use. A
 * format is therefore stored as an identifier string and resolved back to its mapper when it is
 * needed.
 */
package com.bratavan.nodes.brevo.v3.operation.sendsmscampaignnow;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SendSmsCampaignNowNodeSettings {

    private static final String CAMPAIGN_ID_KEY = "campaignId";
    /**
     * The dialog spinner uses this default and the two null bounds, so any int value can be
     * entered.
     */
    static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;
    static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;
    static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;

    private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;

    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is the identifier of the only mapper in the array.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(CAMPAIGN_ID_KEY, campaignId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing key yields 0 instead of an error.
        campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);
        // settings without a stored result format fall back to the raw response
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; a campaign id of 0 or below passes validation.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /* Getter & Setter */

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
        final var value = resultFormat();
        // Returns the first mapper whose identifier equals the stored string; orElseThrow raises
        // NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(value)).findFirst().orElseThrow();
    }
}
