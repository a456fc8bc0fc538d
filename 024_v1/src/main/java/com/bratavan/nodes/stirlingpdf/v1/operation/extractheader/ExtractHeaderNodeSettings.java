/*
 * Holds this node's two options, the input file path and the result-format identifier, and moves
 * them to and from KNIME NodeSettings under fixed keys. The dialog and the model each keep their
 * own instance and exchange values only through saved settings. getResponseMapper, called by both,
 * resolves the format string back to one entry of MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractheader;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ExtractHeaderNodeSettings {
    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;

    /**
     * Only one mapper is offered; its identifier is the initial format, and the dialog lists
     * exactly these entries.
     */
    static final ResponseMapper[] MAPPERS = {
    		new SimpleResponseMapper.Builder().withBody().build()
    	};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // always use default values to improve backwards compatibility
        fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        // A missing key falls back to the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then succeeds only if some mapper carries
        // that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Both null and empty paths are rejected; the path is not checked for existence.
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
    	// A linear search by exact, case-sensitive identifier. orElseThrow raises
    	// NoSuchElementException when nothing matches, and a null resultFormat also ends there,
    	// because equals(null) is false.
    	final String resultFormat = resultFormat();
    	return Arrays.stream(MAPPERS)
    		.filter(m -> m.identifier().equals(resultFormat))
    		.findFirst()
    		.orElseThrow();
    }

}
