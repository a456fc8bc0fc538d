/*
 * Holds the node's three settings (campaign id, JSON body and result-format identifier) and moves
 * them to and from KNIME settings storage under fixed keys. The body default is read from a
 * bundled example resource when the class loads. The result format is stored as an identifier,
 * which getResponseMapper resolves against the MAPPERS array. Only the result format is validated.
 */
package com.bratavan.nodes.brevo.v3.operation.sendreport;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SendReportNodeSettings {
    
    private static final String CAMPAIGN_ID_KEY = "campaignId";
    static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;
    /**
     * The null bounds are passed to SpinnerNumberModel, which treats null as no limit.
     */
    static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;
    static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;
    private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;
    private static final String BODY_KEY = "body";
    /**
     * Read once, at class load, from a resource located beside this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SendReportNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    /**
     * The single available mapper; its identifier is the default format and the only value that
     * getResponseMapper can resolve.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(CAMPAIGN_ID_KEY, campaignId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // Each getter is given a default, so a missing key leaves its fallback value and empty
        // settings load without error.
        campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // A null or empty format is rejected; an identifier that is absent from MAPPERS passes
        // this check and fails only in getResponseMapper.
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
        this.resultFormat = value;
    }

	ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
		// Linear search by identifier; orElseThrow raises NoSuchElementException when no mapper
		// matches.
		return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
