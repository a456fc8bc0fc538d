/*
 * Holds the node's two settings, the ingredient name and the result-format identifier, and stores
 * them under fixed keys in KNIME node settings. Both the dialog and the model use it to validate
 * the values and to resolve the identifier into one of the mappers in MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.getingredientsubstitutes;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetIngredientSubstitutesNodeSettings {

    private static final String INGREDIENT_NAME_KEY = "ingredientName";

    /**
     * A null default means a fresh node fails validateSettings until a name is entered.
     */
    private static final String INGREDIENT_NAME_DEFAULT_VALUE = null;

    private String ingredientName = INGREDIENT_NAME_DEFAULT_VALUE;

    /**
     * Single mapper that puts the response body into the table. It must be declared before
     * RESULT_FORMAT_DEFAULT_VALUE, because static initializers run in textual order and that
     * default reads MAPPERS[0].
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(INGREDIENT_NAME_KEY, ingredientName);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        ingredientName = settings.getString(INGREDIENT_NAME_KEY, INGREDIENT_NAME_DEFAULT_VALUE);
        // When the key is absent, the literal "raw_response" is used rather than
        // RESULT_FORMAT_DEFAULT_VALUE; an absent name key yields null.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Empty strings count as missing. The name is checked first, so when both values are missing
     * only the name message is reported.
     */
    void validateSettings() throws InvalidSettingsException {
        if (ingredientName == null || ingredientName.isEmpty()) {
            throw new InvalidSettingsException("Value for “Ingredient Name” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String ingredientName() {
        return ingredientName;
    }

    void ingredientName(String value) {
        ingredientName = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Linear search of MAPPERS by identifier; if nothing matches, orElseThrow throws
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
