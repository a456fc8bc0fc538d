/*
 * Holds the URL, analyze flag and result format for the extract-news-links node, saves and loads
 * them under fixed keys, and matches the stored format string to a ResponseMapper. Only one mapper
 * is offered, one that passes the body through, and its identifier is also the default format.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.extractnewslinks;

import com.bratavan.nodes.worldnewsapi.v1.ResponseMapper;
import com.bratavan.nodes.worldnewsapi.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ExtractNewsLinksNodeSettings {

    private static final String URL_KEY = "url";
    private static final String URL_DEFAULT_VALUE = null;
    /**
     * Null until set, which validateSettings treats as missing.
     */
    private String url = URL_DEFAULT_VALUE;

    private static final String ANALYZE_KEY = "analyze";
    private static final boolean ANALYZE_DEFAULT_VALUE = false;
    private boolean analyze = ANALYZE_DEFAULT_VALUE;

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
            new SimpleResponseMapper.Builder() //
                    .withBody().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must follow MAPPERS because Java rejects a forward reference to it in a static initialiser.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(URL_KEY, url);
        settings.addBoolean(ANALYZE_KEY, analyze);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        url = settings.getString(URL_KEY, URL_DEFAULT_VALUE);
        analyze = settings.getBoolean(ANALYZE_KEY, ANALYZE_DEFAULT_VALUE);
        // A missing key falls back to "raw_response" instead of the identifier default, while the
        // other two keys fall back to their field defaults.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks presence only; an unknown format string passes here and fails later in
     * getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (url == null || url.isEmpty()) {
            throw new InvalidSettingsException("Value for “URL” is required.");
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

    boolean analyze() {
        return analyze;
    }

    void analyze(boolean value) {
        this.analyze = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored string; with no match,
     * orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
