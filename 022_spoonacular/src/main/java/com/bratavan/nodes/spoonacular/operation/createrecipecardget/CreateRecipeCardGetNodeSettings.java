/*
 * Holds the recipe-card node's options and persists them to and from KNIME settings under fixed
 * keys. Each optional query value is stored as a text plus a separate enabled flag, so a value
 * survives while it is switched off. The result format is kept as a mapper identifier string and
 * resolved to a ResponseMapper from MAPPERS when asked. The dialog and the model each own an
 * instance and share values only through saved settings.
 */
package com.bratavan.nodes.spoonacular.operation.createrecipecardget;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the "Create Recipe Card" node.
 */
class CreateRecipeCardGetNodeSettings {

    // ---------- id ----------

    private static final String ID_KEY = "id";

    /**
     * All text options start as null until loaded or set.
     */
    private static final String ID_DEFAULT_VALUE = null;

    private String id = ID_DEFAULT_VALUE;

    // ---------- mask ----------

    private static final String MASK_KEY = "mask";

    private static final String MASK_DEFAULT_VALUE = null;

    private String mask = MASK_DEFAULT_VALUE;

    private static final String MASK_ENABLED_KEY = "maskEnabled";

    /**
     * Optional values start switched off, so a fresh node sends none of them.
     */
    private boolean maskEnabled = false;
    

    // ---------- backgroundImage ----------

    private static final String BACKGROUND_IMAGE_KEY = "backgroundImage";

    private static final String BACKGROUND_IMAGE_DEFAULT_VALUE = null;

    private String backgroundImage = BACKGROUND_IMAGE_DEFAULT_VALUE;

    private static final String BACKGROUND_IMAGE_ENABLED_KEY = "backgroundImageEnabled";

    private boolean backgroundImageEnabled = false;

    // ---------- backgroundColor ----------

    private static final String BACKGROUND_COLOR_KEY = "backgroundColor";

    private static final String BACKGROUND_COLOR_DEFAULT_VALUE = null;

    private String backgroundColor = BACKGROUND_COLOR_DEFAULT_VALUE;

    private static final String BACKGROUND_COLOR_ENABLED_KEY = "backgroundColorEnabled";

    private boolean backgroundColorEnabled = false;

    // ---------- fontColor ----------

    private static final String FONT_COLOR_KEY = "fontColor";

    private static final String FONT_COLOR_DEFAULT_VALUE = null;

    private String fontColor = FONT_COLOR_DEFAULT_VALUE;

    private static final String FONT_COLOR_ENABLED_KEY = "fontColorEnabled";

    private boolean fontColorEnabled = false;


    // ---------- result ----------

    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
        };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * MAPPERS has one entry, a SimpleResponseMapper built withBody, and its identifier is the
     * initial result format. This initializer must follow MAPPERS because static fields initialize
     * in textual order.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including texts whose flags are off, so switching a flag back on
     * restores the earlier text.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ID_KEY, id);
        settings.addString(MASK_KEY, mask);
        settings.addBoolean(MASK_ENABLED_KEY, maskEnabled);
        settings.addString(BACKGROUND_IMAGE_KEY, backgroundImage);
        settings.addBoolean(BACKGROUND_IMAGE_ENABLED_KEY, backgroundImageEnabled);
        settings.addString(BACKGROUND_COLOR_KEY, backgroundColor);
        settings.addBoolean(BACKGROUND_COLOR_ENABLED_KEY, backgroundColorEnabled);
        settings.addString(FONT_COLOR_KEY, fontColor);
        settings.addBoolean(FONT_COLOR_ENABLED_KEY, fontColorEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each missing key falls back to its default; a missing result format key loads the literal
     * "raw_response".
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        mask = settings.getString(MASK_KEY, MASK_DEFAULT_VALUE);
        maskEnabled = settings.getBoolean(MASK_ENABLED_KEY, false);
        backgroundImage = settings.getString(BACKGROUND_IMAGE_KEY,
            BACKGROUND_IMAGE_DEFAULT_VALUE);
        backgroundImageEnabled = settings.getBoolean(BACKGROUND_IMAGE_ENABLED_KEY, false);
        backgroundColor = settings.getString(BACKGROUND_COLOR_KEY,
            BACKGROUND_COLOR_DEFAULT_VALUE);
        backgroundColorEnabled = settings.getBoolean(BACKGROUND_COLOR_ENABLED_KEY, false);
        fontColor = settings.getString(FONT_COLOR_KEY, FONT_COLOR_DEFAULT_VALUE);
        fontColorEnabled = settings.getBoolean(FONT_COLOR_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked: null or empty fails, while the id and the optional values
     * may be null or empty.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    String id() {
        return id;
    }

    void id(final String value) {
        id = value;
    }
    
    String mask() {
        return mask;
    }

    void mask(final String value) {
        mask = value;
    }

    boolean maskEnabled() {
        return maskEnabled;
    }

    void maskEnabled(final boolean value) {
        maskEnabled = value;
    }

    String backgroundImage() {
        return backgroundImage;
    }

    void backgroundImage(final String value) {
        backgroundImage = value;
    }

    boolean backgroundImageEnabled() {
        return backgroundImageEnabled;
    }

    void backgroundImageEnabled(final boolean value) {
        backgroundImageEnabled = value;
    }

    String backgroundColor() {
        return backgroundColor;
    }

    void backgroundColor(final String value) {
        backgroundColor = value;
    }

    boolean backgroundColorEnabled() {
        return backgroundColorEnabled;
    }

    void backgroundColorEnabled(final boolean value) {
        backgroundColorEnabled = value;
    }

    String fontColor() {
        return fontColor;
    }

    void fontColor(final String value) {
        fontColor = value;
    }

    boolean fontColorEnabled() {
        return fontColorEnabled;
    }

    void fontColorEnabled(final boolean value) {
        fontColorEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS for the first identifier equal to the stored one. orElseThrow throws
     * NoSuchElementException when none matches, and a null resultFormat matches nothing because
     * equals(null) is false.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
