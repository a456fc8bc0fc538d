/*
 * Holds the node's two string settings, the dish title and the result-format identifier, and saves
 * or loads them under the keys "title" and "resultFormat". MAPPERS lists the allowed result
 * formats. getResponseMapper turns the stored identifier back into one of those mappers, and both
 * the dialog and the model use that lookup.
 */
package com.bratavan.nodes.spoonacular.operation.guessnutritionbydishname;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GuessNutritionByDishNameNodeSettings {

    private static final String TITLE_KEY = "title";
    /**
     * A new node starts with no title, so validateSettings fails until the user enters one.
     */
    private static final String TITLE_DEFAULT_VALUE = null;

    private String title = TITLE_DEFAULT_VALUE;

    /**
     * Only one format is offered: a simple mapper that puts the response body in the table.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Defaults to the identifier of the first and only mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addString(TITLE_KEY, title);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        title = settings.getString(TITLE_KEY, TITLE_DEFAULT_VALUE);

        // If the key is missing, "raw_response" is used, and getResponseMapper accepts it only if
        // a mapper has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

        // Null and the empty string are both rejected; a title made only of spaces passes.
        if (title == null || title.isEmpty()) {
            throw new InvalidSettingsException("Value for “Title” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String title() {
        return title;
    }

    void title(final String value) {
        this.title = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Finds the first mapper whose identifier equals the stored string; if none matches,
     * orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
