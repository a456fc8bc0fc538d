/*
 * Holds the auto-split node's settings, their default values and the keys under which they are
 * stored. The dialog and the node model each own an instance and move values through the paired
 * accessors, saveSettingsTo and loadSettingsFrom. validateSettings requires only a non-empty file
 * input and result format. getResponseMapper turns the stored result-format string back into one
 * of the MAPPERS entries.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.autosplitpdf1;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AutoSplitPdf1NodeSettings {

	private static final String FILE_INPUT_KEY = "fileInput";
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
	private String fileInput;

	private static final String SPLIT_TYPE_KEY = "splitType";
	/**
	 * The dialog's spinner model also uses these; the null minimum and maximum leave the spinner
	 * unbounded.
	 */
	static final Integer SPLIT_TYPE_DEFAULT_VALUE = 0;
	static final Integer SPLIT_TYPE_MINIMUM_VALUE = null;
	static final Integer SPLIT_TYPE_MAXIMUM_VALUE = null;
	private int splitType;

	private static final String SPLIT_TYPE_ENABLED_KEY = "splitTypeEnabled";
	private boolean splitTypeEnabled;

	private static final String SPLIT_VALUE_KEY = "splitValue";
	/**
	 * Takes effect only when splitValueEnabled is set, in which case the model sends it as plain
	 * text.
	 */
	private static final String SPLIT_VALUE_DEFAULT_VALUE = "10MB";
	private String splitValue;

	private static final String SPLIT_VALUE_ENABLED_KEY = "splitValueEnabled";
	private boolean splitValueEnabled;

	// response mapper settings
	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private final static String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * MAPPERS has one entry, so its identifier is both the default and the only value
	 * getResponseMapper can match.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat;

	/**
	 * Both enabled flags start false, so a new node sends only the file input.
	 */
	AutoSplitPdf1NodeSettings() {
		fileInput = FILE_INPUT_DEFAULT_VALUE;
		splitType = SPLIT_TYPE_DEFAULT_VALUE;
	 	splitTypeEnabled = false;
		splitValue = SPLIT_VALUE_DEFAULT_VALUE;
		splitValueEnabled = false;
		// init response mapper settings
		resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	}

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(FILE_INPUT_KEY, fileInput);
		settings.addInt(SPLIT_TYPE_KEY, splitType);
		settings.addBoolean(SPLIT_TYPE_ENABLED_KEY, splitTypeEnabled);
		settings.addString(SPLIT_VALUE_KEY, splitValue);
		settings.addBoolean(SPLIT_VALUE_ENABLED_KEY, splitValueEnabled);
		// save response mapper settings
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		// Each getter falls back to its given default when the key is missing, so settings that
		// lack a key still load without error.
		fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		splitType = settings.getInt(SPLIT_TYPE_KEY, SPLIT_TYPE_DEFAULT_VALUE);
		splitTypeEnabled = settings.getBoolean(SPLIT_TYPE_ENABLED_KEY, false);
		splitValue = settings.getString(SPLIT_VALUE_KEY, SPLIT_VALUE_DEFAULT_VALUE);
		splitValueEnabled = settings.getBoolean(SPLIT_VALUE_ENABLED_KEY, false);
		// load response mapper settings
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Split type and split value are not checked; only the two required strings are, and null and
	 * empty are treated the same.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (fileInput == null || fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	// getter/setter methods
	String fileInput() {
		return fileInput;
	}

	void fileInput(String value) {
		fileInput = value;
	}

	int splitType() {
		return splitType;
	}

	void splitType(int value) {
		splitType = value;
	}

	boolean splitTypeEnabled() {
		return splitTypeEnabled;
	}

	void splitTypeEnabled(boolean value) {
		splitTypeEnabled = value;
	}

	String splitValue() {
		return splitValue;
	}

	void splitValue(String value) {
		splitValue = value;
	}

	boolean splitValueEnabled() {
		return splitValueEnabled;
	}

	void splitValueEnabled(boolean value) {
		splitValueEnabled = value;
	}

	String resultFormat() {
		return resultFormat;

	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Searches MAPPERS in order for a matching identifier, and orElseThrow raises
	 * NoSuchElementException when none matches.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
