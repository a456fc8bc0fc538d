/*
 * Holds the joke node's single setting, the result format identifier, and resolves it to a mapper
 * from the fixed MAPPERS list. The model saves, loads and validates it, and asks it for the mapper
 * in configure and execute.
 */
package com.bratavan.nodes.spoonacular.operation.getarandomfoodjoke;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/** Settings/Models for the {@link GetARandomFoodJokeNodeModel}. */
@SuppressWarnings("restriction")
class GetARandomFoodJokeNodeSettings {

    /**
     * There is one mapper, built to map the response body, and its identifier serves as the
     * default result format.
     */
    static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().withBody().build() };
        
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }
    
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // getString with a default does not throw when the key is absent; it returns
        // "raw_response".
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    void validateSettings() throws InvalidSettingsException {
    	
    if (this.resultFormat == null || this.resultFormat.isEmpty()) {
        			throw new InvalidSettingsException("Value for “Result Format” is required.");
        		}

    }
    
    
    
             
    
    
    String resultFormat() {
        return this.resultFormat;
    }
    
    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }
 
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        // Returns the first mapper whose identifier equals the stored format. If none matches,
        // orElseThrow raises NoSuchElementException, which fails configure and execute.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
