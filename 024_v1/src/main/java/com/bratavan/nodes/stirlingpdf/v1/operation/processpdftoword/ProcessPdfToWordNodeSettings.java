/*
 * Holds the node's four options and saves, loads and checks them under fixed keys. The dialog and
 * the model each create their own instance and exchange values only through the node settings
 * objects. The output format and mapper choices are static arrays that the dialog shows directly.
 * The result format is stored as a mapper identifier, and getResponseMapper resolves it back to
 * the mapper.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftoword;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ProcessPdfToWordNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * A null default means an unconfigured node fails validateSettings until a file is chosen.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    static final String[] OUTPUT_FORMAT_VALUES = new String[]{
            "doc",
            "docx",
            "odt",
    };
    private static final String OUTPUT_FORMAT_KEY = "outputFormat";
    /**
     * Defaults to the first entry, "doc".
     */
    private static final String OUTPUT_FORMAT_DEFAULT_VALUE = OUTPUT_FORMAT_VALUES[0];
    private String outputFormat = OUTPUT_FORMAT_DEFAULT_VALUE;

    private static final String OUTPUT_FORMAT_ENABLED_KEY = "outputFormatEnabled";
    /**
     * Off by default, so no output format is sent unless the user enables it.
     */
    private boolean outputFormatEnabled = false;

    /**
     * A single mapper, which returns the body; its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(OUTPUT_FORMAT_KEY, outputFormat);
        settings.addBoolean(OUTPUT_FORMAT_ENABLED_KEY, outputFormatEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key lacking from the settings falls back to a default. The result-format fallback is
     * the literal "raw_response", which getResponseMapper can resolve only if it matches a MAPPERS
     * identifier.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        this.fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        this.outputFormat = settings.getString(OUTPUT_FORMAT_KEY, OUTPUT_FORMAT_DEFAULT_VALUE);
        this.outputFormatEnabled = settings.getBoolean(OUTPUT_FORMAT_ENABLED_KEY, false);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");

    }

    /**
     * Only the file input and result format are required; the output format is not checked against
     * OUTPUT_FORMAT_VALUES.
     */
    void validateSettings() throws InvalidSettingsException {

        if(fileInput == null || fileInput.isEmpty()){
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }

        if(resultFormat == null || resultFormat.isEmpty()){
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    String fileInput() {
        return fileInput;
    }

    void fileInput(String value) {
        this.fileInput = value;
    }

    String outputFormat() {
        return outputFormat;
    }

    void outputFormat(String value) {
        this.outputFormat = value;
    }

    boolean outputFormatEnabled() {
        return outputFormatEnabled;
    }

    void outputFormatEnabled(boolean value) {
        this.outputFormatEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper(){
        final String resultFormat = resultFormat();
        // Searches MAPPERS linearly by identifier, and the first match wins. No match makes
        // orElseThrow raise NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
