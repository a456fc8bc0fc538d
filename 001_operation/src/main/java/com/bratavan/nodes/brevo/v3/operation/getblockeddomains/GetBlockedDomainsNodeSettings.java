/*
 * Holds the node's single setting: the identifier of the response mapper that turns the reply into
 * a table, persisted under the key resultFormat. getResponseMapper resolves the identifier back to
 * a mapper by matching it against the fixed MAPPERS array.
 */
package com.bratavan.nodes.brevo.v3.operation.getblockeddomains;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the "GetBlockedDomains" Node.
 * The GetBlockedDomains operation.
 *
 */
class GetBlockedDomainsNodeSettings {

    /**
     * Only one mapper is offered, and its identifier is also the initial result format.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build(),
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // If the key is missing, the format falls back to "raw_response" rather than to the
        // field's initial value.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        };
    }

    /**
     * @return the resultFormat
     */
    String resultFormat() {
        return this.resultFormat;
    }

    
    
    /**
     * @param resultFormat the resultFormat to set
     */
    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }
    
    

    /**
     * Returns the appropriate ResponseMapper instance
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored format. If none matches,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter((m) -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
