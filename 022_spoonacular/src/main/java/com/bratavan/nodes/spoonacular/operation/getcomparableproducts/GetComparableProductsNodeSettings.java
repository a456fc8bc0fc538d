/*
 * Holds the comparable-products settings, the UPC and the result format identifier, and resolves
 * the format to one of the MAPPERS. The dialog writes both values through the setters and the
 * model reads them. Saving and loading use the keys "upc" and "resultFormat".
 */
package com.bratavan.nodes.spoonacular.operation.getcomparableproducts;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/** Settings/Models for the {@link GetComparableProductsNodeModel}. */
@SuppressWarnings("restriction")
class GetComparableProductsNodeSettings {

    private static final String UPC_KEY = "upc";

	 /**
	  * The UPC starts as null, and validateSettings does not check it, so configure and the
	  * dialog's save both pass when no UPC has been entered.
	  */
	 private static final String UPC_DEFAULT_VALUE = null;
    	
    	private String upc = UPC_DEFAULT_VALUE;
    
    
    /**
     * There is one mapper, built to map the response body, and its identifier is the default
     * result format.
     */
    static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().withBody().build() };
        
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(UPC_KEY, upc);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }
    
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // When a key is absent, the UPC falls back to null and the format falls back to
        // "raw_response".
        this.upc = settings.getString(UPC_KEY, UPC_DEFAULT_VALUE);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    void validateSettings() throws InvalidSettingsException {
    	
    // Only the result format is checked; a null or empty value fails both configure and the
    // dialog's save.
    if (this.resultFormat == null || this.resultFormat.isEmpty()) {
        			throw new InvalidSettingsException("Value for “Result Format” is required.");
        		}
        


    }
    
    
    
    
    
    String upc() {
        return this.upc;
    }
    
    void upc(final String upc) {
        this.upc = upc;
    }
             
    
    
    String resultFormat() {
        return this.resultFormat;
    }
    
    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }
 
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        // Returns the first mapper whose identifier matches. If none matches, orElseThrow raises
        // NoSuchElementException, which fails configure, execute and dialog loading.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
