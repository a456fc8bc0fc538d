/*
 * Holds the URL-to-PDF node's two settings, the web address to convert and the result format
 * identifier, and saves and loads them under fixed KNIME settings keys. The dialog and the model
 * each own an instance. Each fills it by loading or through the setters, checks it with
 * validateSettings, and turns the identifier into a mapper with getResponseMapper.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.urltopdf;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings holder for the "URL To PDF" node.
 */
class UrlToPdfNodeSettings {

    // Url Input
    private static final String URL_INPUT_KEY = "urlInput";
    private static final String URL_INPUT_DEFAULT_VALUE = null;
    private String urlInput = URL_INPUT_DEFAULT_VALUE;

    // Result Format
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;



    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(URL_INPUT_KEY, urlInput);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        urlInput = settings.getString(URL_INPUT_KEY, URL_INPUT_DEFAULT_VALUE);
        // A missing result format key falls back to this fixed identifier, not to
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Null and the empty string are rejected; the URL text is not otherwise checked.
        if (urlInput == null || urlInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “Url Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String urlInput() {
        return urlInput;
    }

    void urlInput(String value) {
        this.urlInput = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        // Finds the mapper by identifier; orElseThrow raises NoSuchElementException when none
        // matches, which includes a null resultFormat.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
