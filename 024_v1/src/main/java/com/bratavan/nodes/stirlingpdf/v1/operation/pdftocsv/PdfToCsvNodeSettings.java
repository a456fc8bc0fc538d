/*
 * Holds the node's four settings: input file path, page selection text, whether to send that
 * selection, and the result-format identifier. It writes and reads them under fixed keys in KNIME
 * settings. The dialog and the model each keep their own instance. The format is stored as a
 * string and resolved to one of MAPPERS by getResponseMapper. If a key is renamed, values saved
 * under the old name fall back to the defaults on load.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pdftocsv;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class PdfToCsvNodeSettings {

	private static final String FILE_INPUT_KEY = "fileInput";
	/**
	 * A null default means a new node fails validateSettings until a file is chosen.
	 */
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
	private String fileInput = FILE_INPUT_DEFAULT_VALUE;

	private static final String PAGE_NUMBERS_KEY = "pageNumbers";
	/**
	 * Default page text, sent only when pageNumbersEnabled is true.
	 */
	private static final String PAGE_NUMBERS_DEFAULT_VALUE = "all";
	private String pageNumbers = PAGE_NUMBERS_DEFAULT_VALUE;

	private static final String PAGE_NUMBERS_ENABLED_KEY = "pageNumbersEnabled";
	private boolean pageNumbersEnabled = false;

	/**
	 * A single mapper built to use the response body; its identifier is the default format and the
	 * only value getResponseMapper can resolve.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(FILE_INPUT_KEY, fileInput);
		settings.addString(PAGE_NUMBERS_KEY, pageNumbers);
		settings.addBoolean(PAGE_NUMBERS_ENABLED_KEY, pageNumbersEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Every read supplies a default, so a settings object missing a key still loads instead of
	 * throwing.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		pageNumbers = settings.getString(PAGE_NUMBERS_KEY, PAGE_NUMBERS_DEFAULT_VALUE);
		pageNumbersEnabled = settings.getBoolean(PAGE_NUMBERS_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks presence only: the page text is not checked, and a format that names no mapper passes
	 * here but fails later in getResponseMapper.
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
		fileInput = value;
	}

	String pageNumbers() {
		return pageNumbers;
	}

	void pageNumbers(String value) {
		pageNumbers = value;
	}

	boolean pageNumbersEnabled() {
		return pageNumbersEnabled;
	}

	void pageNumbersEnabled(boolean value) {
		pageNumbersEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored format; orElseThrow raises
	 * NoSuchElementException when none matches.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
		        .filter(m -> m.identifier().equals(resultFormat))
		        .findFirst()
		        .orElseThrow();
	}

}
