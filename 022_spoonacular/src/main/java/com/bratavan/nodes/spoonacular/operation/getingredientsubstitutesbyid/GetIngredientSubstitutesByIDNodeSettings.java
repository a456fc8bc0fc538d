/*
 * Holds the ingredient id and the result format identifier. It writes both to KNIME settings under
 * fixed keys, reads them back with fallbacks, and maps the stored identifier to one of the offered
 * response mappers.
 */
package com.bratavan.nodes.spoonacular.operation.getingredientsubstitutesbyid;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings of the node.
 */
class GetIngredientSubstitutesByIDNodeSettings {
    
    private static final String ID_KEY = "id";

    static final Integer ID_DEFAULT_VALUE = 0;

    /**
     * A null minimum and a null maximum leave the dialog spinner unbounded.
     */
    static final Integer ID_MINIMUM_VALUE = null;

    static final Integer ID_MAXIMUM_VALUE = null;

    private int id = ID_DEFAULT_VALUE;
    
    /**
     * The array holds a single simple mapper built with withBody(), and its identifier becomes the
     * default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
        
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // When a key is absent, the getters return the given fallback: 0 for the id and the string
        // raw_response for the result format.
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
        
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked: null or empty fails, while any id value passes.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int id() {
        return id;
    }

    void id(final int value) {
        id = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Searches for the first mapper whose identifier equals the stored string; if none
        // matches, orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
                     .filter(m -> m.identifier().equals(resultFormat))
                     .findFirst()
                     .orElseThrow();
    }
}
