/*
 * Holds the flatten node's four settings, reads and writes them under fixed keys, and checks the
 * two required ones. The dialog and the model each keep their own instance and exchange values
 * only through saved settings. getResponseMapper turns the stored result-format identifier back
 * into an entry of MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.flatten;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class FlattenNodeSettings {
    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * There is no file by default, so validateSettings fails until a path is set.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    private static final String FLATTEN_ONLY_FORMS_KEY = "flattenOnlyForms";
    private static final boolean FLATTEN_ONLY_FORMS_DEFAULT_VALUE = false;
    private boolean flattenOnlyForms = FLATTEN_ONLY_FORMS_DEFAULT_VALUE;

    private static final String FLATTEN_ONLY_FORMS_ENABLED_KEY = "flattenOnlyFormsEnabled";
    /**
     * Off by default, so flattenOnlyForms is left out of the request until it is enabled.
     */
    private boolean flattenOnlyFormsEnabled = false;

    /**
     * Only one mapper is offered, built with the body option, and the dialog's combo box lists
     * exactly this array.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default result format is the first mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addBoolean(FLATTEN_ONLY_FORMS_KEY, flattenOnlyForms);
        settings.addBoolean(FLATTEN_ONLY_FORMS_ENABLED_KEY, flattenOnlyFormsEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key falls back to a default when it is absent, so settings saved without a key still
     * load.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        flattenOnlyForms = settings.getBoolean(FLATTEN_ONLY_FORMS_KEY, FLATTEN_ONLY_FORMS_DEFAULT_VALUE);
        flattenOnlyFormsEnabled = settings.getBoolean(FLATTEN_ONLY_FORMS_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Empty strings count as missing, the same as null.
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
        this.fileInput = value;
    }

    boolean flattenOnlyForms() {
        return flattenOnlyForms;
    }

    void flattenOnlyForms(final boolean value) {
        this.flattenOnlyForms = value;
    }

    boolean flattenOnlyFormsEnabled() {
        return flattenOnlyFormsEnabled;
    }

    void flattenOnlyFormsEnabled(final boolean value) {
        this.flattenOnlyFormsEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Linear search by identifier; orElseThrow raises NoSuchElementException when no mapper
     * matches.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
