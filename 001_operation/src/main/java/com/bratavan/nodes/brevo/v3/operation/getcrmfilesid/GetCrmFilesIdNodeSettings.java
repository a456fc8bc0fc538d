/*
 * Holds the two settings of the single-file request: the file id and the result format identifier.
 * saveSettingsTo and loadSettingsFrom use the same two keys. validateSettings requires both to be
 * non-empty. getResponseMapper maps the identifier back to a MAPPERS entry and throws when none
 * matches.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmfilesid;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetCrmFilesIdNodeSettings {
    
    // Settings model for parameter id
    private static final String ID_KEY = "id";
    /**
     * A null default means validateSettings fails until an id is entered.
     */
    private static final String ID_DEFAULT_VALUE = null;
    private String id = ID_DEFAULT_VALUE;
    
    // Settings model for result format and mappers
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default result format is the identifier of the only mapper in MAPPERS.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }
    
    void loadSettingsFrom(final NodeSettingsRO settings) {
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        // A missing format key falls back to "raw_response", not to RESULT_FORMAT_DEFAULT_VALUE. A
        // missing id key yields null.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    /**
     * Id is checked first, so when both are empty the reported error names the Id.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    String id() {
        return id;
    }
    
    void id(final String value) {
        id = value;
    }
    
    String resultFormat() {
        return resultFormat;
    }
    
    void resultFormat(final String value) {
        resultFormat = value;
    }
    
    /**
     * Returns the first mapper whose identifier equals the stored format. NoSuchElementException
     * is thrown when none does, including when the format is null.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
