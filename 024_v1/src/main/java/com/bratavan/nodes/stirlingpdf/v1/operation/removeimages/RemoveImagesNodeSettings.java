/*
 * Holds the image-removal node's two options, the input file path and the result format
 * identifier, and moves them to and from KNIME settings under fixed keys. The dialog and the node
 * model each keep their own instance. validateSettings requires both values to be non-null and
 * non-empty, and getResponseMapper turns the stored identifier back into one of the MAPPERS
 * entries.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removeimages;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RemoveImagesNodeSettings {

	// File Input
	private static final String FILE_INPUT_KEY = "fileInput";
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
	private String fileInput = FILE_INPUT_DEFAULT_VALUE;

	// Result Format
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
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
		this.fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		// Missing keys fall back to null for the file and to "raw_response" for the format; a null
		// file then fails validateSettings.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		if ((this.fileInput != null) && !this.fileInput.isEmpty()) {
		} else {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}
		if ((this.resultFormat != null) && !this.resultFormat.isEmpty()) {
		} else {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String fileInput() {
		return this.fileInput;
	}
	void fileInput(String value) {
		this.fileInput = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}
	void resultFormat(String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		var resultFormat = resultFormat();
		// The first mapper whose identifier equals the stored format wins; if none matches,
		// orElseThrow throws NoSuchElementException.
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
