/*
 * Holds the node's parameters and defines how they are stored in and read back from KNIME
 * settings. The dialog and the model each own one instance. The dialog writes widget values
 * through the setters, validates and saves; the model loads the saved values before configure and
 * execute read them. Each optional request parameter pairs a value with an enabled flag, and the
 * result format is stored as a mapper identifier that getResponseMapper resolves back into a
 * mapper.
 */
package com.bratavan.nodes.spoonacular.operation.visualizepricebreakdown;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class handles the "VisualizePriceBreakdownNodeSettings" Node parameters.
 * Determine the estimated price breakdown of a recipe. You can get the list of ingredients from the Parse Ingredients endpoint.
 *
 */
class VisualizePriceBreakdownNodeSettings {

    /**
     * These arrays also fill the dialog's combo boxes. Each default is element 0, for example
     * application/x-www-form-urlencoded for the content type.
     */
    static final String[] CONTENT_TYPE_VALUES = new String[] { "application/x-www-form-urlencoded", "application/json", "multipart/form-data" };
    private static final String CONTENT_TYPE_KEY = "contentType";
    private static final String CONTENT_TYPE_DEFAULT_VALUE = CONTENT_TYPE_VALUES[0];
    private String contentType = CONTENT_TYPE_DEFAULT_VALUE;

    private static final String CONTENT_TYPE_ENABLED_KEY = "contentTypeEnabled";
    private boolean contentTypeEnabled = false;

    static final String[] ACCEPT_VALUES = new String[] { "application/json", "text/html", "media/*"};
    private static final String ACCEPT_KEY = "accept";
    private static final String ACCEPT_DEFAULT_VALUE = ACCEPT_VALUES[0];
    private String accept = ACCEPT_DEFAULT_VALUE;

    private static final String ACCEPT_ENABLED_KEY = "acceptEnabled";
    private boolean acceptEnabled = false;

    static final String[] LANGUAGE_VALUES = new String[] { "en", "de"  };
    private static final String LANGUAGE_KEY = "language";
    private static final String LANGUAGE_DEFAULT_VALUE = LANGUAGE_VALUES[0];
    private String language = LANGUAGE_DEFAULT_VALUE;

    private static final String LANGUAGE_ENABLED_KEY = "languageEnabled";
    private boolean languageEnabled = false;

	private static final String BODY_KEY = "body";
	/**
	 * The body has no default text, so a new node stores a null body until the dialog saves the
	 * text field's contents.
	 */
	private static final String BODY_DEFAULT_VALUE = null;
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * Only one response mapper exists, built to put the response body into the table. Its
	 * identifier is the default result format and the only value that getResponseMapper can match.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * A new instance starts with the first mapper selected, so validateSettings passes before any
	 * settings are loaded.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * Saves current values to settings object.
     * 
     * @param settings
     *            To save to.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(CONTENT_TYPE_KEY, this.contentType);
        settings.addBoolean(CONTENT_TYPE_ENABLED_KEY, this.contentTypeEnabled);
        settings.addString(ACCEPT_KEY, this.accept);
        settings.addBoolean(ACCEPT_ENABLED_KEY, this.acceptEnabled);
        settings.addString(LANGUAGE_KEY, this.language);
        settings.addBoolean(LANGUAGE_ENABLED_KEY, this.languageEnabled);
        settings.addString(BODY_KEY, this.body);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Load parameters. Used in node dialog and node model.
     *
     * @param settings
     *            To load from.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.contentType = settings.getString(CONTENT_TYPE_KEY, CONTENT_TYPE_DEFAULT_VALUE);
        this.contentTypeEnabled = settings.getBoolean(CONTENT_TYPE_ENABLED_KEY, false);
        this.accept = settings.getString(ACCEPT_KEY, ACCEPT_DEFAULT_VALUE);
        this.acceptEnabled = settings.getBoolean(ACCEPT_ENABLED_KEY, false);
        this.language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
        this.languageEnabled = settings.getBoolean(LANGUAGE_ENABLED_KEY, false);
        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// A missing key falls back to the literal "raw_response" rather than
		// RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then resolves it only if some mapper's
		// identifier equals that string.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validate parameters in model.
     *
     * @throws InvalidSettingsException
     *             If invalid settings.
     */
    void validateSettings() throws InvalidSettingsException {
		// This is the only check. The content type, accept, language and body values are not
		// validated here.
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
    }

    String contentType() {
        return this.contentType;
    }

    void contentType(String contentType) {
        this.contentType = contentType;
    }

    boolean contentTypeEnabled() {
        return this.contentTypeEnabled;
    }

    void contentTypeEnabled(boolean contentTypeEnabled) {
        this.contentTypeEnabled = contentTypeEnabled;
    }

    String accept() {
        return this.accept;
    }

    void accept(String accept) {
        this.accept = accept;
    }

    boolean acceptEnabled() {
        return this.acceptEnabled;
    }

    void acceptEnabled(boolean acceptEnabled) {
        this.acceptEnabled = acceptEnabled;
    }

    String language() {
        return this.language;
    }

    void language(String language) {
        this.language = language;
    }

    boolean languageEnabled() {
        return this.languageEnabled;
    }

    void languageEnabled(boolean languageEnabled) {
        this.languageEnabled = languageEnabled;
    }

    String body() {
		return this.body;
	}

    void body(String body) {
		this.body = body;
	}

	String resultFormat() { return this.resultFormat; }

	void resultFormat(String resultFormat) { this.resultFormat = resultFormat; }

	/**
	 * Returns the first mapper whose identifier equals the stored result format. If none matches,
	 * orElseThrow() throws NoSuchElementException, which surfaces from configure or execute.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
