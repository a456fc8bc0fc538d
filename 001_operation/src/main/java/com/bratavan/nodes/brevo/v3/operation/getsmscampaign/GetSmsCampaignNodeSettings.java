/*
 * Holds the node's two settings: an int campaign id and the identifier of a response mapper. They
 * are persisted under the keys "campaignId" and "resultFormat". Loading falls back to defaults
 * when a key is missing, and validation only requires a non-empty format. getResponseMapper
 * resolves the stored identifier to one of the MAPPERS entries for use by the model and the
 * dialog.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmscampaign;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the
 * "Get SMS Campaign" node.
 * Querying details of an SMS campaign
 */
class GetSmsCampaignNodeSettings {

    private static final String CAMPAIGN_ID_KEY = "campaignId";

    static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;

    /**
     * The bounds are null so that the dialog spinner has no minimum or maximum.
     */
    static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;

    static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;

    private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;

    /**
     * Only one mapper is offered, and it includes the response body. Its identifier is the default
     * result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(CAMPAIGN_ID_KEY, campaignId);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * A missing campaign id falls back to 0, and a missing result format falls back to the literal
     * "raw_response".
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);

        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The campaign id is not checked, so any int, including 0 or a negative value, passes
     * validation.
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

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order for an equal identifier. If none matches, orElseThrow throws
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
