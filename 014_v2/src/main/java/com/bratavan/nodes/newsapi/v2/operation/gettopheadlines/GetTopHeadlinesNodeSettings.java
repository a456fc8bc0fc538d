/*
 * Stores the settings for a top-headlines request: country, category, sources, q, pageSize and
 * page, each paired with an enabled flag, plus the result format. saveSettingsTo and
 * loadSettingsFrom use the same keys, so values round-trip. Keys missing on load fall back to the
 * defaults, with every flag off. The text fields sources and q start as null, pageSize starts at
 * 100 and page at 1. getResponseMapper finds the mapper whose identifier equals the result format,
 * and validateSettings only checks that a format is present.
 */
package com.bratavan.nodes.newsapi.v2.operation.gettopheadlines;

import com.bratavan.nodes.newsapi.v2.ResponseMapper;
import com.bratavan.nodes.newsapi.v2.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Holds the request parameters and the chosen result format for the node. Every optional parameter
 * has a matching enabled flag.
 */
class GetTopHeadlinesNodeSettings {

    /**
     * The default country is the first entry, "ae".
     */
    static final String[] COUNTRY_VALUES = { "ae", "ar", "at", "au", "be", "bg", "br", "ca", "ch", "cn", "co", "cu", "cz", "de", "eg", "fr", "gb", "gr", "hk", "hu", "id", "ie", "il", "in", "it", "jp", "kr", "lt", "lv", "ma", "mx", "my", "ng", "nl", "no", "nz", "ph", "pl", "pt", "ro", "rs", "ru", "sa", "se", "sg", "si", "sk", "th", "tr", "tw", "ua", "us", "ve", "za" };
    /**
     * These keys are the stored setting names. Renaming one makes saved settings load the default
     * instead.
     */
    private static final String COUNTRY_KEY = "country";
    private static final String COUNTRY_DEFAULT_VALUE = COUNTRY_VALUES[0];
    private String country = COUNTRY_DEFAULT_VALUE;

    private static final String COUNTRY_ENABLED_KEY = "countryEnabled";
    private boolean countryEnabled = false;

    /**
     * The default category is the first entry, "business".
     */
    static final String[] CATEGORY_VALUES = { "business", "entertainment", "general", "health", "science", "sports", "technology" };
    private static final String CATEGORY_KEY = "category";
    private static final String CATEGORY_DEFAULT_VALUE = CATEGORY_VALUES[0];
    private String category = CATEGORY_DEFAULT_VALUE;

    private static final String CATEGORY_ENABLED_KEY = "categoryEnabled";
    private boolean categoryEnabled = false;

    /**
     * The default is null, so sources holds no text until it is set or loaded.
     */
    private static final String SOURCES_KEY = "sources";
    private static final String SOURCES_DEFAULT_VALUE = null;
    private String sources = SOURCES_DEFAULT_VALUE;

    private static final String SOURCES_ENABLED_KEY = "sourcesEnabled";
    private boolean sourcesEnabled = false;

    private static final String Q_KEY = "q";
    private static final String Q_DEFAULT_VALUE = null;
    /**
     * Null by default, like sources. Loading a missing key also gives null.
     */
    private String q = Q_DEFAULT_VALUE;

    private static final String Q_ENABLED_KEY = "qEnabled";
    private boolean qEnabled = false;

    private static final String PAGE_SIZE_KEY = "pageSize";
    /**
     * These Integer constants are unboxed into the int fields and into getInt's default argument.
     * They must stay non-null, or that unboxing throws NullPointerException.
     */
    static final Integer PAGE_SIZE_DEFAULT_VALUE = 100;
    /**
     * Both bounds are null, so this class sets no range for pageSize, and neither the setter nor
     * the loader checks one.
     */
    static final Integer PAGE_SIZE_MINIMUM_VALUE = null;
    static final Integer PAGE_SIZE_MAXIMUM_VALUE = null;
    private int pageSize = PAGE_SIZE_DEFAULT_VALUE;

    private static final String PAGE_SIZE_ENABLED_KEY = "pageSizeEnabled";
    private boolean pageSizeEnabled = false;

    private static final String PAGE_KEY = "page";
    /**
     * page starts at 1. Like pageSize, it has null bounds, so no range is enforced here.
     */
    static final Integer PAGE_DEFAULT_VALUE = 1;
    static final Integer PAGE_MINIMUM_VALUE = null;
    static final Integer PAGE_MAXIMUM_VALUE = null;
    private int page = PAGE_DEFAULT_VALUE;

    private static final String PAGE_ENABLED_KEY = "pageEnabled";
    private boolean pageEnabled = false;

    /**
     * Only one mapper is listed, so getResponseMapper succeeds only for that mapper's identifier.
     */
    static final ResponseMapper[] MAPPERS = { //
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build(), //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Read from that mapper, so a fresh instance always finds its mapper in getResponseMapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * All values are written regardless of their enabled flags, so a disabled value survives a
     * save and load.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(COUNTRY_KEY, country);
        settings.addBoolean(COUNTRY_ENABLED_KEY, countryEnabled);
        settings.addString(CATEGORY_KEY, category);
        settings.addBoolean(CATEGORY_ENABLED_KEY, categoryEnabled);
        settings.addString(SOURCES_KEY, sources);
        settings.addBoolean(SOURCES_ENABLED_KEY, sourcesEnabled);
        settings.addString(Q_KEY, q);
        settings.addBoolean(Q_ENABLED_KEY, qEnabled);
        settings.addInt(PAGE_SIZE_KEY, pageSize);
        settings.addBoolean(PAGE_SIZE_ENABLED_KEY, pageSizeEnabled);
        settings.addInt(PAGE_KEY, page);
        settings.addBoolean(PAGE_ENABLED_KEY, pageEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys take the defaults: null for sources and q, 100 for pageSize, 1 for page, and
     * false for every flag.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        country = settings.getString(COUNTRY_KEY, COUNTRY_DEFAULT_VALUE);
        countryEnabled = settings.getBoolean(COUNTRY_ENABLED_KEY, false);
        category = settings.getString(CATEGORY_KEY, CATEGORY_DEFAULT_VALUE);
        categoryEnabled = settings.getBoolean(CATEGORY_ENABLED_KEY, false);
        sources = settings.getString(SOURCES_KEY, SOURCES_DEFAULT_VALUE);
        sourcesEnabled = settings.getBoolean(SOURCES_ENABLED_KEY, false);
        q = settings.getString(Q_KEY, Q_DEFAULT_VALUE);
        qEnabled = settings.getBoolean(Q_ENABLED_KEY, false);
        pageSize = settings.getInt(PAGE_SIZE_KEY, PAGE_SIZE_DEFAULT_VALUE);
        pageSizeEnabled = settings.getBoolean(PAGE_SIZE_ENABLED_KEY, false);
        page = settings.getInt(PAGE_KEY, PAGE_DEFAULT_VALUE);
        pageEnabled = settings.getBoolean(PAGE_ENABLED_KEY, false);
        // settings saved without a result format fall back to the raw response
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only a non-empty result format is required. The other values are not checked against their
     * lists or bounds.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String country() {
        return country;
    }

    void country(final String value) {
        country = value;
    }

    boolean countryEnabled() {
        return countryEnabled;
    }

    void countryEnabled(final boolean value) {
        countryEnabled = value;
    }

    String category() {
        return category;
    }

    void category(final String value) {
        category = value;
    }

    boolean categoryEnabled() {
        return categoryEnabled;
    }

    void categoryEnabled(final boolean value) {
        categoryEnabled = value;
    }

    String sources() {
        return sources;
    }

    void sources(final String value) {
        sources = value;
    }

    boolean sourcesEnabled() {
        return sourcesEnabled;
    }

    void sourcesEnabled(final boolean value) {
        sourcesEnabled = value;
    }

    String q() {
        return q;
    }

    void q(final String value) {
        q = value;
    }

    boolean qEnabled() {
        return qEnabled;
    }

    void qEnabled(final boolean value) {
        qEnabled = value;
    }

    int pageSize() {
        return pageSize;
    }

    /**
     * Any int is stored, including zero and negative values, because no bounds are set.
     */
    void pageSize(final int value) {
        pageSize = value;
    }

    boolean pageSizeEnabled() {
        return pageSizeEnabled;
    }

    void pageSizeEnabled(final boolean value) {
        pageSizeEnabled = value;
    }

    int page() {
        return page;
    }

    void page(final int value) {
        page = value;
    }

    boolean pageEnabled() {
        return pageEnabled;
    }

    void pageEnabled(final boolean value) {
        pageEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the format. If none matches, for example
     * the "raw_response" fallback when no listed mapper uses it, orElseThrow throws
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
}
