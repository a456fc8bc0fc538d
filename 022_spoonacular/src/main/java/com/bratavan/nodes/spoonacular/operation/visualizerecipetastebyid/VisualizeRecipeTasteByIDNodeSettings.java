/*
 * Holds the node's parameters and stores them: each value has a key, a default and a getter and
 * setter pair, and each optional query parameter is paired with an Enabled flag. saveSettingsTo
 * and loadSettingsFrom write and read the values under the same keys. The dialog and the model
 * each keep their own instance. The result format is stored as a mapper identifier and turned back
 * into a ResponseMapper by a lookup in MAPPERS.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipetastebyid;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class VisualizeRecipeTasteByIDNodeSettings {
    private static final String ID_KEY = "id";
    static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds make the dialog's spinner unbounded in both directions.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;
            
    private static final String NORMALIZE_KEY = "normalize";
    private static final boolean NORMALIZE_DEFAULT_VALUE = true;
    private boolean normalize = NORMALIZE_DEFAULT_VALUE;

    private static final String NORMALIZE_ENABLED_KEY = "normalizeEnabled";
    /**
     * Off by default, so normalize is not sent until enabled, even though its value defaults to
     * true.
     */
    private boolean normalizeEnabled = false;

    private static final String RGB_KEY = "rgb";
    /**
     * A fresh settings object has no rgb text, and this null is written and read back as null.
     */
    private static final String RGB_DEFAULT_VALUE = null;
    private String rgb = RGB_DEFAULT_VALUE;

    private static final String RGB_ENABLED_KEY = "rgbEnabled";
    private boolean rgbEnabled = false;

    /**
     * A single mapper built with withBody(); its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build()
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(ID_KEY, this.id);
        settings.addBoolean(NORMALIZE_KEY, this.normalize);
        settings.addBoolean(NORMALIZE_ENABLED_KEY, this.normalizeEnabled);
        settings.addString(RGB_KEY, this.rgb);
        settings.addBoolean(RGB_ENABLED_KEY, this.rgbEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each read supplies a default, so settings saved without a key still load instead of
        // throwing.
        this.id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        this.normalize = settings.getBoolean(NORMALIZE_KEY, NORMALIZE_DEFAULT_VALUE);
        this.normalizeEnabled = settings.getBoolean(NORMALIZE_ENABLED_KEY, false);
        this.rgb = settings.getString(RGB_KEY, RGB_DEFAULT_VALUE);
        this.rgbEnabled = settings.getBoolean(RGB_ENABLED_KEY, false);
        // A missing result format falls back to the identifier "raw_response", which
        // getResponseMapper must then find among MAPPERS.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; the id and the optional values accept anything,
        // including empty rgb text.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    int id() {
        return this.id;
    }
    
    void id(final int value) {
        this.id = value;
    }
    
    boolean normalize() {
        return this.normalize;
    }
    
    void normalize(final boolean value) {
        this.normalize = value;
    }

    boolean normalizeEnabled() {
        return this.normalizeEnabled;
    }
    
    void normalizeEnabled(final boolean value) {
        this.normalizeEnabled = value;
    }

    String rgb() {
        return this.rgb;
    }
    
    void rgb(final String value) {
        this.rgb = value;
    }

    boolean rgbEnabled() {
        return this.rgbEnabled;
    }
    
    void rgbEnabled(final boolean value) {
        this.rgbEnabled = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }
    
    void resultFormat(final String value) {
        this.resultFormat = value;
    }
    
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        // Returns the first mapper whose identifier equals the stored string; orElseThrow throws
        // NoSuchElementException when none matches, and a null resultFormat matches nothing.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
