/*
 * Holds the settings for looking up one email campaign: a campaign ID, a statistics choice with
 * its own on/off flag, and a result format that names one of the response mappers. Each value is
 * saved to and loaded from the node settings under a fixed key. loadSettingsFrom uses a fallback
 * value for any key that is missing. getResponseMapper turns the stored format string back into a
 * mapper object.
 */
package com.bratavan.nodes.brevo.v3.operation.getemailcampaign;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetEmailCampaignNodeSettings {

    private static final String CAMPAIGN_ID_KEY = "campaignId";

    static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;

    static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;

    static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;

    private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE;

    /**
     * Allowed statistics choices; the first entry, globalStats, becomes the default.
     */
    static final String[] STATISTICS_VALUES = {"globalStats", "linksStats", "statsByDomain", "statsByDevice", "statsByBrowser"};

    private static final String STATISTICS_KEY = "statistics";

    private static final String STATISTICS_DEFAULT_VALUE = STATISTICS_VALUES[0];

    private String statistics = STATISTICS_DEFAULT_VALUE;

    private static final String STATISTICS_ENABLED_KEY = "statisticsEnabled";

    private boolean statisticsEnabled = false;

    /**
     * Only one mapper is offered, built to return the response body, and its identifier becomes
     * the default result format.
     */
    static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(CAMPAIGN_ID_KEY, this.campaignId);
        settings.addString(STATISTICS_KEY, this.statistics);
        settings.addBoolean(STATISTICS_ENABLED_KEY, this.statisticsEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // Each getter takes a fallback, so settings saved without a key still load instead of
        // throwing.
        this.campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);
        this.statistics = settings.getString(STATISTICS_KEY, STATISTICS_DEFAULT_VALUE);
        this.statisticsEnabled = settings.getBoolean(STATISTICS_ENABLED_KEY, false);
        // A missing key gives the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE;
        // getResponseMapper later resolves whatever string ends up here.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; any campaign ID and any statistics string pass as stored.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.resultFormat == null || this.resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    int campaignId() {
        return this.campaignId;
    }

    void campaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    String statistics() {
        return this.statistics;
    }

    void statistics(String statistics) {
        this.statistics = statistics;
    }

    boolean statisticsEnabled() {
        return this.statisticsEnabled;
    }

    void statisticsEnabled(boolean statisticsEnabled) {
        this.statisticsEnabled = statisticsEnabled;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Scans MAPPERS in order for an identifier equal to the stored format; if none matches, for
     * example with an empty string, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
