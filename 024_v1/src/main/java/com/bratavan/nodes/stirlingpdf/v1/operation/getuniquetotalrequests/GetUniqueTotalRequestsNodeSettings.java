/*
 * Holds the node's three settings and moves them in and out of the framework's settings store,
 * using defaults for missing keys. The dialog fills the setters and the model reads the getters.
 * `getResponseMapper` turns the stored format identifier back into one of the mappers in the
 * static list. Validation checks only the result format.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getuniquetotalrequests;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetUniqueTotalRequestsNodeSettings {

    private static final String ENDPOINT_KEY = "endpoint";
    /**
     * The endpoint starts as null and is written as a null string until the user enters a value.
     */
    private static final String ENDPOINT_DEFAULT_VALUE = null;
    private String endpoint = ENDPOINT_DEFAULT_VALUE;

    private static final String ENDPOINT_ENABLED_KEY = "endpointEnabled";
    private boolean endpointEnabled = false;

    /**
     * The list has exactly one mapper, built to map the response body; the dialog combo shows this
     * list and the default format is its identifier.
     */
    final static ResponseMapper[] MAPPERS = new ResponseMapper[] { //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build(), //
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ENDPOINT_KEY, endpoint);
        settings.addBoolean(ENDPOINT_ENABLED_KEY, endpointEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        endpoint = settings.getString(ENDPOINT_KEY, ENDPOINT_DEFAULT_VALUE);
        endpointEnabled = settings.getBoolean(ENDPOINT_ENABLED_KEY, false);
        // A missing key falls back to the literal "raw_response", not to
        // `RESULT_FORMAT_DEFAULT_VALUE`, and `getResponseMapper` only finds it if some mapper
        // carries that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * A null or empty format is rejected; the endpoint is not checked, even when its flag is set.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String endpoint() {
        return endpoint;
    }

    void endpoint(String value) {
        endpoint = value;
    }

    boolean endpointEnabled() {
        return endpointEnabled;
    }

    void endpointEnabled(boolean value) {
        endpointEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        // Returns the first mapper whose identifier is equal to the stored one; if none matches,
        // `orElseThrow` throws `NoSuchElementException`.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
