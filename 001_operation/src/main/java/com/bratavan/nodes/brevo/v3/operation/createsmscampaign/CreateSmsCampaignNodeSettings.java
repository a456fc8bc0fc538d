/*
 * Holds the node's two settings, the JSON request body and the result format identifier, together
 * with their defaults, storage keys and validation. The result format is resolved against the
 * MAPPERS array to get the ResponseMapper that builds the output table. The dialog and the model
 * each keep their own instance.
 */
package com.bratavan.nodes.brevo.v3.operation.createsmscampaign;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateSmsCampaignNodeSettings {

    private static final String BODY_KEY = "body";

    /**
     * Read once at class initialization from the body_example.json resource through
     * Utils.readToString; it is also the fallback when the stored body key is missing.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", CreateSmsCampaignNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {//
        new SimpleResponseMapper.Builder()//
            .withBody()//
            .build()//
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Static fields initialize in textual order, so MAPPERS must stay above this line; otherwise
     * it would still be null here.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; an empty or null body passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat() == null || resultFormat().isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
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
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored value. With no match,
        // orElseThrow throws NoSuchElementException, and a null result format also ends there
        // because equals(null) is false.
        return Arrays.stream(MAPPERS)//
            .filter(m -> m.identifier().equals(resultFormat))//
            .findFirst().orElseThrow();
    }
}
