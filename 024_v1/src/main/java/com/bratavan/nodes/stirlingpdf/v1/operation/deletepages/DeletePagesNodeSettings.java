package com.bratavan.nodes.stirlingpdf.v1.operation.deletepages;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Holds the delete-pages configuration. Every key written by saveSettingsTo is read back by
 * loadSettingsFrom with a default, so settings saved without a key still load.
 */
class DeletePagesNodeSettings {
    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String PAGE_NUMBERS_KEY = "pageNumbers";
    private static final String PAGE_NUMBERS_DEFAULT_VALUE = "all";
    private String pageNumbers = PAGE_NUMBERS_DEFAULT_VALUE;

    private static final String PAGE_NUMBERS_ENABLED_KEY = "pageNumbersEnabled";
    private boolean pageNumbersEnabled = false;

    /**
     * The result formats offered by the node. The first entry is the default, and
     * getResponseMapper only resolves identifiers listed here.
     */
    static final ResponseMapper[] MAPPERS = {
    		new SimpleResponseMapper.Builder().withBody().build()
    	};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves the settings to the given {@link NodeSettingsWO}.
     *
     * @param settings the settings to save to
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(PAGE_NUMBERS_KEY, pageNumbers);
        settings.addBoolean(PAGE_NUMBERS_ENABLED_KEY, pageNumbersEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads the settings from the given {@link NodeSettingsRO}.
     *
     * @param settings the settings to load from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // always use default values to improve backwards compatibility
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        pageNumbers = settings.getString(PAGE_NUMBERS_KEY, PAGE_NUMBERS_DEFAULT_VALUE);
        pageNumbersEnabled = settings.getBoolean(PAGE_NUMBERS_ENABLED_KEY, false);
        // If the result format key is missing, it loads as the literal "raw_response".
        // getResponseMapper throws unless some mapper in MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates the current settings.
     *
     * @throws InvalidSettingsException if any of the settings are invalid
     */
    void validateSettings() throws InvalidSettingsException {
        // Only the file and the result format are required. pageNumbers and its enabled flag are
        // kept as given, empty or not.
        if ((fileInput == null) || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cFile Input\u201d is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }


    /**
     * @return the fileInput
     */
    String fileInput() {
        return fileInput;
    }

    /**
     * @param value the "fileInput" to set
     */
    void fileInput(final String value) {
        fileInput = value;
    }

    /**
     * @return the pageNumbers
     */
    String pageNumbers() {
        return pageNumbers;
    }

    /**
     * @param value the "pageNumbers" to set
     */
    void pageNumbers(final String value) {
        pageNumbers = value;
    }

    /**
     * @return the pageNumbersEnabled
     */
    boolean pageNumbersEnabled() {
        return pageNumbersEnabled;
    }

    /**
     * @param value the "pageNumbersEnabled" to set
     */
    void pageNumbersEnabled(final boolean value) {
        pageNumbersEnabled = value;
    }

    /**
     * @return the resultFormat
     */
    String resultFormat() {
        return resultFormat;
    }

    /**
     * @param value the "resultFormat" to set
     */
    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * @return a {@link ResponseMapper} for the currently selected result
     *         format
     */
    ResponseMapper getResponseMapper() {
    	// The stored format must equal a mapper identifier exactly. A null or unknown format makes
    	// orElseThrow throw NoSuchElementException.
    	final String resultFormat = resultFormat();
    	return Arrays.stream(MAPPERS)
    		.filter(m -> m.identifier().equals(resultFormat))
    		.findFirst()
    		.orElseThrow();
    }

}
