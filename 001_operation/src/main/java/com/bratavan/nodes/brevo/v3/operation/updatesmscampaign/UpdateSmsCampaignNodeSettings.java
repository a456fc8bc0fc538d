/*
 * Holds the node's three settings (campaign id, JSON body and result format) with their keys and
 * defaults, and reads and writes them through KNIME settings. The dialog and the model each keep
 * their own instance. getResponseMapper turns the stored result format identifier back into one of
 * the mappers in MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.updatesmscampaign;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateSmsCampaignNodeSettings {
    // campaignId

    private static final String CAMPAIGN_ID_KEY = "campaignId";
    static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds make the dialog's spinner unbounded.
     */
    static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;
    static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;
    private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;

    // body

    private static final String BODY_KEY = "body";
    /**
     * The default body is read from a resource next to this class when the class loads.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            UpdateSmsCampaignNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    // Result Mapper

    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder().build(),
    };

    // Result format

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier of the first entry in MAPPERS.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    // Methods

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(CAMPAIGN_ID_KEY, this.campaignId);
        settings.addString(BODY_KEY, this.body);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);
        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing result format falls back to the literal "raw_response", not the default
        // constant. getResponseMapper resolves it only if some mapper has that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only checks for a non-empty value. It does not check whether the value matches a mapper.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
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

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier matches. orElseThrow raises
        // NoSuchElementException when none match.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
