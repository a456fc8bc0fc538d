/*
 * Holds the node's three options, the URL, the analyze flag and the result format identifier, and
 * moves them to and from the platform's settings store under fixed keys. The dialog and the model
 * each own an instance. The dialog writes widget values into it and validates before saving. The
 * model loads it and resolves the identifier to one of the MAPPERS entries when building specs and
 * tables. Loading falls back to defaults for absent keys, so settings missing a key still load.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.newswebsitetorssfeed;

import com.bratavan.nodes.worldnewsapi.v1.ResponseMapper;
import com.bratavan.nodes.worldnewsapi.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * An overall "settings" class for the "News Website To RSS Feed" node.
 */
class NewsWebsiteToRSSFeedNodeSettings {

    private static final String URL_KEY = "url";

    /**
     * With a null default, a node that has no URL entered fails validateSettings.
     */
    private static final String URL_DEFAULT_VALUE = null;

    private String url = URL_DEFAULT_VALUE;

    private static final String ANALYZE_KEY = "analyze";

    private static final boolean ANALYZE_DEFAULT_VALUE = false;

    private boolean analyze = ANALYZE_DEFAULT_VALUE;

    /**
     * The single mapper is built with the body option; its identifier is what resultFormat stores
     * and what the dialog's combo lists.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = NewsWebsiteToRSSFeedNodeSettings.MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(URL_KEY, url);
        settings.addBoolean(ANALYZE_KEY, analyze);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // The two-argument getters return the given default instead of throwing when a key is
        // absent.
        this.url = settings.getString(URL_KEY, URL_DEFAULT_VALUE);
        this.analyze = settings.getBoolean(ANALYZE_KEY, ANALYZE_DEFAULT_VALUE);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // An empty string counts as missing, the same as null; the boolean flag needs no check
        // because it always has a value.
        if (this.url == null || this.url.isEmpty()) {
            throw new InvalidSettingsException("Value for “URL” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String url() {
        return url;
    }

    void url(final String value) {
        url = value;
    }

    boolean analyze() {
        return analyze;
    }

    void analyze(final boolean value) {
        analyze = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Matches by identifier and returns the first hit; if the stored identifier matches no
        // mapper, orElseThrow raises NoSuchElementException, which propagates out of configure,
        // execute or the dialog's load.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
