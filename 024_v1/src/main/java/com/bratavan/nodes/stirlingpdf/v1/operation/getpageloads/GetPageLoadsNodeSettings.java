/*
 * Holds the node's three options (endpoint text, endpoint switch and result format) and persists
 * them under fixed keys. It also resolves the stored result-format identifier to one of the
 * available response mappers.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpageloads;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetPageLoadsNodeSettings {

    private static final String ENDPOINT_KEY = "endpoint";
    /**
     * Because the default endpoint is null, a fresh instance saves a null string under the
     * endpoint key.
     */
    private static final String ENDPOINT_DEFAULT_VALUE = null;
    private String endpoint = ENDPOINT_DEFAULT_VALUE;

    private static final String ENDPOINT_ENABLED_KEY = "endpointEnabled";
    private boolean endpointEnabled = false;

    /**
     * This array holds a single mapper. It serves as the default result format and as the full
     * list shown in the dialog's combo box.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ENDPOINT_KEY, this.endpoint);
        settings.addBoolean(ENDPOINT_ENABLED_KEY, this.endpointEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.endpoint = settings.getString(ENDPOINT_KEY, ENDPOINT_DEFAULT_VALUE);
        this.endpointEnabled = settings.getBoolean(ENDPOINT_ENABLED_KEY, false);
        // When the key is missing, the fallback is "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper resolves it only if some mapper's
        // identifier equals that text.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked. The endpoint may be null or empty even when it is
        // enabled.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String endpoint() {
        return this.endpoint;
    }

    void endpoint(String value) {
        this.endpoint = value;
    }

    boolean endpointEnabled() {
        return this.endpointEnabled;
    }

    void endpointEnabled(boolean value) {
        this.endpointEnabled = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        // The first mapper whose identifier matches is returned. If none matches, orElseThrow
        // throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
