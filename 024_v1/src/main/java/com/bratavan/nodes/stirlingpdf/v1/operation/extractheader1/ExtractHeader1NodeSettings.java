/*
 * Holds the node's four options, stores them under fixed keys in KNIME settings and resolves the
 * chosen result format to a response mapper. The dialog and the model each own an instance and
 * exchange values only through saveSettingsTo and loadSettingsFrom. validateSettings requires a
 * non-empty file path and result format, while the two fallback booleans always have a value.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractheader1;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ExtractHeader1NodeSettings {

	private static final String FILE_INPUT_KEY = "fileInput";
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
	private String fileInput = FILE_INPUT_DEFAULT_VALUE;

	private static final String USE_FIRST_TEXT_AS_FALLBACK_KEY = "useFirstTextAsFallback";
	private static final boolean USE_FIRST_TEXT_AS_FALLBACK_DEFAULT_VALUE = false;
	private boolean useFirstTextAsFallback = USE_FIRST_TEXT_AS_FALLBACK_DEFAULT_VALUE;

	private static final String USE_FIRST_TEXT_AS_FALLBACK_ENABLED_KEY = "useFirstTextAsFallbackEnabled";
	/**
	 * Shares the fallback value's false default, so unless it is switched on the fallback flag is
	 * not sent at all.
	 */
	private boolean useFirstTextAsFallbackEnabled = USE_FIRST_TEXT_AS_FALLBACK_DEFAULT_VALUE;

	/**
	 * The only mapper offered; the dialog's combo box is filled from this array, and the first
	 * entry's identifier is the default result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build()};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(FILE_INPUT_KEY, fileInput);
		settings.addBoolean(USE_FIRST_TEXT_AS_FALLBACK_KEY, useFirstTextAsFallback);
		settings.addBoolean(USE_FIRST_TEXT_AS_FALLBACK_ENABLED_KEY, useFirstTextAsFallbackEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each missing key falls back to a default, so settings saved without the enable flag load it
	 * as false. A missing result format loads the literal raw_response, which getResponseMapper
	 * must then find among the mappers' identifiers.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		useFirstTextAsFallback = settings.getBoolean(USE_FIRST_TEXT_AS_FALLBACK_KEY, USE_FIRST_TEXT_AS_FALLBACK_DEFAULT_VALUE);
		useFirstTextAsFallbackEnabled = settings.getBoolean(USE_FIRST_TEXT_AS_FALLBACK_ENABLED_KEY, USE_FIRST_TEXT_AS_FALLBACK_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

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

	boolean useFirstTextAsFallback() {
		return useFirstTextAsFallback;
	}

	void useFirstTextAsFallback(boolean value) {
		useFirstTextAsFallback = value;
	}

	boolean useFirstTextAsFallbackEnabled() {
		return useFirstTextAsFallbackEnabled;
	}

	void useFirstTextAsFallbackEnabled(boolean value) {
		useFirstTextAsFallbackEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored format. If none matches,
	 * including when the format is null, orElseThrow raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final var resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
