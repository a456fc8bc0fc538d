/*
 * Holds the node's two string settings, the JSON request body and the identifier of the response
 * mapper, and stores them under fixed keys. The dialog and the model each keep their own instance
 * and exchange values only through save and load. getResponseMapper resolves the stored identifier
 * against MAPPERS, the same array that fills the dialog's combo box.
 */
package com.bratavan.nodes.spoonacular.operation.mapingredientstogroceryproducts;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;
import com.bratavan.nodes.spoonacular.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Store the settings for this node.
 */
class MapIngredientsToGroceryProductsNodeSettings {

    private static final String BODY_KEY = "body";

    private static final String BODY_DEFAULT_VALUE;
    static {
        // Read once, at class initialisation, from a resource file located next to this class;
        // each new instance starts with this example body.
        BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
                MapIngredientsToGroceryProductsNodeSettings.class);
    }

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * The array's order matters: index 0 supplies the default result format, and the dialog lists
     * entries in this order.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, this.body);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing body falls back to the example body, and a missing result format falls back to
        // the literal identifier "raw_response".
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; an empty or null body passes validation.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String body() {
        return this.body;
    }

    void body(final String body) {
        this.body = body;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Linear search by identifier equality in which the first match wins. orElseThrow throws
     * NoSuchElementException when nothing matches, and that exception reaches configure, execute
     * and the dialog's load.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
