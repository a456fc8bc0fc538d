/*
 * Holds the auto-split operation's parameters: the input file, the duplex flag with its Enabled
 * flag, and the result format. It persists them under fixed keys, with a fallback for each missing
 * key, requires the file and format in validateSettings, and resolves the format to one of
 * MAPPERS. The dialog and the model each keep their own instance and exchange values only through
 * node settings.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.autosplitpdf;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AutoSplitPdfNodeSettings {

	private static final String FILE_INPUT_KEY = "fileInput";
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
	private String fileInput = FILE_INPUT_DEFAULT_VALUE;

	private static final String DUPLEX_MODE_KEY = "duplexMode";
	private static final boolean DUPLEX_MODE_DEFAULT_VALUE = false;
	/**
	 * A new instance uses this literal, but a load with the key absent uses
	 * DUPLEX_MODE_DEFAULT_VALUE, so keep them equal.
	 */
	private boolean duplexMode = false;

	private static final String DUPLEX_MODE_ENABLED_KEY = "duplexModeEnabled";
	private boolean duplexModeEnabled = false;

	/**
	 * The dialog's combo shows this array, and getResponseMapper searches it.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder()
					.withBody()
					.build(),
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Depends on MAPPERS being initialised first, which static initialisation in textual order
	 * guarantees only while MAPPERS stays declared above.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(FILE_INPUT_KEY, fileInput);
		settings.addBoolean(DUPLEX_MODE_KEY, duplexMode);
		settings.addBoolean(DUPLEX_MODE_ENABLED_KEY, duplexModeEnabled);

		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		duplexMode = settings.getBoolean(DUPLEX_MODE_KEY, DUPLEX_MODE_DEFAULT_VALUE);
		duplexModeEnabled = settings.getBoolean(DUPLEX_MODE_ENABLED_KEY, false);

		// Falls back to the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE. If
		// that string matches no identifier in MAPPERS, getResponseMapper throws.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * An empty string fails just like null. The duplex flags are never checked.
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

	boolean duplexMode() {
		return duplexMode;
	}

	void duplexMode(final boolean value) {
		duplexMode = value;
	}

	boolean duplexModeEnabled() {
		return duplexModeEnabled;
	}

	void duplexModeEnabled(final boolean value) {
		duplexModeEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat. With no match, or with a null
	 * format, orElseThrow raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
