package com.bratavan.nodes.stirlingpdf.v1.operation.optimizepdf;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the optimize node. Each optional request parameter is paired with an "Enabled"
 * flag, and only fileInput and resultFormat are required by validateSettings.
 */
class OptimizePdfNodeSettings {

	private static final String FILE_INPUT_KEY = "fileInput";
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
	private String fileInput = FILE_INPUT_DEFAULT_VALUE;

	/**
	 * File to optimize
	 * 
	 * @return <code>String</code>
	 */
	String fileInput() {
		return fileInput;
	}

	/**
	 * Set fileInput.
	 * 
	 * @param fileInput -- File to optimize (<code>String</code>)
	 */
	void fileInput(String fileInput) {
		this.fileInput = fileInput;
	}

	private static final String OPTIMIZE_LEVEL_KEY = "optimizeLevel";
	static final Integer OPTIMIZE_LEVEL_DEFAULT_VALUE = 0;
	/**
	 * Null bounds mean no range is declared for the level. Nothing in this class checks the value
	 * against a range.
	 */
	static final Integer OPTIMIZE_LEVEL_MINIMUM_VALUE = null;
	static final Integer OPTIMIZE_LEVEL_MAXIMUM_VALUE = null;
	private int optimizeLevel = OPTIMIZE_LEVEL_DEFAULT_VALUE;

	/**
	 * Optimization level
	 * 
	 * @return <code>int</code>
	 */
	int optimizeLevel() {
		return optimizeLevel;
	}

	/**
	 * Set optimizeLevel.
	 * 
	 * @param optimizeLevel -- Optimization level (<code>int</code>)
	 */
	void optimizeLevel(int optimizeLevel) {
		this.optimizeLevel = optimizeLevel;
	}

	private static final String OPTIMIZE_LEVEL_ENABLED_KEY = "optimizeLevelEnabled";
	/**
	 * Defaults to false, so the optimize level is not sent unless the user turns it on. The other
	 * Enabled flags follow the same rule.
	 */
	private boolean optimizeLevelEnabled = false;

	/**
	 * If true, request parameter "optimizeLevel" is sent.
	 * 
	 * @return <code>boolean</code>
	 */
	boolean optimizeLevelEnabled() {
		return optimizeLevelEnabled;
	}

	/**
	 * Set optimizeLevelEnabled.
	 * 
	 * @param optimizeLevelEnabled -- If true, request parameter "optimizeLevel" is sent (<code>boolean</code>)
	 */
	void optimizeLevelEnabled(boolean optimizeLevelEnabled) {
		this.optimizeLevelEnabled = optimizeLevelEnabled;
	}

	private static final String EXPECTED_OUTPUT_SIZE_KEY = "expectedOutputSize";
	private static final String EXPECTED_OUTPUT_SIZE_DEFAULT_VALUE = null;
	private String expectedOutputSize = EXPECTED_OUTPUT_SIZE_DEFAULT_VALUE;

	/**
	 * Desired output size (e.g., '100MB', '25KB')
	 * 
	 * @return <code>String</code>
	 */
	String expectedOutputSize() {
		return expectedOutputSize;
	}

	/**
	 * Set expectedOutputSize.
	 * 
	 * @param expectedOutputSize -- Desired output size (e.g., '100MB', '25KB') (<code>String</code>)
	 */
	void expectedOutputSize(String expectedOutputSize) {
		this.expectedOutputSize = expectedOutputSize;
	}

	private static final String EXPECTED_OUTPUT_SIZE_ENABLED_KEY = "expectedOutputSizeEnabled";
	private boolean expectedOutputSizeEnabled = false;

	/**
	 * If true, request parameter "expectedOutputSize" is sent.
	 * 
	 * @return <code>boolean</code>
	 */
	boolean expectedOutputSizeEnabled() {
		return expectedOutputSizeEnabled;
	}

	/**
	 * Set expectedOutputSizeEnabled.
	 * 
	 * @param expectedOutputSizeEnabled -- If true, request parameter "expectedOutputSize" is sent (<code>boolean</code>)
	 */
	void expectedOutputSizeEnabled(boolean expectedOutputSizeEnabled) {
		this.expectedOutputSizeEnabled = expectedOutputSizeEnabled;
	}

	private static final String LINEARIZE_KEY = "linearize";
	private static final boolean LINEARIZE_DEFAULT_VALUE = false;
	private boolean linearize = LINEARIZE_DEFAULT_VALUE;

	/**
	 * Linearize PDF for fast web view
	 * 
	 * @return <code>boolean</code>
	 */
	boolean linearize() {
		return linearize;
	}

	/**
	 * Set linearize.
	 * 
	 * @param linearize -- Linearize PDF for fast web view (<code>boolean</code>)
	 */
	void linearize(boolean linearize) {
		this.linearize = linearize;
	}

	private static final String LINEARIZE_ENABLED_KEY = "linearizeEnabled";
	private boolean linearizeEnabled = false;

	/**
	 * If true, request parameter "linearize" is sent.
	 * 
	 * @return <code>boolean</code>
	 */
	boolean linearizeEnabled() {
		return linearizeEnabled;
	}

	/**
	 * Set linearizeEnabled.
	 * 
	 * @param linearizeEnabled -- If true, request parameter "linearize" is sent (<code>boolean</code>)
	 */
	void linearizeEnabled(boolean linearizeEnabled) {
		this.linearizeEnabled = linearizeEnabled;
	}

	private static final String NORMALIZE_KEY = "normalize";
	private static final boolean NORMALIZE_DEFAULT_VALUE = false;
	private boolean normalize = NORMALIZE_DEFAULT_VALUE;

	/**
	 * Normalize PDF content stream
	 * 
	 * @return <code>boolean</code>
	 */
	boolean normalize() {
		return normalize;
	}

	/**
	 * Set normalize.
	 * 
	 * @param normalize -- Normalize PDF content stream (<code>boolean</code>)
	 */
	void normalize(boolean normalize) {
		this.normalize = normalize;
	}

	private static final String NORMALIZE_ENABLED_KEY = "normalizeEnabled";
	private boolean normalizeEnabled = false;

	/**
	 * If true, request parameter "normalize" is sent.
	 * 
	 * @return <code>boolean</code>
	 */
	boolean normalizeEnabled() {
		return normalizeEnabled;
	}

	/**
	 * Set normalizeEnabled.
	 * 
	 * @param normalizeEnabled -- If true, request parameter "normalize" is sent (<code>boolean</code>)
	 */
	void normalizeEnabled(boolean normalizeEnabled) {
		this.normalizeEnabled = normalizeEnabled;
	}

	private static final String GRAYSCALE_KEY = "grayscale";
	private static final boolean GRAYSCALE_DEFAULT_VALUE = false;
	private boolean grayscale = GRAYSCALE_DEFAULT_VALUE;

	/**
	 * Convert images to grayscale
	 * 
	 * @return <code>boolean</code>
	 */
	boolean grayscale() {
		return grayscale;
	}

	/**
	 * Set grayscale.
	 * 
	 * @param grayscale -- Convert images to grayscale (<code>boolean</code>)
	 */
	void grayscale(boolean grayscale) {
		this.grayscale = grayscale;
	}

	private static final String GRAYSCALE_ENABLED_KEY = "grayscaleEnabled";
	private boolean grayscaleEnabled = false;

	/**
	 * If true, request parameter "grayscale" is sent.
	 * 
	 * @return <code>boolean</code>
	 */
	boolean grayscaleEnabled() {
		return grayscaleEnabled;
	}

	/**
	 * Set grayscaleEnabled.
	 * 
	 * @param grayscaleEnabled -- If true, request parameter "grayscale" is sent (<code>boolean</code>)
	 */
	void grayscaleEnabled(boolean grayscaleEnabled) {
		this.grayscaleEnabled = grayscaleEnabled;
	}

	/**
	 * The only result format offered. The dialog lists these mappers, and the stored identifier
	 * has to match one of them.
	 */
	static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder() //
			.withBody() //
			.build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Must stay below MAPPERS. Static fields initialize in textual order, so moving this line up
	 * would index a null array.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * @return the current result format
	 */
	String resultFormat() {
		return resultFormat;
	}

	/**
	 * @param resultFormat the result format to set
	 */
	void resultFormat(String resultFormat) {
		this.resultFormat = resultFormat;
	}

	/**
	 * Disabled values are still written, so they reappear in the dialog. The keys must stay
	 * identical to those read in loadSettingsFrom.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {

		settings.addString(FILE_INPUT_KEY, fileInput);
		settings.addInt(OPTIMIZE_LEVEL_KEY, optimizeLevel);
		settings.addBoolean(OPTIMIZE_LEVEL_ENABLED_KEY, optimizeLevelEnabled);
		settings.addString(EXPECTED_OUTPUT_SIZE_KEY, expectedOutputSize);
		settings.addBoolean(EXPECTED_OUTPUT_SIZE_ENABLED_KEY, expectedOutputSizeEnabled);
		settings.addBoolean(LINEARIZE_KEY, linearize);
		settings.addBoolean(LINEARIZE_ENABLED_KEY, linearizeEnabled);
		settings.addBoolean(NORMALIZE_KEY, normalize);
		settings.addBoolean(NORMALIZE_ENABLED_KEY, normalizeEnabled);
		settings.addBoolean(GRAYSCALE_KEY, grayscale);
		settings.addBoolean(GRAYSCALE_ENABLED_KEY, grayscaleEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each key falls back to a default when absent, so settings saved without a key still load
	 * instead of throwing.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {

		fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		optimizeLevel = settings.getInt(OPTIMIZE_LEVEL_KEY, OPTIMIZE_LEVEL_DEFAULT_VALUE);
		optimizeLevelEnabled = settings.getBoolean(OPTIMIZE_LEVEL_ENABLED_KEY, false);
		expectedOutputSize = settings.getString(EXPECTED_OUTPUT_SIZE_KEY, EXPECTED_OUTPUT_SIZE_DEFAULT_VALUE);
		expectedOutputSizeEnabled = settings.getBoolean(EXPECTED_OUTPUT_SIZE_ENABLED_KEY, false);
		linearize = settings.getBoolean(LINEARIZE_KEY, false);
		linearizeEnabled = settings.getBoolean(LINEARIZE_ENABLED_KEY, false);
		normalize = settings.getBoolean(NORMALIZE_KEY, false);
		normalizeEnabled = settings.getBoolean(NORMALIZE_ENABLED_KEY, false);
		grayscale = settings.getBoolean(GRAYSCALE_KEY, false);
		grayscaleEnabled = settings.getBoolean(GRAYSCALE_ENABLED_KEY, false);
		// A missing key yields the literal "raw_response". getResponseMapper resolves it only if a
		// mapper in MAPPERS carries that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the two required values are checked. Optional values such as expectedOutputSize or
	 * optimizeLevel are passed through unvalidated.
	 */
	void validateSettings() throws InvalidSettingsException {

		if (fileInput == null || fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * @return the selected response mapper
	 */
	ResponseMapper getResponseMapper() {
		final var resultFormat = resultFormat();
		// Throws NoSuchElementException when no mapper has this identifier. This includes a null
		// resultFormat, since equals(null) is false.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
