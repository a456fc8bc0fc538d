/*
 * Holds the node's two string settings, the input file path and the result format identifier, and
 * writes, reads and checks them against a NodeSettings store. The result format names one of the
 * ResponseMapper objects in MAPPERS, and getResponseMapper resolves it each time it is needed.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftohtml;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ProcessPdfToHTMLNodeSettings {

    private static final String FILE_INPUT_KEY = "fileInput";
    private static final String FILE_INPUT_DEFAULT_VALUE = null;
    private String fileInput = FILE_INPUT_DEFAULT_VALUE;
    /**
     * Holds a single simple mapper built with the response body; its identifier is the default
     * result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build(),
    };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(FILE_INPUT_KEY, fileInput);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings
                .getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		// A missing key falls back to the identifier raw_response.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

    void validateSettings() throws InvalidSettingsException {
        // Null and empty strings are both rejected. The file path is checked first, so it is the
        // one reported when both values are missing.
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

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Linear search over MAPPERS by identifier; the first match wins, and an unknown
		// identifier throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
