/*
 * Holds the node's five parameters, each with its own settings key and default, and copies them to
 * and from the framework's settings objects. The dialog and the model each own a separate
 * instance. Both fill it through loadSettingsFrom, and the dialog also fills it through its
 * setters. validateSettings requires a file, a search text and a result format. getResponseMapper
 * turns the stored result-format identifier back into one of the MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.containstext;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ContainsTextNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;
    private static final String PAGE_NUMBERS_KEY = "pageNumbers";
    /**
     * Used when the key is absent. The value is sent only when pageNumbersEnabled is true.
     */
    private static final String PAGE_NUMBERS_DEFAULT_VALUE = "all";
    private String pageNumbers = PAGE_NUMBERS_DEFAULT_VALUE;
    private static final String PAGE_NUMBERS_ENABLED_KEY = "pageNumbersEnabled";
    private boolean pageNumbersEnabled = false;
    private static final String TEXT_KEY = "text";
    private static final String TEXT_DEFAULT_VALUE = null;
    private String text = TEXT_DEFAULT_VALUE;

    /**
     * There is exactly one mapper, built to take the response body. Its identifier is the default
     * result format.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * MAPPERS is declared above this field, so the static initializers run in the right order and
     * MAPPERS[0] already exists here.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(PAGE_NUMBERS_KEY, pageNumbers);
        settings.addBoolean(PAGE_NUMBERS_ENABLED_KEY, pageNumbersEnabled);
        settings.addString(TEXT_KEY, text);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        pageNumbers = settings.getString(PAGE_NUMBERS_KEY, PAGE_NUMBERS_DEFAULT_VALUE);
        pageNumbersEnabled = settings.getBoolean(PAGE_NUMBERS_ENABLED_KEY, false);
        text = settings.getString(TEXT_KEY, TEXT_DEFAULT_VALUE);
        // A missing key falls back to the literal "raw_response", not to
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then succeeds only if a mapper carries
        // that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Empty strings count as missing. Page numbers are not checked because they are optional and
     * controlled by their checkbox.
     */
    void validateSettings() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }

        if (text == null || text.isEmpty()) {
            throw new InvalidSettingsException("Value for “Text” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String fileInput() {
        return fileInput;
    }

    void fileInput(final String value) {
        fileInput = value;
    }

    String pageNumbers() {
        return pageNumbers;
    }

    void pageNumbers(final String value) {
        pageNumbers = value;
    }

    boolean pageNumbersEnabled() {
        return pageNumbersEnabled;
    }

    void pageNumbersEnabled(final boolean value) {
        pageNumbersEnabled = value;
    }

    String text() {
        return text;
    }

    void text(final String value) {
        text = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored one. If none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
