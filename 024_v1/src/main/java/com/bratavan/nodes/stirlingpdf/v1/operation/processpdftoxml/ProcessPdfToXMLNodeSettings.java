/*
 * Holds the node's two string settings, the input file path and the identifier of the response
 * mapper, and moves them to and from KNIME settings under fixed keys. validateSettings rejects
 * null or empty values. getResponseMapper resolves the stored identifier against MAPPERS, the same
 * array the dialog offers.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftoxml;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ProcessPdfToXMLNodeSettings {
	private final static String FILE_INPUT_KEY = "fileInput";
	/**
	 * A null default means a fresh or unconfigured node fails validation until a file is chosen.
	 */
	private final static String FILE_INPUT_DEFAULT_VALUE = null;
	private String fileInput = FILE_INPUT_DEFAULT_VALUE;

	/**
	 * The only mapper on offer; it is built with withBody.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};
	private final static String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Reads MAPPERS, so this constant must stay declared after that array for static
	 * initialisation to see it filled.
	 */
	private final static String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(FILE_INPUT_KEY, fileInput);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// A missing key yields the null default, which validateSettings then rejects.
		fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		// A missing key yields the text "raw_response" as the stored identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// An empty string counts as missing, the same as null.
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

	/**
	 * Returns the first MAPPERS entry whose identifier equals the stored text; with no match,
	 * orElseThrow raises NoSuchElementException, which configure, execute and the dialog's load
	 * all meet.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = this.resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
}
