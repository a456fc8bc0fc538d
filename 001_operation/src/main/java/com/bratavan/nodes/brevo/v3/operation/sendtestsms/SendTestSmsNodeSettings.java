/*
 * Holds the three node settings (campaign id, JSON request body and result-format identifier) with
 * their keys, defaults and the list of available response mappers, and moves them to and from
 * KNIME settings objects. The dialog and the model each keep their own instance and are linked
 * only through saved settings. getResponseMapper turns the stored identifier back into a mapper
 * object.
 */
package com.bratavan.nodes.brevo.v3.operation.sendtestsms;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

@SuppressWarnings("java:S1192")
class SendTestSmsNodeSettings {
    private static final String CAMPAIGN_ID_KEY = "campaignId";
    static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0; 
    /**
     * The null minimum and maximum leave the dialog's spinner without bounds.
     */
    static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null; 
    static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null; 
    private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;
    private static final String BODY_KEY = "body";
    /**
     * The default body is read once, at class initialization, from a resource beside this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SendTestSmsNodeSettings.class);
    @SuppressWarnings("unused")
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    /**
     * MAPPERS holds a single mapper, and its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(CAMPAIGN_ID_KEY, campaignId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read falls back when its key is missing; the result format falls back to the fixed
     * identifier "raw_response".
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; the id and body are accepted as they are, including an id
     * of zero or an empty body.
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
     * Searches MAPPERS in order for a matching identifier; the first match wins, and no match
     * makes orElseThrow throw NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
