/*
 * Holds the node's two options, the campaign id and the result format identifier. It persists them
 * under fixed keys and resolves the identifier to a response mapper. The dialog and the model each
 * keep their own instance.
 */
package com.bratavan.nodes.brevo.v3.operation.getsharedtemplateurl;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetSharedTemplateUrlNodeSettings {

    private static final String CAMPAIGN_ID_KEY = "campaignId";

    static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the dialog's spinner unbounded in both directions.
     */
    static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;
    static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;

    private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;

    /**
     * Only one mapper is offered, a simple one built with the response body; its identifier
     * becomes the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new SimpleResponseMapper.Builder().withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {

        settings.addInt(CAMPAIGN_ID_KEY, campaignId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {

        campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);
        // Missing keys fall back to defaults: campaign id 0, and for the result format the literal
        // identifier given here.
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

    void campaignId(int value) {
        campaignId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Resolves the stored identifier by exact match against MAPPERS; an identifier that
        // matches none makes orElseThrow raise NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
