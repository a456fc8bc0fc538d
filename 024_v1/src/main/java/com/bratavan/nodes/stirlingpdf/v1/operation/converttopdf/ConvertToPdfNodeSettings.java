/*
 * Holds the options of the convert-to-PDF node and moves them between fields and KNIME settings.
 * saveSettingsTo writes each field under its own key, and loadSettingsFrom reads each one back,
 * falling back to a default when a key is absent. validateSettings checks the two required values.
 * Each optional parameter (fit option, colour type, auto-rotate) is paired with an Enabled flag,
 * and every flag starts false. The result format string selects one entry from MAPPERS through
 * getResponseMapper, which turns the HTTP response into a table.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.converttopdf;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ConvertToPdfNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * A length-one array whose single element is null, so the default already passes the length
     * check in validateSettings. Every settings object shares this same array instance until a
     * setter or a load replaces it.
     */
    private static final String[] FILE_INPUT_DEFAULT_VALUE = new String[1];
    private String[] fileInput = FILE_INPUT_DEFAULT_VALUE;

    /**
     * Allowed fit option strings; the first entry is the default.
     */
    static final String[] FIT_OPTION_VALUES =
        new String[] { "fillPage", "fitDocumentToImage", "maintainAspectRatio" };
    private static final String FIT_OPTION_KEY = "fitOption";
    private static final String FIT_OPTION_DEFAULT_VALUE = FIT_OPTION_VALUES[0];
    private String fitOption = FIT_OPTION_DEFAULT_VALUE;
    /**
     * The Enabled flags are stored and loaded but never consulted in this class, and they default
     * to false both here and on load.
     */
    private static final String FIT_OPTION_ENABLED_KEY = "fitOptionEnabled";
    private boolean fitOptionEnabled = false;

    /**
     * Allowed colour type strings; the first, color, is the default.
     */
    static final String[] COLOR_TYPE_VALUES = new String[] { "color", "greyscale", "blackwhite" };
    private static final String COLOR_TYPE_KEY = "colorType";
    private static final String COLOR_TYPE_DEFAULT_VALUE = COLOR_TYPE_VALUES[0];
    private String colorType = COLOR_TYPE_DEFAULT_VALUE;
    private static final String COLOR_TYPE_ENABLED_KEY = "colorTypeEnabled";
    private boolean colorTypeEnabled = false;

    private static final String AUTO_ROTATE_KEY = "autoRotate";
    private static final boolean AUTO_ROTATE_DEFAULT_VALUE = false;
    private boolean autoRotate = AUTO_ROTATE_DEFAULT_VALUE;
    private static final String AUTO_ROTATE_ENABLED_KEY = "autoRotateEnabled";
    private boolean autoRotateEnabled = false;

    /**
     * The single mapper, built to return the response body. Its identifier is the default result
     * format, and getResponseMapper searches this array.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
        new SimpleResponseMapper.Builder() //
                .withBody() //
                .build() //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addStringArray(FILE_INPUT_KEY, fileInput);
        settings.addString(FIT_OPTION_KEY, fitOption);
        settings.addBoolean(FIT_OPTION_ENABLED_KEY, fitOptionEnabled);
        settings.addString(COLOR_TYPE_KEY, colorType);
        settings.addBoolean(COLOR_TYPE_ENABLED_KEY, colorTypeEnabled);
        settings.addBoolean(AUTO_ROTATE_KEY, autoRotate);
        settings.addBoolean(AUTO_ROTATE_ENABLED_KEY, autoRotateEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each getter falls back to the given default when its key is missing, so settings that
        // lack a key still load.
        fileInput = settings.getStringArray(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        fitOption = settings.getString(FIT_OPTION_KEY, FIT_OPTION_DEFAULT_VALUE);
        fitOptionEnabled = settings.getBoolean(FIT_OPTION_ENABLED_KEY, false);
        colorType = settings.getString(COLOR_TYPE_KEY, COLOR_TYPE_DEFAULT_VALUE);
        colorTypeEnabled = settings.getBoolean(COLOR_TYPE_ENABLED_KEY, false);
        autoRotate = settings.getBoolean(AUTO_ROTATE_KEY, AUTO_ROTATE_DEFAULT_VALUE);
        autoRotateEnabled = settings.getBoolean(AUTO_ROTATE_ENABLED_KEY, false);
        // The fallback here is the literal raw_response rather than RESULT_FORMAT_DEFAULT_VALUE.
        // getResponseMapper succeeds only if some mapper's identifier equals the string loaded
        // here.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the array itself is checked, not its elements, so the default one-element array
        // holding null passes.
        if (fileInput == null || fileInput.length == 0) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String[] fileInput() {
        return fileInput;
    }

    void fileInput(final String[] value) {
        this.fileInput = value;
    }

    String fitOption() {
        return fitOption;
    }

    void fitOption(final String value) {
        this.fitOption = value;
    }

    boolean fitOptionEnabled() {
        return fitOptionEnabled;
    }

    void fitOptionEnabled(final boolean value) {
        this.fitOptionEnabled = value;
    }

    String colorType() {
        return colorType;
    }

    void colorType(final String value) {
        this.colorType = value;
    }

    boolean colorTypeEnabled() {
        return colorTypeEnabled;
    }

    void colorTypeEnabled(final boolean value) {
        this.colorTypeEnabled = value;
    }

    boolean autoRotate() {
        return autoRotate;
    }

    void autoRotate(final boolean value) {
        this.autoRotate = value;
    }

    boolean autoRotateEnabled() {
        return autoRotateEnabled;
    }

    void autoRotateEnabled(final boolean value) {
        this.autoRotateEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        // Searches MAPPERS in order, comparing each identifier with equals, and the first match
        // wins. orElseThrow throws NoSuchElementException when no identifier equals the format,
        // including when the format is null.
        final var format = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(format)) //
                .findFirst().orElseThrow();
    }

}
