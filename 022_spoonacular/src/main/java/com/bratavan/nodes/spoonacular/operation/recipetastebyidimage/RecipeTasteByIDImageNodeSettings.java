/*
 * Holds the node's parameters, stores them in KNIME settings under fixed keys, and resolves the
 * result format identifier to a ResponseMapper. The dialog and the model each own an instance and
 * exchange values only through saved settings. Each optional query parameter is paired with an
 * enable flag that decides whether the model sends it.
 */
package com.bratavan.nodes.spoonacular.operation.recipetastebyidimage;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RecipeTasteByIDImageNodeSettings {

    private static final String ID_KEY = "id";

    /**
     * An id that was never set is stored and sent as null.
     */
    private static final String ID_DEFAULT_VALUE = null;

    private String id = ID_DEFAULT_VALUE;

    private static final String NORMALIZE_KEY = "normalize";

    private static final boolean NORMALIZE_DEFAULT_VALUE = false;

    private boolean normalize = NORMALIZE_DEFAULT_VALUE;

    private static final String NORMALIZE_ENABLED_KEY = "normalizeEnabled";

    private boolean normalizeEnabled = false;

    private static final String RGB_KEY = "rgb";

    private static final String RGB_DEFAULT_VALUE = null;

    private String rgb = RGB_DEFAULT_VALUE;

    private static final String RGB_ENABLED_KEY = "rgbEnabled";

    private boolean rgbEnabled = false;

    /**
     * There is one entry, a mapper that includes the response body. Its identifier is the default
     * result format, and the dialog lists this array as its choices.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every field is written, including values whose enable flag is off, so that they survive a
     * save and reload.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ID_KEY, id);
        settings.addBoolean(NORMALIZE_KEY, normalize);
        settings.addBoolean(NORMALIZE_ENABLED_KEY, normalizeEnabled);
        settings.addString(RGB_KEY, rgb);
        settings.addBoolean(RGB_ENABLED_KEY, rgbEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys fall back to defaults, so settings lacking a key still load. For result format,
     * the fallback is the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        normalize = settings.getBoolean(NORMALIZE_KEY, NORMALIZE_DEFAULT_VALUE);
        normalizeEnabled = settings.getBoolean(NORMALIZE_ENABLED_KEY, false);
        rgb = settings.getString(RGB_KEY, RGB_DEFAULT_VALUE);
        rgbEnabled = settings.getBoolean(RGB_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is required; id and rgb may be null or empty.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String id() {
        return id;
    }

    void id(final String value) {
        id = value;
    }

    boolean normalize() {
        return normalize;
    }

    void normalize(final boolean value) {
        normalize = value;
    }

    boolean normalizeEnabled() {
        return normalizeEnabled;
    }

    void normalizeEnabled(final boolean value) {
        normalizeEnabled = value;
    }

    String rgb() {
        return rgb;
    }

    void rgb(final String value) {
        rgb = value;
    }

    boolean rgbEnabled() {
        return rgbEnabled;
    }

    void rgbEnabled(final boolean value) {
        rgbEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Returns the first element of MAPPERS whose identifier equals the stored one. If none
     * matches, orElseThrow throws NoSuchElementException, so configure and execute fail for an
     * identifier that is not in MAPPERS.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
