/*
 * Holds the recipe id and the result format name, and saves them under the keys "id" and
 * "resultFormat". The format name selects a response mapper from MAPPERS by its identifier.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipenutritionwidgetbyid;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetRecipeNutritionWidgetByIDNodeSettings {

    private static final String ID_KEY = "id";

    static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * Both bounds are shared with the dialog spinner; because they are null, the id is
     * unrestricted.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;

    /**
     * Only one mapper is listed, so its identifier is also the default format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build(),
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back to default values instead of throwing.
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the format is checked; any int is accepted as the id.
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
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored name; if none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
