/*
 * Holds the redact node's parameters, each with its own settings key and default, and converts
 * them to and from KNIME settings objects. The dialog and the model each own an instance: the
 * dialog fills it through setters, validates it and saves it; the model loads it and reads it
 * through getters. Optional parameters come in value/Enabled pairs. The flag decides in the model
 * whether the value is sent, but the value is stored either way. resultFormat holds a mapper
 * identifier, which getResponseMapper resolves to a ResponseMapper.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.redactpdf;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RedactPDFNodeSettings {

	private static final String FILE_INPUT_KEY = "fileInput";
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
        private String fileInput = FILE_INPUT_DEFAULT_VALUE;
	private static final String PAGE_NUMBERS_KEY = "pageNumbers";
        private static final String PAGE_NUMBERS_DEFAULT_VALUE = "all";
        private String pageNumbers = PAGE_NUMBERS_DEFAULT_VALUE;
	private static final String PAGE_NUMBERS_ENABLED_KEY = "pageNumbersEnabled";
        private boolean pageNumbersEnabled = false;
	private static final String REDACTIONS_KEY = "redactions";
        /**
         * A one-element array whose only entry is null, shared by every instance until it is
         * replaced.
         */
        private static final String[] REDACTIONS_DEFAULT_VALUE = new String[1];
        private String[] redactions = REDACTIONS_DEFAULT_VALUE;
	private static final String REDACTIONS_ENABLED_KEY = "redactionsEnabled";
        private boolean redactionsEnabled = false;
	private static final String CONVERT_PDF_TO_IMAGE_KEY = "convertPDFToImage";
        private static final boolean CONVERT_PDF_TO_IMAGE_DEFAULT_VALUE = false;
        private boolean convertPDFToImage = CONVERT_PDF_TO_IMAGE_DEFAULT_VALUE;
	private static final String CONVERT_PDF_TO_IMAGE_ENABLED_KEY = "convertPDFToImageEnabled";
        private boolean convertPDFToImageEnabled = false;
	private static final String PAGE_REDACTION_COLOR_KEY = "pageRedactionColor";
        private static final String PAGE_REDACTION_COLOR_DEFAULT_VALUE = null;
        private String pageRedactionColor = PAGE_REDACTION_COLOR_DEFAULT_VALUE;
	private static final String PAGE_REDACTION_COLOR_ENABLED_KEY = "pageRedactionColorEnabled";
        private boolean pageRedactionColorEnabled = false;
        /**
         * Static fields initialise in textual order, so MAPPERS must stay declared above
         * RESULT_FORMAT_DEFAULT_VALUE. Otherwise the qualified reference on the next lines would
         * read null at class load.
         */
        static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
                        new SimpleResponseMapper.Builder().withBody().build() };
        private static final String RESULT_FORMAT_KEY = "resultFormat";
        private static final String RESULT_FORMAT_DEFAULT_VALUE = RedactPDFNodeSettings.MAPPERS[0].identifier();
        private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Every key is written, including values whose Enabled flag is off, so a reload restores both
	 * the flag and the value.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
                settings.addString(FILE_INPUT_KEY, fileInput);
                settings.addString(PAGE_NUMBERS_KEY, pageNumbers);
                settings.addBoolean(PAGE_NUMBERS_ENABLED_KEY, pageNumbersEnabled);
                settings.addStringArray(REDACTIONS_KEY, redactions);
                settings.addBoolean(REDACTIONS_ENABLED_KEY, redactionsEnabled);
                settings.addBoolean(CONVERT_PDF_TO_IMAGE_KEY, convertPDFToImage);
                settings.addBoolean(CONVERT_PDF_TO_IMAGE_ENABLED_KEY, convertPDFToImageEnabled);
                settings.addString(PAGE_REDACTION_COLOR_KEY, pageRedactionColor);
                settings.addBoolean(PAGE_REDACTION_COLOR_ENABLED_KEY, pageRedactionColorEnabled);
                settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each read passes a fallback used when the key is absent. A missing resultFormat key yields
	 * the literal "raw_response", which getResponseMapper resolves only if some mapper has that
	 * identifier.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
                fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
                pageNumbers = settings.getString(PAGE_NUMBERS_KEY, PAGE_NUMBERS_DEFAULT_VALUE);
                pageNumbersEnabled = settings.getBoolean(PAGE_NUMBERS_ENABLED_KEY, false);
                redactions = settings.getStringArray(REDACTIONS_KEY, REDACTIONS_DEFAULT_VALUE);
                redactionsEnabled = settings.getBoolean(REDACTIONS_ENABLED_KEY, false);
                convertPDFToImage = settings.getBoolean(CONVERT_PDF_TO_IMAGE_KEY, CONVERT_PDF_TO_IMAGE_DEFAULT_VALUE);
                convertPDFToImageEnabled = settings.getBoolean(CONVERT_PDF_TO_IMAGE_ENABLED_KEY, false);
                pageRedactionColor = settings.getString(PAGE_REDACTION_COLOR_KEY, PAGE_REDACTION_COLOR_DEFAULT_VALUE);
                pageRedactionColorEnabled = settings.getBoolean(PAGE_REDACTION_COLOR_ENABLED_KEY, false);
                resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
        }

	/**
	 * Only the two required fields are checked. Optional values are not, so for example an empty
	 * pageNumbers with its flag on passes validation.
	 */
	void validateSettings() throws InvalidSettingsException {
                if (fileInput == null || fileInput.isEmpty()) {
                        throw new InvalidSettingsException("Value for \u201cFile Input\u201d is required.");
                }
                if (resultFormat == null || resultFormat.isEmpty()) {
                        throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
                }
        }

	String fileInput() {
                return fileInput;
        }

	void fileInput(final String value) {
                fileInput = value;
        }

	String pageNumbers() {
                return pageNumbers;
        }

	void pageNumbers(final String value) {
                pageNumbers = value;
        }

	boolean pageNumbersEnabled() {
                return pageNumbersEnabled;
        }

	void pageNumbersEnabled(final boolean value) {
                pageNumbersEnabled = value;
        }

	/**
	 * Returns the stored array itself, so changes made by a caller change these settings.
	 */
	String[] redactions() {
                return redactions;
        }

	void redactions(final String[] value) {
                redactions = value;
        }

	boolean redactionsEnabled() {
                return redactionsEnabled;
        }

	void redactionsEnabled(final boolean value) {
                redactionsEnabled = value;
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

	String pageRedactionColor() {
                return pageRedactionColor;
        }

	void pageRedactionColor(final String value) {
                pageRedactionColor = value;
        }

	boolean pageRedactionColorEnabled() {
                return pageRedactionColorEnabled;
        }

	void pageRedactionColorEnabled(final boolean value) {
                pageRedactionColorEnabled = value;
        }

        String resultFormat() {
                return resultFormat;
        }

        void resultFormat(final String value) {
                resultFormat = value;
        }

        /**
         * Resolves the stored identifier by string equality and takes the first match. The
         * no-argument orElseThrow throws NoSuchElementException when no mapper matches, which
         * stops both configure and the dialog load.
         */
        ResponseMapper getResponseMapper() {
                final var resultFormat = resultFormat();
                return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
        }

}
