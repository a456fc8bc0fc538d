/*
 * Holds the node's two settings, the recipe id and the identifier of the chosen response mapper,
 * and reads and writes them under the keys "id" and "resultFormat". MAPPERS is the one list of
 * available mappers, shared by the dialog's combo box and by getResponseMapper, which resolves the
 * stored identifier back to a mapper. Only the result format is validated.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeingredientsbyid;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetRecipeIngredientsByIDNodeSettings {

    //Required
    private static final String ID_KEY = "id";
    static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the dialog's spinner unbounded, and nothing here range-checks the id
     * either.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;


    /**
     * Holds a single entry, whose identifier becomes the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            // default: table of raw response without mapping
            new SimpleResponseMapper.Builder() //
                .withBody() //
                .build(), //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        //Required
    	settings.addInt(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        //Required
    	id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        // If the key is missing, the literal "raw_response" is used instead of
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then succeeds only if some mapper has
        // that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

        // Only null or empty values are rejected; an unknown identifier passes here and fails
        // later in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // get/set methods for required fields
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
        // Linear search returning the first mapper whose identifier equals the stored one;
        // orElseThrow raises NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

}
