/*
 * Holds four conversion options (input file path, PDF/A output format, the flag that enables it,
 * and the result-mapper identifier) and stores them under fixed keys in KNIME settings. The dialog
 * and the model each own an instance, and they exchange values only through saveSettingsTo and
 * loadSettingsFrom, which use the same keys. validateSettings enforces the required fields, and
 * getResponseMapper turns the stored identifier back into one of MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pdftopdfa;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class PdfToPdfANodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    /**
     * Choices offered by the dialog combo, the first being the default; loaded values are not
     * checked against this list.
     */
    static final String[] OUTPUT_FORMAT_VALUES = { "pdfa", "pdfa-1" };
    private static final String OUTPUT_FORMAT_KEY = "outputFormat";
    private static final String OUTPUT_FORMAT_DEFAULT_VALUE = OUTPUT_FORMAT_VALUES[0];
    private String outputFormat = OUTPUT_FORMAT_DEFAULT_VALUE;
    private static final String OUTPUT_FORMAT_ENABLED_KEY = "outputFormatEnabled";
    /**
     * Defaults to false, so outputFormat is sent only when the user opts in.
     */
    private boolean outputFormatEnabled = false;

    /**
     * The only available mapper, built with the body option; its identifier is the default result
     * format.
     */
    static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().withBody().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, this.fileInput);
        settings.addString(OUTPUT_FORMAT_KEY, this.outputFormat);
        settings.addBoolean(OUTPUT_FORMAT_ENABLED_KEY, this.outputFormatEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each read falls back to a default when its key is absent, so empty settings load without
        // error.
        this.fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        this.outputFormat = settings.getString(OUTPUT_FORMAT_KEY, OUTPUT_FORMAT_DEFAULT_VALUE);
        this.outputFormatEnabled = settings.getBoolean(OUTPUT_FORMAT_ENABLED_KEY, false);
        // A missing result-format key yields the literal "raw_response".
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Null and empty values are both rejected; the output format is not checked because it
        // always has a default.
        if (this.fileInput == null || this.fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String fileInput() {
        return this.fileInput;
    }

    void fileInput(final String val) {
        this.fileInput = val;
    }

    String outputFormat() {
        return this.outputFormat;
    }

    void outputFormat(final String val) {
        this.outputFormat = val;
    }

    boolean outputFormatEnabled() {
        return this.outputFormatEnabled;
    }

    void outputFormatEnabled(final boolean val) {
        this.outputFormatEnabled = val;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String val) {
        this.resultFormat = val;
    }

    /**
     * Searches MAPPERS by identifier equality and returns the first match. No match, including a
     * null resultFormat, makes orElseThrow throw NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst().orElseThrow();
    }
}
