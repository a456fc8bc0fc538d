/*
 * Holds the node's two string settings, a file path and a result-format identifier, and saves or
 * loads them under the keys "fileInput" and "resultFormat". It also validates them and resolves
 * the identifier to one of the mappers. The dialog and the model each keep their own instance and
 * exchange values only through the framework's settings objects.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removecertsignpdf;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RemoveCertSignPDFNodeSettings {

    // File Input
    private static final String FILE_INPUT_KEY = "fileInput";
    /**
     * A null default leaves a fresh node unconfigured: validateSettings rejects it until a file is
     * chosen.
     */
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    // Result Format
    final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default identifier is taken from the first, and here only, mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);

    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // getString with a default returns that default when the key is absent.
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);

        // Result Format
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Both values must be non-null and non-empty, so "" fails the same way as null.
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
        this.fileInput = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored string. orElseThrow throws
     * NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        // A local copy is needed because the lambda may only capture an effectively final
        // variable.
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst().orElseThrow();
    }

}
