/*
 * Holds the user's choices for fetching OCR on a remote file: the file URL, an optional language
 * code, the overlay flag and the name of the result format. The node's dialog and model can each
 * keep an instance, copying values in through the setters and writing them out with
 * saveSettingsTo, or reading them back with loadSettingsFrom, both under fixed keys.
 * validateSettings must pass before the values are used, because the URL starts out null.
 * getResponseMapper then turns the stored result format name into a mapper from MAPPERS.
 */
package com.bratavan.nodes.ocrspace.v1.operation.ocrforremotefile;

import com.bratavan.nodes.ocrspace.v1.ResponseMapper;
import com.bratavan.nodes.ocrspace.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Handles model settings of the OCR for Remote File Node.
 */
class OCRForRemoteFileNodeSettings {

    private static final String URL_KEY = "url";
    private static final String URL_DEFAULT_VALUE = null;
    /**
     * Starts as null, so a new instance fails validateSettings until a URL is set or loaded.
     */
    private String url = URL_DEFAULT_VALUE;

    /**
     * Choices offered for the language setting; nothing here checks that a loaded or set language
     * is one of them.
     */
    static final String[] LANGUAGE_VALUES = {
            "ara", // Arabic
            "bul", // Bulgarian
            "chs", // Chinese (Simplified)
            "cht", // Chinese (Traditional)
            "hrv", // Croatian
            "cze", // Czech
            "dan", // Danish
            "dut", // Dutch
            "eng", // English
            "fin", // Finnish
            "fre", // French
            "ger", // German
            "gre", // Greek
            "hun", // Hungarian
            "kor", // Korean
            "ita", // Italian
            "jpn", // Japanese
            "pol", // Polish
            "por", // Portuguese
            "rus", // Russian
            "slv", // Slovenian
            "spa", // Spanish
            "swe", // Swedish
            "tur", // Turkish
            "hin", // Hindi
            "kan", // Kannada
            "per", // Persian
            "tel", // Telugu
            "tam", // Tamil
            "tai", // Thai
            "vie", // Vietnamese
    };
    private static final String LANGUAGE_KEY = "language";
    private static final String LANGUAGE_DEFAULT_VALUE = "eng";
    private String language = LANGUAGE_DEFAULT_VALUE;

    private static final String LANGUAGE_ENABLED_KEY = "languageEnabled";
    /**
     * Whether the language value should be used at all; it is off by default, so "eng" is only a
     * preset.
     */
    private boolean languageEnabled = false;

    private static final String IS_OVERLAY_REQUIRED_KEY = "isOverlayRequired";
    private static final boolean IS_OVERLAY_REQUIRED_DEFAULT_VALUE = false;
    private boolean isOverlayRequired = IS_OVERLAY_REQUIRED_DEFAULT_VALUE;

    /**
     * Holds a single mapper, built to take the response body. Its identifier is the default result
     * format, and getResponseMapper can only match names listed here.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Taken from the first mapper, so the default always resolves in getResponseMapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Each value goes under its own key. loadSettingsFrom must use the same keys to read them
     * back.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(URL_KEY, url);
        settings.addString(LANGUAGE_KEY, language);
        settings.addBoolean(LANGUAGE_ENABLED_KEY, languageEnabled);
        settings.addBoolean(IS_OVERLAY_REQUIRED_KEY, isOverlayRequired);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Any key that is missing falls back to a default, so settings saved without some keys still
     * load. The result format falls back to the literal "raw_response" here, not to the first
     * mapper's identifier.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        url = settings.getString(URL_KEY, URL_DEFAULT_VALUE);
        language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
        languageEnabled = settings.getBoolean(LANGUAGE_ENABLED_KEY, false);
        isOverlayRequired = settings.getBoolean(IS_OVERLAY_REQUIRED_KEY, IS_OVERLAY_REQUIRED_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the URL and the result format are required. The language and both flags are not
     * checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (url == null || url.isEmpty()) {
            throw new InvalidSettingsException("Value for “Url” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String url() {
        return url;
    }

    void url(String value) {
        this.url = value;
    }

    String language() {
        return language;
    }

    void language(String language) {
        this.language = language;
    }

    boolean languageEnabled() {
        return languageEnabled;
    }

    void languageEnabled(boolean languageEnabled) {
        this.languageEnabled = languageEnabled;
    }

    boolean isOverlayRequired() {
        return isOverlayRequired;
    }

    void isOverlayRequired(boolean isOverlayRequired) {
        this.isOverlayRequired = isOverlayRequired;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Keeps the first mapper whose identifier equals the stored format. If none matches,
     * orElseThrow throws NoSuchElementException, so the format must name an entry of MAPPERS.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();

        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
}
