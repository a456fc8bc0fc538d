/*
 * Holds the node's two string settings, the file path and the result-format identifier, and stores
 * them under fixed keys. It checks that both are non-empty and resolves the identifier to one of
 * the MAPPERS entries. The dialog, which offers the same array as its choices, and the model share
 * this class.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpagedimensions;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetPageDimensionsNodeSettings {

    private final static String FILE_INPUT_KEY = "fileInput";
    /**
     * A null default leaves the node unconfigured until a path is set; validateSettings rejects
     * it.
     */
    private final static String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    /**
     * Only one mapper exists, and it returns the response body; the default format is whichever
     * entry comes first.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    private final static String RESULT_FORMAT_KEY = "resultFormat";
    private final static String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        // A missing key gives a null file path and the literal identifier "raw_response" for the
        // format.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Null and empty are both rejected; the file is checked first, so when both values are missing
     * only its message appears.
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

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * A linear search for an exact identifier match; orElseThrow raises NoSuchElementException
     * when nothing matches, and that reaches configure, execute and the dialog load.
     */
    ResponseMapper getResponseMapper() {
        final var identifier = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(identifier))
            .findFirst()
            .orElseThrow();
    }
}
