/*
 * Holds the node's four options, which are campaign id, JSON body text, whether the body is sent,
 * and the result format identifier, along with their keys, defaults and KNIME load and save. The
 * dialog and the model each keep their own instance. validateSettings checks only the format, and
 * getResponseMapper turns the stored identifier back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.brevo.v3.operation.requestsmsrecipientexport;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RequestSmsRecipientExportNodeSettings
{
    private static final String CAMPAIGN_ID_KEY = "campaignId";

	/**
	 * The null minimum and maximum are passed straight into the dialog's SpinnerNumberModel, which
	 * treats null as unbounded.
	 */
	static final Integer CAMPAIGN_ID_DEFAULT_VALUE = 0;

	static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;

	static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;

	private int campaignId = RequestSmsRecipientExportNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";

    /**
     * The default body is read once at class initialisation from a resource located next to this
     * class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
        RequestSmsRecipientExportNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = RequestSmsRecipientExportNodeSettings.BODY_DEFAULT_VALUE;

    private static final String BODY_ENABLED_KEY = "bodyEnabled";

    private boolean bodyEnabled = false;

    /**
     * A single mapper is offered; its identifier becomes the default result format and the
     * dialog's only combo entry.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RequestSmsRecipientExportNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings)
    {
        settings.addInt(RequestSmsRecipientExportNodeSettings.CAMPAIGN_ID_KEY, this.campaignId);
        settings.addString(RequestSmsRecipientExportNodeSettings.BODY_KEY, this.body);
        settings.addBoolean(RequestSmsRecipientExportNodeSettings.BODY_ENABLED_KEY, this.bodyEnabled);
        settings.addString(RequestSmsRecipientExportNodeSettings.RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Each key has a fallback, so settings that lack a key still load instead of throwing.
     */
    void loadSettingsFrom(final NodeSettingsRO settings)
    {
        this.campaignId = settings.getInt(RequestSmsRecipientExportNodeSettings.CAMPAIGN_ID_KEY,
			RequestSmsRecipientExportNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE);
        this.body = settings.getString(RequestSmsRecipientExportNodeSettings.BODY_KEY,
            RequestSmsRecipientExportNodeSettings.BODY_DEFAULT_VALUE);
        this.bodyEnabled = settings.getBoolean(RequestSmsRecipientExportNodeSettings.BODY_ENABLED_KEY, false);
        this.resultFormat = settings.getString(RequestSmsRecipientExportNodeSettings.RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is required; the campaign id and body are accepted as they are, and
     * the body is never parsed as JSON.
     */
    void validateSettings()
        throws InvalidSettingsException
    {
        if ((this.resultFormat == null) || (this.resultFormat.isEmpty())) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int campaignId()
    {
        return this.campaignId;
    }

    void campaignId(final int value)
    {
        this.campaignId = value;
    }

    String body()
    {
        return this.body;
    }

    void body(final String value)
    {
        this.body = value;
    }

    boolean bodyEnabled()
    {
        return this.bodyEnabled;
    }

    void bodyEnabled(final boolean value)
    {
        this.bodyEnabled = value;
    }

    String resultFormat()
    {
        return this.resultFormat;
    }

    void resultFormat(final String value)
    {
        this.resultFormat = value;
    }

    /**
     * Matches the identifier exactly, and the first match wins; if nothing matches, orElseThrow
     * raises NoSuchElementException, which configure and execute do not catch.
     */
    ResponseMapper getResponseMapper()
    {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(RequestSmsRecipientExportNodeSettings.MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst().orElseThrow();
    }

}
