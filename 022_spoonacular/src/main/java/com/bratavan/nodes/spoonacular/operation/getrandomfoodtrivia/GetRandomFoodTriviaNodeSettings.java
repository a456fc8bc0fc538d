/*
 * Holds the one result-format setting that picks how the response becomes a table, and stores it
 * under the key resultFormat. getResponseMapper turns the stored identifier back into the mapper
 * object for configure and execute.
 */
package com.bratavan.nodes.spoonacular.operation.getrandomfoodtrivia;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetRandomFoodTriviaNodeSettings {

    /**
     * Only these mappers' identifiers can be resolved by getResponseMapper, and the first one is
     * the default.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat;

    GetRandomFoodTriviaNodeSettings() {
        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    }

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // If the key is missing from the stored settings, the string "raw_response" is used rather
        // than the constructor default.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if (resultFormat ==  null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Does a linear search by identifier and returns the first match. orElseThrow raises
     * NoSuchElementException when nothing matches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                     .filter(m -> m.identifier().equals(resultFormat))
                     .findFirst()
                     .orElseThrow();
    }

}
