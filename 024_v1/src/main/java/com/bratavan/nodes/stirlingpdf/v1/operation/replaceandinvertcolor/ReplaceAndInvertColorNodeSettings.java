/*
 * Holds the node's parameters as plain fields and reads and writes them under fixed keys in KNIME
 * settings. Each of the four optional parameters is paired with a boolean enable flag saved under
 * its own key. The dialog and the model each keep their own instance, so values pass between them
 * only through saved settings. The value arrays and MAPPERS feed the dialog's combo boxes,
 * validateSettings enforces the two required values, and getResponseMapper turns the stored
 * identifier back into a mapper object.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.replaceandinvertcolor;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings of the "ReplaceAndInvertColor" node.
 * Replace or invert colors of PDF document
 *
 */
class ReplaceAndInvertColorNodeSettings {

    // --- file input ---

    private static final String FILE_INPUT_KEY = "fileInput";

    /**
     * The null default means an unconfigured node fails validateSettings until a file is chosen.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;

    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    // --- replaceAndInvertOption ---

    static final String[] REPLACE_AND_INVERT_OPTION_VALUES = {
        "HIGH_CONTRAST_COLOR",
        "CUSTOM_COLOR",
        "FULL_INVERSION"
    };

    /**
     * Keys are the names stored in the settings; if one is changed, previously saved values stop
     * loading and the field falls back to its default.
     */
    private static final String REPLACE_AND_INVERT_OPTION_KEY = "replaceAndInvertOption";

    /**
     * Defaults to the first listed value, which is also the first entry of the dialog's combo box.
     */
    private static final String REPLACE_AND_INVERT_OPTION_DEFAULT_VALUE = REPLACE_AND_INVERT_OPTION_VALUES[0];

    private String replaceAndInvertOption = REPLACE_AND_INVERT_OPTION_DEFAULT_VALUE;

    private static final String REPLACE_AND_INVERT_OPTION_ENABLED_KEY = "replaceAndInvertOptionEnabled";

    /**
     * Every enable flag starts false, so a fresh node sends only the file.
     */
    private boolean replaceAndInvertOptionEnabled = false;

    // --- highContrastColorCombination ---

    static final String[] HIGH_CONTRAST_COLOR_COMBINATION_VALUES = {
        "WHITE_TEXT_ON_BLACK",
        "BLACK_TEXT_ON_WHITE",
        "YELLOW_TEXT_ON_BLACK",
        "GREEN_TEXT_ON_BLACK",
    };

    private static final String HIGH_CONTRAST_COLOR_COMBINATION_KEY = "highContrastColorCombination";

    private static final String HIGH_CONTRAST_COLOR_COMBINATION_DEFAULT_VALUE = HIGH_CONTRAST_COLOR_COMBINATION_VALUES[0];

    private String highContrastColorCombination = HIGH_CONTRAST_COLOR_COMBINATION_DEFAULT_VALUE;

    private static final String HIGH_CONTRAST_COLOR_COMBINATION_ENABLED_KEY = "highContrastColorCombinationEnabled";

    private boolean highContrastColorCombinationEnabled = false;

    // --- backGroundColor ---

    private static final String BACK_GROUND_COLOR_KEY = "backGroundColor";

    /**
     * The free-text colors have no default, and this class checks none of their text.
     */
    private static final String BACK_GROUND_COLOR_DEFAULT_VALUE = null;

    private String backGroundColor = BACK_GROUND_COLOR_DEFAULT_VALUE;

    private static final String BACK_GROUND_COLOR_ENABLED_KEY = "backGroundColorEnabled";

    private boolean backGroundColorEnabled = false;

    // --- textColor ---

    private static final String TEXT_COLOR_KEY = "textColor";

    private static final String TEXT_COLOR_DEFAULT_VALUE = null;

    private String textColor = TEXT_COLOR_DEFAULT_VALUE;

    private static final String TEXT_COLOR_ENABLED_KEY = "textColorEnabled";

    private boolean textColorEnabled = false;

    // --- result format ---

    final static ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * MAPPERS has a single entry, so the default is that mapper's identifier and getResponseMapper
     * finds a match for fresh settings.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including values whose enable flag is off, so switching an option back
     * on brings back its last value.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(REPLACE_AND_INVERT_OPTION_KEY, replaceAndInvertOption);
        settings.addBoolean(REPLACE_AND_INVERT_OPTION_ENABLED_KEY, replaceAndInvertOptionEnabled);
        settings.addString(HIGH_CONTRAST_COLOR_COMBINATION_KEY, highContrastColorCombination);
        settings.addBoolean(HIGH_CONTRAST_COLOR_COMBINATION_ENABLED_KEY, highContrastColorCombinationEnabled);
        settings.addString(BACK_GROUND_COLOR_KEY, backGroundColor);
        settings.addBoolean(BACK_GROUND_COLOR_ENABLED_KEY, backGroundColorEnabled);
        settings.addString(TEXT_COLOR_KEY, textColor);
        settings.addBoolean(TEXT_COLOR_ENABLED_KEY, textColorEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read supplies a fallback, so settings that lack any of these keys still load, with that
     * field set to its default.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        replaceAndInvertOption = settings.getString(REPLACE_AND_INVERT_OPTION_KEY, REPLACE_AND_INVERT_OPTION_DEFAULT_VALUE);
        replaceAndInvertOptionEnabled = settings.getBoolean(REPLACE_AND_INVERT_OPTION_ENABLED_KEY, false);
        highContrastColorCombination = settings.getString(HIGH_CONTRAST_COLOR_COMBINATION_KEY, HIGH_CONTRAST_COLOR_COMBINATION_DEFAULT_VALUE);
        highContrastColorCombinationEnabled = settings.getBoolean(HIGH_CONTRAST_COLOR_COMBINATION_ENABLED_KEY, false);
        backGroundColor = settings.getString(BACK_GROUND_COLOR_KEY, BACK_GROUND_COLOR_DEFAULT_VALUE);
        backGroundColorEnabled = settings.getBoolean(BACK_GROUND_COLOR_ENABLED_KEY, false);
        textColor = settings.getString(TEXT_COLOR_KEY, TEXT_COLOR_DEFAULT_VALUE);
        textColorEnabled = settings.getBoolean(TEXT_COLOR_ENABLED_KEY, false);
        // A missing result format falls back to the fixed identifier "raw_response", which
        // getResponseMapper then has to find among the identifiers in MAPPERS.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Rejects a null or empty file input or result format. A whitespace-only string such as " "
     * passes, and the optional values are not checked at all, whether enabled or not.
     */
    void validateSettings() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String fileInput() {
        return fileInput;
    }

    void fileInput(String value) {
        fileInput = value;
    }

    String replaceAndInvertOption() {
        return replaceAndInvertOption;
    }

    void replaceAndInvertOption(String value) {
        replaceAndInvertOption = value;
    }

    boolean replaceAndInvertOptionEnabled() {
        return replaceAndInvertOptionEnabled;
    }

    void replaceAndInvertOptionEnabled(boolean value) {
        replaceAndInvertOptionEnabled = value;
    }

    String highContrastColorCombination() {
        return highContrastColorCombination;
    }

    void highContrastColorCombination(String value) {
        highContrastColorCombination = value;
    }

    boolean highContrastColorCombinationEnabled() {
        return highContrastColorCombinationEnabled;
    }

    void highContrastColorCombinationEnabled(boolean value) {
        highContrastColorCombinationEnabled = value;
    }

    String backGroundColor() {
        return backGroundColor;
    }

    void backGroundColor(String value) {
        backGroundColor = value;
    }

    boolean backGroundColorEnabled() {
        return backGroundColorEnabled;
    }

    void backGroundColorEnabled(boolean value) {
        backGroundColorEnabled = value;
    }

    String textColor() {
        return textColor;
    }

    void textColor(String value) {
        textColor = value;
    }

    boolean textColorEnabled() {
        return textColorEnabled;
    }

    void textColorEnabled(boolean value) {
        textColorEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order for the stored identifier. If none matches, orElseThrow raises
     * NoSuchElementException, so an identifier unknown to MAPPERS makes both configure and execute
     * fail.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
