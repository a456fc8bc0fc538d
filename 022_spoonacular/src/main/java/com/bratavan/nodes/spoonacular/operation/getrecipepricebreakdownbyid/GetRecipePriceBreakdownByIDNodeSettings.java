/*
 * Holds the node's two settings, the recipe id and the result format identifier, and reads and
 * writes them under the keys id and resultFormat. The format is stored as a string and is matched
 * to an entry of MAPPERS only when getResponseMapper is called. A stored value that matches no
 * mapper therefore fails at that call, not on load.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipepricebreakdownbyid;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetRecipePriceBreakdownByIDNodeSettings {

    private static final String ID_KEY = "id";
    static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds give the dialog's spinner no lower or upper limit.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id;

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
        .withBody()
        .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat;

    GetRecipePriceBreakdownByIDNodeSettings() {
        id = ID_DEFAULT_VALUE;
        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        // When the key is missing, the format falls back to the string raw_response.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int id() {
    	return id;
    }
    
    void id(int value) {
    	id = value;
    }

    String resultFormat() {
    	return resultFormat;
    }
    
    void resultFormat(String value) {
    	resultFormat = value;
    }

	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// Returns the first mapper whose identifier equals the stored format; if none matches,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
