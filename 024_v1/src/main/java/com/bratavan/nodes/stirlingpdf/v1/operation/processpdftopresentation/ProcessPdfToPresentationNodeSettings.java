/*
 * Holds, stores and checks the conversion options: input file path, output format and its enable
 * flag, and result-format identifier. Values are written and read under fixed keys, with defaults
 * when a key is missing. The fixed lists of formats and response mappers are shared with the
 * dialog. getResponseMapper resolves the stored identifier against MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftopresentation;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ProcessPdfToPresentationNodeSettings {
    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * With no default path, validation fails until a file is chosen.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    static final String[] OUTPUT_FORMAT_VALUES = { "ppt", "pptx", "odp" };
    private static final String OUTPUT_FORMAT_KEY = "outputFormat";
    /**
     * Defaults to the first listed format, "ppt".
     */
    private static final String OUTPUT_FORMAT_DEFAULT_VALUE = OUTPUT_FORMAT_VALUES[0];
    private String outputFormat = OUTPUT_FORMAT_DEFAULT_VALUE;

    private static final String OUTPUT_FORMAT_ENABLED_KEY = "outputFormatEnabled";
    /**
     * Off by default, so a stored format is not sent unless enabled.
     */
    private boolean outputFormatEnabled = false;

    /**
     * Only one mapper is offered, and its identifier is the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build(), };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(OUTPUT_FORMAT_KEY, outputFormat);
        settings.addBoolean(OUTPUT_FORMAT_ENABLED_KEY, outputFormatEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        outputFormat = settings.getString(OUTPUT_FORMAT_KEY, OUTPUT_FORMAT_DEFAULT_VALUE);
        outputFormatEnabled = settings.getBoolean(OUTPUT_FORMAT_ENABLED_KEY, false);
        // A missing key falls back to "raw_response", which getResponseMapper must then find among
        // MAPPERS.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the file path and result format are required; the output format is not checked.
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

    void fileInput(final String value) {
        fileInput = value;
    }

    String outputFormat() {
        return outputFormat;
    }

    void outputFormat(final String value) {
        outputFormat = value;
    }

    boolean outputFormatEnabled() {
        return outputFormatEnabled;
    }

    void outputFormatEnabled(final boolean value) {
        outputFormatEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // The first mapper whose identifier matches wins. No match throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
