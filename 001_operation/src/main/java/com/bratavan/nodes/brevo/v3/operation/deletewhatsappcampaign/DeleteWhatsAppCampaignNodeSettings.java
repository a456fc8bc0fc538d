/*
 * Holds the node's two settings, an integer campaign id and a result format identifier, and saves
 * and loads them under fixed keys. The identifier is resolved to one of the mappers in MAPPERS
 * only when a mapper is needed.
 */
package com.bratavan.nodes.brevo.v3.operation.deletewhatsappcampaign;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Contains the settings for the "DeleteWhatsAppCampaign" Node.
 * Delete a WhatsApp campaign Id
 *
 */
class DeleteWhatsAppCampaignNodeSettings {


    private static final String CAMPAIGN_ID_KEY="campaignId";

    static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;

    static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;

    /**
     * Both bounds are null, so no range applies to the id, and validateSettings does not check it
     * either; 0 is the default.
     */
    static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;

    private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;

    /**
     * Holds a single simple mapper. Its identifier becomes the default format, and the dialog
     * lists exactly these entries.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new SimpleResponseMapper.Builder().build()};


    private static final String RESULT_FORMAT_KEY="resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE=MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(CAMPAIGN_ID_KEY, campaignId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Absent keys fall back to 0 for the id and to the literal raw_response for the format.
        campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

        // Only the format is checked, so a null or empty format is rejected while any campaign id
        // passes.
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int campaignId() {
        return campaignId;
    }

    void campaignId(final int value) {
        this.campaignId = value;
    }

    String resultFormat(){
        return resultFormat;
    }

    void resultFormat(final String value){
        this.resultFormat = value;
    }

    /**
     * @return the relevant ResponseMapper chosen by the user
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored format, and orElseThrow
        // raises NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
