/*
 * Holds the two persisted settings, the PDF path and the result-format identifier, plus the list
 * of mappers that identifier may name. The dialog and the model each own an instance and persist
 * it through the same keys. validateSettings requires both strings to be non-null and non-empty.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpdfinfo;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetPdfInfoNodeSettings {

	private static final String FILE_INPUT_KEY = "fileInput";
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
	private String fileInput = FILE_INPUT_DEFAULT_VALUE;

	/**
	 * Only one mapper is declared, built to include the response body. Its identifier is the
	 * default result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(FILE_INPUT_KEY, fileInput);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		// getString with a fallback means missing keys load without an exception.
		fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		if ((fileInput == null) || fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}
		if ((resultFormat == null) || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String fileInput() {
		return fileInput;
	}

	void fileInput(String value) {
		fileInput = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Searches MAPPERS linearly for a matching identifier. No match makes orElseThrow throw
	 * NoSuchElementException, which none of the callers catch.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
