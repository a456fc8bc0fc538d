/*
 * Holds every value the visualize-taste node can send, each optional parameter paired with an
 * Enabled flag that decides whether it is sent. It persists them to and from KNIME settings under
 * fixed keys, falling back to defaults for missing keys. The dialog and the model each keep their
 * own instance and exchange values only through saveSettingsTo and loadSettingsFrom. The static
 * value arrays feed the dialog's combos, and MAPPERS lists the result formats that
 * getResponseMapper can resolve.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipetaste;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class VisualizeRecipeTasteNodeSettings {

	/**
	 * The first entry of each value array is the default, so reordering an array changes what an
	 * unconfigured node selects.
	 */
	static final String[] LANGUAGE_VALUES = new String[] { "en", "de" };
	private final static String LANGUAGE_KEY = "language";
	private final static String LANGUAGE_DEFAULT_VALUE = LANGUAGE_VALUES[0];
	private String language = LANGUAGE_DEFAULT_VALUE;

	private final static String LANGUAGE_ENABLED_KEY = "languageEnabled";
	/**
	 * All Enabled flags default to false, so a fresh node sends none of the optional parameters or
	 * headers.
	 */
	private boolean languageEnabled = false;

	static final String[] CONTENT_TYPE_VALUES = new String[] { "application/x-www-form-urlencoded", "application/json", "multipart/form-data" };
	private final static String CONTENT_TYPE_KEY = "contentType";
	private final static String CONTENT_TYPE_DEFAULT_VALUE = CONTENT_TYPE_VALUES[0];
	private String contentType = CONTENT_TYPE_DEFAULT_VALUE;

	private final static String CONTENT_TYPE_ENABLED_KEY = "contentTypeEnabled";
	private boolean contentTypeEnabled = false;

	static final String[] ACCEPT_VALUES = new String[] { "application/json", "text/html", "media/*" };
	private final static String ACCEPT_KEY = "accept";
	private final static String ACCEPT_DEFAULT_VALUE = ACCEPT_VALUES[0];
	private String accept = ACCEPT_DEFAULT_VALUE;

	private final static String ACCEPT_ENABLED_KEY = "acceptEnabled";
	private boolean acceptEnabled = false;

	private final static String NORMALIZE_KEY = "normalize";
	private final static boolean NORMALIZE_DEFAULT_VALUE = false;
	private boolean normalize = false;

	private final static String NORMALIZE_ENABLED_KEY = "normalizeEnabled";
	private boolean normalizeEnabled = false;

	private final static String RGB_KEY = "rgb";
	/**
	 * Rgb and body default to null, and null is written and read back as is.
	 */
	private final static String RGB_DEFAULT_VALUE = null;
	private String rgb = RGB_DEFAULT_VALUE;

	private final static String RGB_ENABLED_KEY = "rgbEnabled";
	private boolean rgbEnabled = false;

	private final static String BODY_KEY = "body";
	private final static String BODY_DEFAULT_VALUE = null;
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * Holds only one mapper, which returns the response body; its identifier is the default result
	 * format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private final static String RESULT_FORMAT_KEY = "resultFormat";
	private final static String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(LANGUAGE_KEY, language);
		settings.addBoolean(LANGUAGE_ENABLED_KEY, languageEnabled);
		settings.addString(CONTENT_TYPE_KEY, contentType);
		settings.addBoolean(CONTENT_TYPE_ENABLED_KEY, contentTypeEnabled);
		settings.addString(ACCEPT_KEY, accept);
		settings.addBoolean(ACCEPT_ENABLED_KEY, acceptEnabled);
		settings.addBoolean(NORMALIZE_KEY, normalize);
		settings.addBoolean(NORMALIZE_ENABLED_KEY, normalizeEnabled);
		settings.addString(RGB_KEY, rgb);
		settings.addBoolean(RGB_ENABLED_KEY, rgbEnabled);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	/**
	 * Every read takes a default, so settings saved without some key still load instead of
	 * throwing.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
		languageEnabled = settings.getBoolean(LANGUAGE_ENABLED_KEY, false);
		contentType = settings.getString(CONTENT_TYPE_KEY, CONTENT_TYPE_DEFAULT_VALUE);
		contentTypeEnabled = settings.getBoolean(CONTENT_TYPE_ENABLED_KEY, false);
		accept = settings.getString(ACCEPT_KEY, ACCEPT_DEFAULT_VALUE);
		acceptEnabled = settings.getBoolean(ACCEPT_ENABLED_KEY, false);
		normalize = settings.getBoolean(NORMALIZE_KEY, NORMALIZE_DEFAULT_VALUE);
		normalizeEnabled = settings.getBoolean(NORMALIZE_ENABLED_KEY, false);
		rgb = settings.getString(RGB_KEY, RGB_DEFAULT_VALUE);
		rgbEnabled = settings.getBoolean(RGB_ENABLED_KEY, false);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// When the key is missing, the literal "raw_response" is used rather than
		// RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper then succeeds only if some mapper has
		// that identifier.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is checked; every other field may be null or hold any value.
	 */
	void validateSettings() throws InvalidSettingsException {
		final String resultFormat = this.resultFormat;
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String language() {
		return language;
	}

	void language(final String value) {
		language = value;
	}

	boolean languageEnabled() {
		return languageEnabled;
	}

	void languageEnabled(final boolean value) {
		languageEnabled = value;
	}

	String contentType() {
		return contentType;
	}

	void contentType(final String value) {
		contentType = value;
	}

	boolean contentTypeEnabled() {
		return contentTypeEnabled;
	}

	void contentTypeEnabled(final boolean value) {
		contentTypeEnabled = value;
	}

	String accept() {
		return accept;
	}

	void accept(final String value) {
		accept = value;
	}

	boolean acceptEnabled() {
		return acceptEnabled;
	}

	void acceptEnabled(final boolean value) {
		acceptEnabled = value;
	}

	boolean normalize() {
		return normalize;
	}

	void normalize(final boolean value) {
		normalize = value;
	}

	boolean normalizeEnabled() {
		return normalizeEnabled;
	}

	void normalizeEnabled(final boolean value) {
		normalizeEnabled = value;
	}

	String rgb() {
		return rgb;
	}

	void rgb(final String value) {
		rgb = value;
	}

	boolean rgbEnabled() {
		return rgbEnabled;
	}

	void rgbEnabled(final boolean value) {
		rgbEnabled = value;
	}

	String body() {
		return body;
	}

	void body(final String value) {
		body = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored string. The no-argument
	 * orElseThrow throws NoSuchElementException when none matches, including when the stored value
	 * is null.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
