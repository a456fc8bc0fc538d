/*
 * Stores the node's two options, the product id and the result-format identifier, and persists
 * them under the keys "id" and "resultFormat". It also checks that a result format is set and maps
 * the stored identifier back to one of the available response mappers. The dialog and the model
 * each keep their own instance, and the two exchange values only through saved NodeSettings.
 */
package com.bratavan.nodes.spoonacular.operation.getproductinformation;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetProductInformationNodeSettings {

    private static final String ID_KEY = "id";
    static final Integer ID_DEFAULT_VALUE = Integer.valueOf(0);
    /**
     * A null minimum and maximum leave the id unbounded in the dialog's spinner.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;  
    private int id = ID_DEFAULT_VALUE;
    /**
     * MAPPERS has a single entry, a simple mapper built withBody; its identifier is the default
     * result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // A missing "id" key gives the default value 0.
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
        
    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; every int is accepted as an id.
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    int id() {
        return id;
    }
    
    void id(int value) {
        this.id = value;
    }
    

    String resultFormat() {
        return resultFormat;
    }
    
    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored string; orElseThrow raises
        // NoSuchElementException when none matches, for example for an identifier loaded from
        // settings that appears in no mapper.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
