/*
 * Holds the node's three settings (campaign id, JSON body and result format) and how each is
 * saved, loaded and checked. The dialog and the model each own an instance and sync it through
 * saveSettingsTo and loadSettingsFrom. getResponseMapper turns the stored identifier back into one
 * of the listed mappers.
 */
package com.bratavan.nodes.brevo.v3.operation.updatewhatsappcampaign;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateWhatsAppCampaignNodeSettings {

    private static final String CAMPAIGN_ID_KEY = "campaignId";
    static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;
    /**
     * Both bounds are null, so the dialog's spinner is unbounded in each direction.
     */
    static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;
    static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;
    private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    /**
     * Read once, when the class is loaded, from a resource next to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateWhatsAppCampaignNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * The list that defines the valid result formats; the dialog shows these entries, and
     * getResponseMapper searches them.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The first mapper's identifier is the default result format.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(CAMPAIGN_ID_KEY, campaignId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // Each getter supplies a fallback used when the key is missing.
        campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // When the key is missing, the fallback is the literal "raw_response" rather than the
        // default above, so getResponseMapper finds a mapper only if one has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; the id and the body are accepted as they are.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int campaignId() {
        return campaignId;
    }

    void campaignId(int value) {
        campaignId = value;
    }

    String body() {
        return body;
    }

    void body(String value) {
        body = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * A linear search that returns the first mapper whose identifier equals the setting;
     * orElseThrow raises NoSuchElementException when none does.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
