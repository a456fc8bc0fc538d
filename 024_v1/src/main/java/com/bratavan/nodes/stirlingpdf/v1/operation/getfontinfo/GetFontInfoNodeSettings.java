/*
 * Holds the node's two string settings, the input file path and the result-format identifier, and
 * reads, writes and checks them under fixed keys. The format identifier is resolved to a
 * ResponseMapper by a lookup in MAPPERS, the same array the dialog's combo box shows.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getfontinfo;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

@SuppressWarnings("unused")
class GetFontInfoNodeSettings {

	//file input
	private static final String FILE_INPUT_KEY = "fileInput";

	/**
	 * There is no default file, so validateSettings rejects a fresh instance until a path is set.
	 */
	private static final String FILE_INPUT_DEFAULT_VALUE = null;

	private String fileInput = FILE_INPUT_DEFAULT_VALUE;

	//result format
	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
		new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * The default format is the identifier of the single mapper in MAPPERS.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	GetFontInfoNodeSettings() {
	}

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(FILE_INPUT_KEY, fileInput);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		// A missing format key falls back to "raw_response" rather than to
		// RESULT_FORMAT_DEFAULT_VALUE.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Both values must be non-null and non-empty. The file check runs first, so its message is
		// the one thrown when both are missing.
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
		// Returns the first mapper whose identifier equals the stored string; when nothing
		// matches, orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
