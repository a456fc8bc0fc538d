/*
 * Keeps the options of a PDF overlay request in plain fields. It writes them to and reads them
 * from KNIME node settings under fixed keys, checks the required ones, and maps the chosen result
 * format to a ResponseMapper. The optional values overlayFiles, counts and overlayPosition each
 * have an enabled flag stored beside them, so a value and whether to use it are saved separately.
 * A caller loads or sets values, calls validateSettings, then reads them through the accessors.
 * getResponseMapper only succeeds when resultFormat equals the identifier of an entry in MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.overlaypdfs;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class OverlayPdfsNodeSettings {

	//
	// fileInput
	//
	private static final String FILE_INPUT_KEY = "fileInput";
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
	private String fileInput = FILE_INPUT_DEFAULT_VALUE;


	//
	// overlayFiles
	//
	private static final String OVERLAY_FILES_KEY = "overlayFiles";
	/**
	 * This default is a one-element array holding null, not an empty array. Every new instance
	 * starts with this same array object in overlayFiles, so writing into its element would change
	 * the default for all instances.
	 */
	private static final String[] OVERLAY_FILES_DEFAULT_VALUE = new String[1];
	private String[] overlayFiles = OVERLAY_FILES_DEFAULT_VALUE;

	//
	// overlayFiles enabled
	//
	private static final String OVERLAY_FILES_ENABLED_KEY = "overlayFilesEnabled";
	private boolean overlayFilesEnabled = false;

	//
	// overlayMode
	//
	private static final String OVERLAY_MODE_KEY = "overlayMode";
	private static final String OVERLAY_MODE_DEFAULT_VALUE = null;
	private String overlayMode = OVERLAY_MODE_DEFAULT_VALUE;


	//
	// counts
	//
	private static final String COUNTS_KEY = "counts";
	/**
	 * This has the same one-null-element default as the overlay files, and all instances share it
	 * in the same way.
	 */
	private static final String[] COUNTS_DEFAULT_VALUE = new String[1];
	private String[] counts = COUNTS_DEFAULT_VALUE;

	//
	// counts enabled
	//
	private static final String COUNTS_ENABLED_KEY = "countsEnabled";
	private boolean countsEnabled = false;

	//
	// overlayPosition
	//
	private static final String OVERLAY_POSITION_KEY = "overlayPosition";
	/**
	 * These are boxed so the minimum and maximum can be null, which sets no bound. The default is
	 * unboxed into the int field below.
	 */
	static final Integer OVERLAY_POSITION_DEFAULT_VALUE = 0;
	static final Integer OVERLAY_POSITION_MINIMUM_VALUE = null;
	static final Integer OVERLAY_POSITION_MAXIMUM_VALUE = null;
	private int overlayPosition = OVERLAY_POSITION_DEFAULT_VALUE;

	//
	// overlayPosition enabled
	//
	private static final String OVERLAY_POSITION_ENABLED_KEY = "overlayPositionEnabled";
	/**
	 * Enabled flags start false and load as false when their key is missing, so a fresh instance
	 * marks none of the optional values for use.
	 */
	private boolean overlayPositionEnabled = false;

	//
	// Result format
	//
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default format is whatever identifier the first and only mapper reports.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE =
			MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Every value is written whether or not its enabled flag is set, so unticking an option keeps
	 * its value for later.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(FILE_INPUT_KEY, fileInput);

		settings.addStringArray(OVERLAY_FILES_KEY, overlayFiles);
		settings.addBoolean(OVERLAY_FILES_ENABLED_KEY, overlayFilesEnabled);

		settings.addString(OVERLAY_MODE_KEY, overlayMode);

		settings.addStringArray(COUNTS_KEY, counts);
		settings.addBoolean(COUNTS_ENABLED_KEY, countsEnabled);

		settings.addInt(OVERLAY_POSITION_KEY, overlayPosition);
		settings.addBoolean(OVERLAY_POSITION_ENABLED_KEY, overlayPositionEnabled);

		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		fileInput = settings.getString(FILE_INPUT_KEY,
				FILE_INPUT_DEFAULT_VALUE);

		overlayFiles = settings.getStringArray(OVERLAY_FILES_KEY,
				OVERLAY_FILES_DEFAULT_VALUE);
		overlayFilesEnabled = settings.getBoolean(OVERLAY_FILES_ENABLED_KEY,
				false);

		overlayMode = settings.getString(OVERLAY_MODE_KEY,
				OVERLAY_MODE_DEFAULT_VALUE);

		counts = settings.getStringArray(COUNTS_KEY,
				COUNTS_DEFAULT_VALUE);
		countsEnabled = settings.getBoolean(COUNTS_ENABLED_KEY,
				false);

		overlayPosition = settings.getInt(OVERLAY_POSITION_KEY,
				OVERLAY_POSITION_DEFAULT_VALUE);
		overlayPositionEnabled = settings.getBoolean(OVERLAY_POSITION_ENABLED_KEY,
				false);

		// A missing key falls back to the literal "raw_response" rather than
		// RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then only works if some mapper's
		// identifier is that string.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only File Input, Overlay Mode and Result Format are required. The arrays and the overlay
	 * position are not checked, enabled or not. The first missing value throws, so the message
	 * names one field at a time.
	 */
	void validateSettings() throws InvalidSettingsException {

		if (fileInput == null || fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}
		if (overlayMode == null || overlayMode.isEmpty()) {
			throw new InvalidSettingsException("Value for “Overlay Mode” is required.");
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

	String[] overlayFiles() {
		return overlayFiles;
	}

	void overlayFiles(String[] value) {
		overlayFiles = value;
	}

	boolean overlayFilesEnabled() {
		return overlayFilesEnabled;
	}

	void overlayFilesEnabled(boolean value) {
		overlayFilesEnabled = value;
	}

	String overlayMode() {
		return overlayMode;
	}

	void overlayMode(String value) {
		overlayMode = value;
	}

	String[] counts() {
		return counts;
	}

	void counts(String[] value) {
		counts = value;
	}

	boolean countsEnabled() {
		return countsEnabled;
	}

	void countsEnabled(boolean value) {
		countsEnabled = value;
	}

	int overlayPosition() {
		return overlayPosition;
	}

	void overlayPosition(int value) {
		overlayPosition = value;
	}

	boolean overlayPositionEnabled() {
		return overlayPositionEnabled;
	}

	void overlayPositionEnabled(boolean value) {
		overlayPositionEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Searches MAPPERS in order for the first identifier equal to resultFormat. With no match,
	 * orElseThrow raises NoSuchElementException. The local copy is effectively final so the lambda
	 * can capture it.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(OverlayPdfsNodeSettings.MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
