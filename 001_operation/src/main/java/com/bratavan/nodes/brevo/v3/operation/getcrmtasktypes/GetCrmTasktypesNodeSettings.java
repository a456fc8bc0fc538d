/*
 * Holds the single setting of the task-types node, the result format, and resolves it to a
 * response mapper. The model saves and loads it under the resultFormat key.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmtasktypes;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

@SuppressWarnings("restriction")
class GetCrmTasktypesNodeSettings {
    
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
        
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        
        // A missing key falls back to raw_response rather than the field default.
        resultFormat(settings.getString(RESULT_FORMAT_KEY, "raw_response"));
        
    }

    void validateSettings() throws InvalidSettingsException {

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored format. If none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
