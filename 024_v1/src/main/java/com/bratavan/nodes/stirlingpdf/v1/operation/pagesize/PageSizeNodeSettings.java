/*
 * Holds the page-size filter options and persists them under fixed keys in KNIME node settings.
 * The dialog and the model each keep their own instance. They fill it through the accessor pairs
 * or loadSettingsFrom, and write it with saveSettingsTo. validateSettings enforces the required
 * fields, and getResponseMapper resolves the stored result-format identifier to an entry of
 * MAPPERS.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pagesize;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class PageSizeNodeSettings {

	private static final String FILE_INPUT_KEY = "fileInput";
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
	/**
	 * Input PDF to filter
	 */
	private String fileInput = FILE_INPUT_DEFAULT_VALUE;

	/**
	 * These are the choices in the dialog combo. The chosen string is sent to the server
	 * unchanged, and only when comparatorEnabled is true.
	 */
	static final String[] COMPARATOR_VALUES = {
			"Greater",
			"Equal",
			"Less" };
	private static final String COMPARATOR_KEY = "comparator";
	private static final String COMPARATOR_DEFAULT_VALUE = COMPARATOR_VALUES[0];
	/**
	 * The comparator for the page size
	 */
	private String comparator = COMPARATOR_DEFAULT_VALUE;

	private static final String COMPARATOR_ENABLED_KEY = "comparatorEnabled";
	/**
	 * Whether the comparator is enabled
	 */
	private boolean comparatorEnabled = false;

	private static final String STANDARD_PAGE_SIZE_KEY = "standardPageSize";
	private static final String STANDARD_PAGE_SIZE_DEFAULT_VALUE = null;
	private String standardPageSize = STANDARD_PAGE_SIZE_DEFAULT_VALUE;

	/**
	 * A single mapper that exports the response body. Its identifier serves as the result-format
	 * default for new instances.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()
	};

	static final private String RESULT_FORMAT_KEY = "resultFormat";
	static final private String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	/**
	 * Specifies the data in the response that is exported as a KNIME table when the node is executed.
	 */
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every field under its own key, and loadSettingsFrom reads them back with the same
	 * keys.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(FILE_INPUT_KEY, fileInput);
		settings.addString(COMPARATOR_KEY, comparator);
		settings.addBoolean(COMPARATOR_ENABLED_KEY, comparatorEnabled);
		settings.addString(STANDARD_PAGE_SIZE_KEY, standardPageSize);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);

	}

	/**
	 * Missing keys fall back to the field defaults, except the result format, which falls back to
	 * the literal "raw_response" instead of RESULT_FORMAT_DEFAULT_VALUE.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		comparator = settings.getString(COMPARATOR_KEY, COMPARATOR_DEFAULT_VALUE);
		comparatorEnabled = settings.getBoolean(COMPARATOR_ENABLED_KEY, false);
		standardPageSize = settings.getString(STANDARD_PAGE_SIZE_KEY, STANDARD_PAGE_SIZE_DEFAULT_VALUE);

		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * The comparator and its flag are not checked, because the comparator is optional and always
	 * starts from a default value.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (fileInput == null || fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}
		if (standardPageSize == null || standardPageSize.isEmpty()) {
			throw new InvalidSettingsException("Value for “Standard Page Size” is required.");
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

	String standardPageSize() {
		return standardPageSize;
	}

	void standardPageSize(String value) {
		standardPageSize = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored format. With no match,
	 * orElseThrow throws NoSuchElementException, which neither configure nor execute catches.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
