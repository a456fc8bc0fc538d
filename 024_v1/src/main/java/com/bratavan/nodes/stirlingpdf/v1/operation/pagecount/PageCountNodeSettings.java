/*
 * Holds the page-count filter options: the input file, a comparator and a page count (each with an
 * enabled flag), and the result format. It saves and loads them under fixed keys, checks that the
 * file and format are set, and maps the format to a ResponseMapper. The dialog and the node model
 * each keep their own instance and exchange values only through KNIME node settings.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pagecount;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class PageCountNodeSettings {

	//
	// fileInput
	//
	private static final String FILE_INPUT_KEY = "fileInput";
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
	private String fileInput = FILE_INPUT_DEFAULT_VALUE;


	//
	// comparator
	//
	final static String[] COMPARATOR_VALUES = {
			"Greater",
			"Equal",
			"Less"
	};
	private static final String COMPARATOR_KEY = "comparator";
	/**
	 * The default comparator is the first entry, "Greater".
	 */
	private static final String COMPARATOR_DEFAULT_VALUE = COMPARATOR_VALUES[0];
	private String comparator = COMPARATOR_DEFAULT_VALUE;

	//
	// comparator enabled
	//
	private static final String COMPARATOR_ENABLED_KEY = "comparatorEnabled";
	private boolean comparatorEnabled = false;

	//
	// pageCount
	//
	private static final String PAGE_COUNT_KEY = "pageCount";
	private static final String PAGE_COUNT_DEFAULT_VALUE = null;
	/**
	 * The page count stays a string and is never parsed here; it starts as null.
	 */
	private String pageCount = PAGE_COUNT_DEFAULT_VALUE;

	//
	// pageCount enabled
	//
	private static final String PAGE_COUNT_ENABLED_KEY = "pageCountEnabled";
	/**
	 * Like comparatorEnabled, this starts false and loads as false when missing, so a fresh
	 * instance marks neither optional field for sending.
	 */
	private boolean pageCountEnabled = false;


	//
	// Result format
	//
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE =
			MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Values are written even when their flag is off, so they come back when the option is ticked
	 * again.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(FILE_INPUT_KEY, fileInput);

		settings.addString(COMPARATOR_KEY, comparator);
		settings.addBoolean(COMPARATOR_ENABLED_KEY, comparatorEnabled);

		settings.addString(PAGE_COUNT_KEY, pageCount);
		settings.addBoolean(PAGE_COUNT_ENABLED_KEY, pageCountEnabled);

		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		fileInput = settings.getString(FILE_INPUT_KEY,
				FILE_INPUT_DEFAULT_VALUE);

		// A stored comparator is not checked against COMPARATOR_VALUES.
		comparator = settings.getString(COMPARATOR_KEY,
				COMPARATOR_DEFAULT_VALUE);
		comparatorEnabled = settings.getBoolean(COMPARATOR_ENABLED_KEY,
				false);

		pageCount = settings.getString(PAGE_COUNT_KEY,
				PAGE_COUNT_DEFAULT_VALUE);
		pageCountEnabled = settings.getBoolean(PAGE_COUNT_ENABLED_KEY,
				false);

		// A missing key falls back to the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
		// getResponseMapper succeeds only if a mapper has that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * The comparator and page count are not checked even when enabled, so an enabled page count
	 * with empty text passes. The first missing required value throws.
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

	String comparator() {
		return comparator;
	}

	void comparator(String value) {
		comparator = value;
	}

	boolean comparatorEnabled() {
		return comparatorEnabled;
	}

	void comparatorEnabled(boolean value) {
		comparatorEnabled = value;
	}

	String pageCount() {
		return pageCount;
	}

	void pageCount(String value) {
		pageCount = value;
	}

	boolean pageCountEnabled() {
		return pageCountEnabled;
	}

	void pageCountEnabled(boolean value) {
		pageCountEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Returns the first mapper in MAPPERS whose identifier equals resultFormat, or throws
	 * NoSuchElementException when none does.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(PageCountNodeSettings.MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
