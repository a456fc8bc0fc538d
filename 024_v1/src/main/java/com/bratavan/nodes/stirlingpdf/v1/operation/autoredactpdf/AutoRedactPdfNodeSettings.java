/*
 * Holds the auto-redact operation's parameters, writes them to and reads them from node settings
 * under fixed keys, rejects a configuration that lacks a required value, and resolves the stored
 * result format to a response mapper. Each optional parameter is a pair: a value and a separate
 * "Enabled" flag. The two are saved and loaded independently, and nothing in this class links
 * them. Loading never fails on a missing key because every read has a fallback. That leaves
 * validateSettings as the place where an absent file input, text list or result format is caught.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.autoredactpdf;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AutoRedactPdfNodeSettings {

	private static final String FILE_INPUT_KEY = "fileInput";
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
	/**
	 * Starts as null, so validateSettings fails until a file is set or loaded.
	 */
	private String fileInput = FILE_INPUT_DEFAULT_VALUE;

	private static final String LIST_OF_TEXT_KEY = "listOfText";
	private static final String LIST_OF_TEXT_DEFAULT_VALUE = null;
	/**
	 * Same rule as fileInput: null or empty fails validation.
	 */
	private String listOfText = LIST_OF_TEXT_DEFAULT_VALUE;

	private static final String USE_REGEX_KEY = "useRegex";
	private static final boolean USE_REGEX_DEFAULT_VALUE = false;
	/**
	 * A fresh instance takes this literal, while a load with the key absent takes
	 * USE_REGEX_DEFAULT_VALUE, so keep the two equal.
	 */
	private boolean useRegex = false;

	private static final String USE_REGEX_ENABLED_KEY = "useRegexEnabled";
	/**
	 * Has no default constant of its own: both the initial value and the load fallback are the
	 * literal false.
	 */
	private boolean useRegexEnabled = false;

	private static final String WHOLE_WORD_SEARCH_KEY = "wholeWordSearch";
	private static final boolean WHOLE_WORD_SEARCH_DEFAULT_VALUE = false;
	private boolean wholeWordSearch = false;

	private static final String WHOLE_WORD_SEARCH_ENABLED_KEY = "wholeWordSearchEnabled";
	private boolean wholeWordSearchEnabled = false;

	private static final String REDACT_COLOR_KEY = "redactColor";
	private static final String REDACT_COLOR_DEFAULT_VALUE = "#000000";
	/**
	 * The only string parameter with a non-null default, and validateSettings never checks it.
	 */
	private String redactColor = REDACT_COLOR_DEFAULT_VALUE;

	private static final String REDACT_COLOR_ENABLED_KEY = "redactColorEnabled";
	private boolean redactColorEnabled = false;

	private static final String CUSTOM_PADDING_KEY = "customPadding";
	private static final String CUSTOM_PADDING_DEFAULT_VALUE = null;
	/**
	 * May stay null; validateSettings does not require it.
	 */
	private String customPadding = CUSTOM_PADDING_DEFAULT_VALUE;

	private static final String CUSTOM_PADDING_ENABLED_KEY = "customPaddingEnabled";
	private boolean customPaddingEnabled = false;

	private static final String CONVERT_PDF_TO_IMAGE_KEY = "convertPDFToImage";
	private static final boolean CONVERT_PDF_TO_IMAGE_DEFAULT_VALUE = false;
	private boolean convertPDFToImage = false;

	private static final String CONVERT_PDF_TO_IMAGE_ENABLED_KEY = "convertPDFToImageEnabled";
	private boolean convertPDFToImageEnabled = false;

	/**
	 * Only one mapper, built to expose the response body. Its identifier is the default result
	 * format, and getResponseMapper searches this array by identifier.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder()
					.withBody()
					.build(),
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Reads MAPPERS during static initialisation, which runs in textual order, so MAPPERS must
	 * stay declared above this line or it would still be null here.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every field, including the value of a pair whose Enabled flag is false, so unchecking
	 * an option keeps its last value.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(FILE_INPUT_KEY, fileInput);
		settings.addString(LIST_OF_TEXT_KEY, listOfText);
		settings.addBoolean(USE_REGEX_KEY, useRegex);
		settings.addBoolean(USE_REGEX_ENABLED_KEY, useRegexEnabled);
		settings.addBoolean(WHOLE_WORD_SEARCH_KEY, wholeWordSearch);
		settings.addBoolean(WHOLE_WORD_SEARCH_ENABLED_KEY, wholeWordSearchEnabled);
		settings.addString(REDACT_COLOR_KEY, redactColor);
		settings.addBoolean(REDACT_COLOR_ENABLED_KEY, redactColorEnabled);
		settings.addString(CUSTOM_PADDING_KEY, customPadding);
		settings.addBoolean(CUSTOM_PADDING_ENABLED_KEY, customPaddingEnabled);
		settings.addBoolean(CONVERT_PDF_TO_IMAGE_KEY, convertPDFToImage);
		settings.addBoolean(CONVERT_PDF_TO_IMAGE_ENABLED_KEY, convertPDFToImageEnabled);

		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Every read passes a fallback, so settings saved before a key existed still load instead of
	 * throwing.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		listOfText = settings.getString(LIST_OF_TEXT_KEY, LIST_OF_TEXT_DEFAULT_VALUE);
		useRegex = settings.getBoolean(USE_REGEX_KEY, USE_REGEX_DEFAULT_VALUE);
		useRegexEnabled = settings.getBoolean(USE_REGEX_ENABLED_KEY, false);
		wholeWordSearch = settings.getBoolean(WHOLE_WORD_SEARCH_KEY, WHOLE_WORD_SEARCH_DEFAULT_VALUE);
		wholeWordSearchEnabled = settings.getBoolean(WHOLE_WORD_SEARCH_ENABLED_KEY, false);
		redactColor = settings.getString(REDACT_COLOR_KEY, REDACT_COLOR_DEFAULT_VALUE);
		redactColorEnabled = settings.getBoolean(REDACT_COLOR_ENABLED_KEY, false);
		customPadding = settings.getString(CUSTOM_PADDING_KEY, CUSTOM_PADDING_DEFAULT_VALUE);
		customPaddingEnabled = settings.getBoolean(CUSTOM_PADDING_ENABLED_KEY, false);
		convertPDFToImage = settings.getBoolean(CONVERT_PDF_TO_IMAGE_KEY, CONVERT_PDF_TO_IMAGE_DEFAULT_VALUE);
		convertPDFToImageEnabled = settings.getBoolean(CONVERT_PDF_TO_IMAGE_ENABLED_KEY, false);

		// The fallback here is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE. If it
		// matches no identifier in MAPPERS, getResponseMapper throws for settings stored without
		// this key.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only three values are required, and an empty string counts as missing. Colour, padding and
	 * the Enabled flags pass unchecked.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (fileInput == null || fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}
		if (listOfText == null || listOfText.isEmpty()) {
			throw new InvalidSettingsException("Value for “List of Text” is required.");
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

	String listOfText() {
		return listOfText;
	}

	void listOfText(final String value) {
		listOfText = value;
	}

	boolean useRegex() {
		return useRegex;
	}

	void useRegex(final boolean value) {
		useRegex = value;
	}

	boolean useRegexEnabled() {
		return useRegexEnabled;
	}

	void useRegexEnabled(final boolean value) {
		useRegexEnabled = value;
	}

	boolean wholeWordSearch() {
		return wholeWordSearch;
	}

	void wholeWordSearch(final boolean value) {
		wholeWordSearch = value;
	}

	boolean wholeWordSearchEnabled() {
		return wholeWordSearchEnabled;
	}

	void wholeWordSearchEnabled(final boolean value) {
		wholeWordSearchEnabled = value;
	}

	String redactColor() {
		return redactColor;
	}

	void redactColor(final String value) {
		redactColor = value;
	}

	boolean redactColorEnabled() {
		return redactColorEnabled;
	}

	void redactColorEnabled(final boolean value) {
		redactColorEnabled = value;
	}

	String customPadding() {
		return customPadding;
	}

	void customPadding(final String value) {
		customPadding = value;
	}

	boolean customPaddingEnabled() {
		return customPaddingEnabled;
	}

	void customPaddingEnabled(final boolean value) {
		customPaddingEnabled = value;
	}

	boolean convertPDFToImage() {
		return convertPDFToImage;
	}

	void convertPDFToImage(final boolean value) {
		convertPDFToImage = value;
	}

	boolean convertPDFToImageEnabled() {
		return convertPDFToImageEnabled;
	}

	void convertPDFToImageEnabled(final boolean value) {
		convertPDFToImageEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Linear search of MAPPERS for an exact identifier match. A resultFormat equal to
	 * MAPPERS[0].identifier() returns that mapper, and any other string, including null, makes
	 * orElseThrow raise NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
