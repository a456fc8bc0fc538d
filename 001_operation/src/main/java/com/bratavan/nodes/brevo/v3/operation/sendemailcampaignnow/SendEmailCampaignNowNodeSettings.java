/*
 * Holds the node's two settings, the campaign id and the result-format identifier, and reads and
 * writes them under fixed keys. The result format is stored as a string and resolved back to a
 * ResponseMapper by matching it against the identifiers in MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.sendemailcampaignnow;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SendEmailCampaignNowNodeSettings {

    private static final String CAMPAIGN_ID_KEY = "campaignId";
    static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;
    /**
     * The null bounds leave the dialog's spinner unbounded in both directions.
     */
    static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;
    static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;
    private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;
    
    /**
     * Only one mapper is offered, and its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(CAMPAIGN_ID_KEY, this.campaignId);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        this.campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);
        // Missing keys fall back: the campaign id to 0 and the result format to "raw_response".
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; any campaign id passes.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int campaignId() {
        return this.campaignId;
    }

    void campaignId(int value) {
        this.campaignId = value;
    }
    
    String resultFormat() {
        return this.resultFormat;
    }
    
    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = this.resultFormat();
        // Returns the first mapper whose identifier equals the stored string; if none matches,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
