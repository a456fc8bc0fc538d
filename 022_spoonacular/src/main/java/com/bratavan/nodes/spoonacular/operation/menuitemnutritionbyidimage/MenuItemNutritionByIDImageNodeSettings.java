/*
 * Holds the node's two options, the menu item id and a result-format identifier, and reads and
 * writes them in KNIME settings under the keys "id" and "resultFormat". The dialog and the model
 * each own an instance. getResponseMapper turns the stored identifier into one of the predefined
 * MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.menuitemnutritionbyidimage;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings shared by the node model and the node dialog.
 */
class MenuItemNutritionByIDImageNodeSettings {

    private static final String ID_KEY = "id";

    /**
     * Until a value is set or loaded, the id is null, and it is written to settings as null.
     */
    private static final String ID_DEFAULT_VALUE = null;

    private String id = ID_DEFAULT_VALUE;

    /**
     * Only one mapper is defined, built to return the response body.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * This reads MAPPERS during static initialization, which works only because MAPPERS is
     * declared earlier in the class.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        this.id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        // A missing key falls back to the literal "raw_response" rather than to
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper succeeds afterwards only if some mapper's
        // identifier equals the loaded value.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; a null or empty id passes validation.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    String id() {
        return this.id;
    }

    void id(String value) {
        this.id = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored value; if none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
