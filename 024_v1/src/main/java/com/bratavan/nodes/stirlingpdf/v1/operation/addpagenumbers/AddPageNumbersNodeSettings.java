/*
 * Holds the add-page-numbers form parameters for one node, stores them in KNIME settings under
 * fixed keys, and checks that the required ones are present. Four optional parameters pair a value
 * with an enabled flag, and the model sends a value only while its flag is true. saveSettingsTo
 * and loadSettingsFrom use the same keys, and loading falls back to a default for each missing
 * key. The result format picks one entry of MAPPERS by identifier, and the model uses that mapper
 * to describe and build its output table.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addpagenumbers;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Plain mutable holder with package access. It is not synchronized and is read by the model's
 * configure and execute.
 */
class AddPageNumbersNodeSettings {

	// ###############
	// File Input
	// ###############

	private static final String FILE_INPUT_KEY = "fileInput";
	/**
	 * A null default means a fresh node fails validateSettings until a file is chosen.
	 */
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
	private String fileInput = FILE_INPUT_DEFAULT_VALUE;

	// ###############
	// Page Numbers
	// ###############

	private static final String PAGE_NUMBERS_KEY = "pageNumbers";
	/**
	 * Sent only while pageNumbersEnabled is true; the stored text is kept when the flag is off.
	 */
	private static final String PAGE_NUMBERS_DEFAULT_VALUE = "all";
	private String pageNumbers = PAGE_NUMBERS_DEFAULT_VALUE;
	private static final String PAGE_NUMBERS_ENABLED_KEY = "pageNumbersEnabled";
	private boolean pageNumbersEnabled = false;

	// ###############
	// Custom Margin
	// ###############

	static final String[] CUSTOM_MARGIN_VALUES = {"small", "medium", "large", "x-large"};
	private static final String CUSTOM_MARGIN_KEY = "customMargin";
	/**
	 * The default is one of CUSTOM_MARGIN_VALUES, but the setter and loadSettingsFrom store any
	 * string.
	 */
	private static final String CUSTOM_MARGIN_DEFAULT_VALUE = "medium";
	private String customMargin = CUSTOM_MARGIN_DEFAULT_VALUE;
	private static final String CUSTOM_MARGIN_ENABLED_KEY = "customMarginEnabled";
	private boolean customMarginEnabled = false;

	// ###############
	// Font Size
	// ###############

	private static final String FONT_SIZE_KEY = "fontSize";
	/**
	 * Not required by validateSettings, so it can stay null through to the request.
	 */
	private static final String FONT_SIZE_DEFAULT_VALUE = null;
	private String fontSize = FONT_SIZE_DEFAULT_VALUE;

	// ###############
	// Font Type
	// ###############

	static final String[] FONT_TYPE_VALUES = {"helvetica", "courier", "times"};
	private static final String FONT_TYPE_KEY = "fontType";
	/**
	 * Defaults to the first listed value, "helvetica".
	 */
	private static final String FONT_TYPE_DEFAULT_VALUE = FONT_TYPE_VALUES[0];
	private String fontType = FONT_TYPE_DEFAULT_VALUE;

	// ###############
	// Position
	// ###############

	private static final String POSITION_KEY = "position";
	/**
	 * Integer constants, visible across the package, so other classes there can read the default
	 * and bounds; the field below unboxes the default to an int.
	 */
	static final Integer POSITION_DEFAULT_VALUE = 1;
	static final Integer POSITION_MINIMUM_VALUE = 1;
	static final Integer POSITION_MAXIMUM_VALUE = 9;
	private int position = POSITION_DEFAULT_VALUE;

	// ###############
	// Starting Number
	// ###############

	private static final String STARTING_NUMBER_KEY = "startingNumber";
	static final Integer STARTING_NUMBER_DEFAULT_VALUE = 1;
	static final Integer STARTING_NUMBER_MINIMUM_VALUE = 1;
	static final Integer STARTING_NUMBER_MAXIMUM_VALUE = null;
	private int startingNumber = STARTING_NUMBER_DEFAULT_VALUE;

	// ###############
	// Pages to Number
	// ###############

	private static final String PAGES_TO_NUMBER_KEY = "pagesToNumber";
	/**
	 * Sent only while pagesToNumberEnabled is true.
	 */
	private static final String PAGES_TO_NUMBER_DEFAULT_VALUE = "all";
	private String pagesToNumber = PAGES_TO_NUMBER_DEFAULT_VALUE;
	private static final String PAGES_TO_NUMBER_ENABLED_KEY = "pagesToNumberEnabled";
	private boolean pagesToNumberEnabled = false;

	// ###############
	// Custom Text
	// ###############

	private static final String CUSTOM_TEXT_KEY = "customText";
	private static final String CUSTOM_TEXT_DEFAULT_VALUE = "{n}";
	private String customText = CUSTOM_TEXT_DEFAULT_VALUE;
	/**
	 * When the flag is false the model sends no customText part at all.
	 */
	private static final String CUSTOM_TEXT_ENABLED_KEY = "customTextEnabled";
	private boolean customTextEnabled = false;

	// ###############
	// Result Format
	// ###############

	static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder()
			.withBody().build()};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default is the identifier of the single mapper in MAPPERS, so a new node resolves to
	 * that mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every field, including the values of disabled options, so turning a flag back on
	 * restores the earlier value after a save and load.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(FILE_INPUT_KEY, this.fileInput);
		settings.addString(PAGE_NUMBERS_KEY, this.pageNumbers);
		settings.addBoolean(PAGE_NUMBERS_ENABLED_KEY, this.pageNumbersEnabled);
		settings.addString(CUSTOM_MARGIN_KEY, this.customMargin);
		settings.addBoolean(CUSTOM_MARGIN_ENABLED_KEY, this.customMarginEnabled);
		settings.addString(FONT_SIZE_KEY, this.fontSize);
		settings.addString(FONT_TYPE_KEY, this.fontType);
		settings.addInt(POSITION_KEY, this.position);
		settings.addInt(STARTING_NUMBER_KEY, this.startingNumber);
		settings.addString(PAGES_TO_NUMBER_KEY, this.pagesToNumber);
		settings.addBoolean(PAGES_TO_NUMBER_ENABLED_KEY, this.pagesToNumberEnabled);
		settings.addString(CUSTOM_TEXT_KEY, this.customText);
		settings.addBoolean(CUSTOM_TEXT_ENABLED_KEY, this.customTextEnabled);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	/**
	 * Each read falls back to its default when the key is absent, so settings written before a key
	 * existed still load.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		this.pageNumbers = settings.getString(PAGE_NUMBERS_KEY, PAGE_NUMBERS_DEFAULT_VALUE);
		this.pageNumbersEnabled = settings.getBoolean(PAGE_NUMBERS_ENABLED_KEY, false);
		this.customMargin = settings.getString(CUSTOM_MARGIN_KEY, CUSTOM_MARGIN_DEFAULT_VALUE);
		this.customMarginEnabled = settings.getBoolean(CUSTOM_MARGIN_ENABLED_KEY, false);
		this.fontSize = settings.getString(FONT_SIZE_KEY, FONT_SIZE_DEFAULT_VALUE);
		this.fontType = settings.getString(FONT_TYPE_KEY, FONT_TYPE_DEFAULT_VALUE);
		this.position = settings.getInt(POSITION_KEY, POSITION_DEFAULT_VALUE);
		this.startingNumber = settings.getInt(STARTING_NUMBER_KEY, STARTING_NUMBER_DEFAULT_VALUE);
		this.pagesToNumber = settings.getString(PAGES_TO_NUMBER_KEY, PAGES_TO_NUMBER_DEFAULT_VALUE);
		this.pagesToNumberEnabled = settings.getBoolean(PAGES_TO_NUMBER_ENABLED_KEY, false);
		this.customText = settings.getString(CUSTOM_TEXT_KEY, CUSTOM_TEXT_DEFAULT_VALUE);
		this.customTextEnabled = settings.getBoolean(CUSTOM_TEXT_ENABLED_KEY, false);
		// The fallback here is the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
		// getResponseMapper throws unless some mapper's identifier equals the loaded string.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Called from the model's configure. Only fileInput, fontType and resultFormat are checked for
	 * null or empty; the other fields pass unchecked.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.fileInput == null || this.fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}
		if (this.fontType == null || this.fontType.isEmpty()) {
			throw new InvalidSettingsException("Value for “Font Type” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	// ###############
	// ###############
	// Getters/Setters
	// ###############
	// ###############

	// ###############
	// File Input
	// ###############

	String fileInput() {
		return fileInput;
	}

	/**
	 * Stores the value unchecked; an empty path is rejected later by validateSettings.
	 */
	void fileInput(String value) {
		this.fileInput = value;
	}

	// ###############
	// Page Numbers
	// ###############

	String pageNumbers() {
		return pageNumbers;
	}

	void pageNumbers(String value) {
		this.pageNumbers = value;
	}

	boolean pageNumbersEnabled() {
		return pageNumbersEnabled;
	}

	void pageNumbersEnabled(boolean value) {
		this.pageNumbersEnabled = value;
	}

	// ###############
	// Custom Margin
	// ###############

	String customMargin() {
		return customMargin;
	}

	void customMargin(String value) {
		this.customMargin = value;
	}

	boolean customMarginEnabled() {
		return customMarginEnabled;
	}

	void customMarginEnabled(boolean value) {
		this.customMarginEnabled = value;
	}

	// ###############
	// Font Size
	// ###############

	String fontSize() {
		return fontSize;
	}

	void fontSize(String value) {
		this.fontSize = value;
	}

	// ###############
	// Font Type
	// ###############

	String fontType() {
		return fontType;
	}

	void fontType(String value) {
		this.fontType = value;
	}

	// ###############
	// Position
	// ###############

	int position() {
		return position;
	}

	void position(int value) {
		this.position = value;
	}

	// ###############
	// Starting Number
	// ###############

	int startingNumber() {
		return startingNumber;
	}

	/**
	 * Stores any int, including values below STARTING_NUMBER_MINIMUM_VALUE.
	 */
	void startingNumber(int value) {
		this.startingNumber = value;
	}

	// ###############
	// Pages to Number
	// ###############

	String pagesToNumber() {
		return pagesToNumber;
	}

	void pagesToNumber(String value) {
		this.pagesToNumber = value;
	}

	boolean pagesToNumberEnabled() {
		return pagesToNumberEnabled;
	}

	void pagesToNumberEnabled(boolean value) {
		this.pagesToNumberEnabled = value;
	}

	// ###############
	// Custom Text
	// ###############

	String customText() {
		return customText;
	}

	void customText(String value) {
		this.customText = value;
	}

	boolean customTextEnabled() {
		return customTextEnabled;
	}

	void customTextEnabled(boolean value) {
		this.customTextEnabled = value;
	}

	// ###############
	// Result Format
	// ###############

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Linear search over MAPPERS that returns the first mapper whose identifier equals
	 * resultFormat. A null or unknown format matches none, and orElseThrow throws
	 * NoSuchElementException, which surfaces from configure or execute.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
