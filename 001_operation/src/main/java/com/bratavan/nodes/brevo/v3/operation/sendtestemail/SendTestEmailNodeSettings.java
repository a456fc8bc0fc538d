/*
 * Holds the node's three settings (campaign id, JSON request body and result-format identifier)
 * together with their storage keys and defaults, and writes and reads them through KNIME settings
 * objects. The dialog and the model each keep their own instance and exchange values only through
 * saved settings. The default body is read from the body_example.json resource when the class
 * loads. getResponseMapper resolves the stored result-format string to one of the shared MAPPERS
 * instances.
 */
package com.bratavan.nodes.brevo.v3.operation.sendtestemail;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SendTestEmailNodeSettings {

    private static final String CAMPAIGN_ID_KEY = "campaignId";

    /**
     * Also used as the spinner's initial value and as the load fallback when the campaignId key is
     * absent.
     */
    static final Integer CAMPAIGN_ID_DEFAULT_VALUE = Integer.valueOf(0);

    static final Integer CAMPAIGN_ID_MINIMUM_VALUE = null;

    static final Integer CAMPAIGN_ID_MAXIMUM_VALUE = null;

    private int campaignId = CAMPAIGN_ID_DEFAULT_VALUE.intValue();

    private static final String BODY_KEY = "body";

    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SendTestEmailNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * The only mapper choices; the dialog's combo box lists these same instances, and
     * getResponseMapper matches against them by identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

        new SimpleResponseMapper.Builder().build()

    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default is the first mapper's identifier, so a fresh instance always resolves to a
     * mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE =  MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addInt(CAMPAIGN_ID_KEY, campaignId);

        settings.addString(BODY_KEY, body);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);

    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        campaignId = settings.getInt(CAMPAIGN_ID_KEY, CAMPAIGN_ID_DEFAULT_VALUE);

        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

        // A missing key falls back to the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE;
        // getResponseMapper then succeeds only if some mapper in MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");

    }

    /**
     * Only the result format is checked here; any campaign id and any body text, including empty,
     * pass.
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

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored string exactly; with no
        // match, orElseThrow raises NoSuchElementException, which reaches the dialog's load,
        // configure and execute.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
