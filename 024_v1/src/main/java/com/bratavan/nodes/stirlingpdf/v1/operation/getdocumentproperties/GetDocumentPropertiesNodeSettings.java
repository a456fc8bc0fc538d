/*
 * Holds the node's two settings, the input file path and the result format identifier, and
 * converts them to and from KNIME settings under fixed keys. The dialog and the model each keep
 * their own instance. The format identifier is resolved to a mapper from MAPPERS when a table or
 * spec is needed.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getdocumentproperties;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetDocumentPropertiesNodeSettings {

	private static final String FILE_INPUT_KEY = "fileInput";

	/**
	 * A null default means validation fails until a file path has been set.
	 */
	private static final String FILE_INPUT_DEFAULT_VALUE = null;

	private String fileInput = FILE_INPUT_DEFAULT_VALUE;

	/**
	 * The only available mapper, built to produce a table from the response body. Its identifier
	 * becomes the default result format.
	 */
	static final ResponseMapper[] MAPPERS =
			new ResponseMapper[] {new SimpleResponseMapper.Builder().withBody().build()};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(FILE_INPUT_KEY, fileInput);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// An empty string is rejected the same way as null.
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
		fileInput = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// Returns the first mapper whose identifier equals the stored format. An unmatched
		// identifier makes orElseThrow throw NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
