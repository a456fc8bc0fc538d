/*
 * Holds the configuration of a single news-search request: a query text, filters for search field,
 * sources, domains, excluded domains, date range and language, plus sort order, page size, page
 * number and a result format. Each parameter has a value and a separate enabled flag, and both are
 * written to and read from KNIME node settings under fixed keys. The dialog and the node model
 * read and write the fields through paired accessor methods. At execution, getResponseMapper turns
 * the stored result format into one of the response mappers declared here, and those mappers turn
 * the response into table rows.
 */
package com.bratavan.nodes.newsapi.v2.operation.geteverything;

import com.bratavan.nodes.newsapi.v2.ResponseMapper;
import com.bratavan.nodes.newsapi.v2.SimpleResponseMapper;
import com.bratavan.nodes.newsapi.v2.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Plain mutable holder with no synchronization. Every field starts at its declared default, so a
 * new instance matches what loadSettingsFrom gives for settings that contain none of the keys.
 */
class GetEverythingNodeSettings {

    /**
     * Each parameter follows the same pattern: a settings key, a default, the current value, and a
     * separate enabled key and flag. saveSettingsTo and loadSettingsFrom must use the same key for
     * a value, or a saved value will not be found again on load.
     */
    private static final String Q_KEY = "q";
    /**
     * A null default means a new instance has no query text. saveSettingsTo writes that null as
     * the stored value.
     */
    private static final String Q_DEFAULT_VALUE = null;
    private String q = Q_DEFAULT_VALUE;

    private static final String Q_ENABLED_KEY = "qEnabled";
    /**
     * All enabled flags start false, so a fresh configuration has every optional parameter
     * switched off even where its value has a default.
     */
    private boolean qEnabled = false;

    /**
     * Package-visible so other classes can offer these choices. The default below is taken from
     * this array, so moving entries changes the default.
     */
    static final String[] SEARCH_IN_VALUES = { "title", "description", "content" };
    private static final String SEARCH_IN_KEY = "searchIn";
    private static final String SEARCH_IN_DEFAULT_VALUE = SEARCH_IN_VALUES[0];
    private String searchIn = SEARCH_IN_DEFAULT_VALUE;

    private static final String SEARCH_IN_ENABLED_KEY = "searchInEnabled";
    private boolean searchInEnabled = false;

    private static final String SOURCES_KEY = "sources";
    private static final String SOURCES_DEFAULT_VALUE = null;
    private String sources = SOURCES_DEFAULT_VALUE;

    private static final String SOURCES_ENABLED_KEY = "sourcesEnabled";
    private boolean sourcesEnabled = false;

    private static final String DOMAINS_KEY = "domains";
    private static final String DOMAINS_DEFAULT_VALUE = null;
    private String domains = DOMAINS_DEFAULT_VALUE;

    private static final String DOMAINS_ENABLED_KEY = "domainsEnabled";
    private boolean domainsEnabled = false;

    private static final String EXCLUDE_DOMAINS_KEY = "excludeDomains";
    private static final String EXCLUDE_DOMAINS_DEFAULT_VALUE = null;
    private String excludeDomains = EXCLUDE_DOMAINS_DEFAULT_VALUE;

    private static final String EXCLUDE_DOMAINS_ENABLED_KEY = "excludeDomainsEnabled";
    private boolean excludeDomainsEnabled = false;

    private static final String FROM_KEY = "from";
    private static final String FROM_DEFAULT_VALUE = null;
    private String from = FROM_DEFAULT_VALUE;

    private static final String FROM_ENABLED_KEY = "fromEnabled";
    private boolean fromEnabled = false;

    private static final String TO_KEY = "to";
    private static final String TO_DEFAULT_VALUE = null;
    private String to = TO_DEFAULT_VALUE;

    private static final String TO_ENABLED_KEY = "toEnabled";
    private boolean toEnabled = false;

    /**
     * The default is the first entry of this list, so a new configuration uses the first code
     * listed here.
     */
    static final String[] LANGUAGE_VALUES = { "ar", "de", "en", "es", "fr", "he", "it", "nl", "no", "pt", "ru", "sv", "ud", "zh" };
    private static final String LANGUAGE_KEY = "language";
    private static final String LANGUAGE_DEFAULT_VALUE = LANGUAGE_VALUES[0];
    private String language = LANGUAGE_DEFAULT_VALUE;

    private static final String LANGUAGE_ENABLED_KEY = "languageEnabled";
    private boolean languageEnabled = false;

    static final String[] SORT_BY_VALUES = { "relevancy", "popularity", "publishedAt" };
    private static final String SORT_BY_KEY = "sortBy";
    /**
     * Unlike searchIn and language, this default is written out as a literal and is the last entry
     * of SORT_BY_VALUES, not the first.
     */
    private static final String SORT_BY_DEFAULT_VALUE = "publishedAt";
    private String sortBy = SORT_BY_DEFAULT_VALUE;

    private static final String SORT_BY_ENABLED_KEY = "sortByEnabled";
    private boolean sortByEnabled = false;

    private static final String PAGE_SIZE_KEY = "pageSize";
    static final Integer PAGE_SIZE_DEFAULT_VALUE = 100;
    /**
     * Null minimum and maximum mean this class sets no bounds on the page size. pageSize itself is
     * never range-checked here.
     */
    static final Integer PAGE_SIZE_MINIMUM_VALUE = null;
    static final Integer PAGE_SIZE_MAXIMUM_VALUE = null;
    /**
     * The Integer default is unboxed into a primitive int, so pageSize can never be null. A value
     * is always present even when pageSizeEnabled is false.
     */
    private int pageSize = PAGE_SIZE_DEFAULT_VALUE;

    private static final String PAGE_SIZE_ENABLED_KEY = "pageSizeEnabled";
    private boolean pageSizeEnabled = false;

    private static final String PAGE_KEY = "page";
    static final Integer PAGE_DEFAULT_VALUE = 1;
    /**
     * As with the page size, null bounds leave the page number unchecked here. It starts at 1.
     */
    static final Integer PAGE_MINIMUM_VALUE = null;
    static final Integer PAGE_MAXIMUM_VALUE = null;
    private int page = PAGE_DEFAULT_VALUE;

    private static final String PAGE_ENABLED_KEY = "pageEnabled";
    private boolean pageEnabled = false;

    /**
     * Result formats the user can choose from. The first entry supplies the default result format,
     * and getResponseMapper returns the first entry whose identifier matches, so the order
     * matters. The table mapper uses a Jolt shift spec that sends each element of the articles
     * array to one row. Source id and name go to columns 0 and 1. Author, title, description, url,
     * urlToImage, publishedAt and content go to columns 2 to 8, in the same order as the body
     * columns below. The source fields use #3 instead of #2 because they sit one object level
     * deeper, so both resolve to the same article index. The second mapper keeps the response body
     * as it is.
     */
    static final ResponseMapper[] MAPPERS = { //
            new TransformToTableMapper.Builder() //
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"articles\":{\"*\":{\"source\":{\"id\":\"rows[#3][0]\",\"name\":\"rows[#3][1]\"},\"author\":\"rows[#2][2]\",\"title\":\"rows[#2][3]\",\"description\":\"rows[#2][4]\",\"url\":\"rows[#2][5]\",\"urlToImage\":\"rows[#2][6]\",\"publishedAt\":\"rows[#2][7]\",\"content\":\"rows[#2][8]\"}}}}]") //
                    .addBodyColumn(new DataColumnSpecCreator("Source ID", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Source Name", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Author", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("URL", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("URL to Image", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Published At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Content", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build(), //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Depends on MAPPERS being initialized first, which static field order in the source
     * guarantees.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all 23 entries under their keys: each value followed by its enabled flag, with the
     * result format last. String values may be stored as null when a parameter has never been set.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(Q_KEY, q);
        settings.addBoolean(Q_ENABLED_KEY, qEnabled);
        settings.addString(SEARCH_IN_KEY, searchIn);
        settings.addBoolean(SEARCH_IN_ENABLED_KEY, searchInEnabled);
        settings.addString(SOURCES_KEY, sources);
        settings.addBoolean(SOURCES_ENABLED_KEY, sourcesEnabled);
        settings.addString(DOMAINS_KEY, domains);
        settings.addBoolean(DOMAINS_ENABLED_KEY, domainsEnabled);
        settings.addString(EXCLUDE_DOMAINS_KEY, excludeDomains);
        settings.addBoolean(EXCLUDE_DOMAINS_ENABLED_KEY, excludeDomainsEnabled);
        settings.addString(FROM_KEY, from);
        settings.addBoolean(FROM_ENABLED_KEY, fromEnabled);
        settings.addString(TO_KEY, to);
        settings.addBoolean(TO_ENABLED_KEY, toEnabled);
        settings.addString(LANGUAGE_KEY, language);
        settings.addBoolean(LANGUAGE_ENABLED_KEY, languageEnabled);
        settings.addString(SORT_BY_KEY, sortBy);
        settings.addBoolean(SORT_BY_ENABLED_KEY, sortByEnabled);
        settings.addInt(PAGE_SIZE_KEY, pageSize);
        settings.addBoolean(PAGE_SIZE_ENABLED_KEY, pageSizeEnabled);
        settings.addInt(PAGE_KEY, page);
        settings.addBoolean(PAGE_ENABLED_KEY, pageEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read passes a default, so settings that lack a key fall back to that default instead of
     * failing. The enabled flags fall back to false, like the field initializers.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        q = settings.getString(Q_KEY, Q_DEFAULT_VALUE);
        qEnabled = settings.getBoolean(Q_ENABLED_KEY, false);
        searchIn = settings.getString(SEARCH_IN_KEY, SEARCH_IN_DEFAULT_VALUE);
        searchInEnabled = settings.getBoolean(SEARCH_IN_ENABLED_KEY, false);
        sources = settings.getString(SOURCES_KEY, SOURCES_DEFAULT_VALUE);
        sourcesEnabled = settings.getBoolean(SOURCES_ENABLED_KEY, false);
        domains = settings.getString(DOMAINS_KEY, DOMAINS_DEFAULT_VALUE);
        domainsEnabled = settings.getBoolean(DOMAINS_ENABLED_KEY, false);
        excludeDomains = settings.getString(EXCLUDE_DOMAINS_KEY, EXCLUDE_DOMAINS_DEFAULT_VALUE);
        excludeDomainsEnabled = settings.getBoolean(EXCLUDE_DOMAINS_ENABLED_KEY, false);
        from = settings.getString(FROM_KEY, FROM_DEFAULT_VALUE);
        fromEnabled = settings.getBoolean(FROM_ENABLED_KEY, false);
        to = settings.getString(TO_KEY, TO_DEFAULT_VALUE);
        toEnabled = settings.getBoolean(TO_ENABLED_KEY, false);
        language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
        languageEnabled = settings.getBoolean(LANGUAGE_ENABLED_KEY, false);
        sortBy = settings.getString(SORT_BY_KEY, SORT_BY_DEFAULT_VALUE);
        sortByEnabled = settings.getBoolean(SORT_BY_ENABLED_KEY, false);
        // getInt returns an int, so the Integer default is unboxed here.
        pageSize = settings.getInt(PAGE_SIZE_KEY, PAGE_SIZE_DEFAULT_VALUE);
        pageSizeEnabled = settings.getBoolean(PAGE_SIZE_ENABLED_KEY, false);
        page = settings.getInt(PAGE_KEY, PAGE_DEFAULT_VALUE);
        pageEnabled = settings.getBoolean(PAGE_ENABLED_KEY, false);
        // settings saved without a result format fall back to the raw response
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only that a result format is present. It does not check that the format matches a
     * mapper identifier, and none of the other parameters are validated here.
     */
    void validateSettings() throws InvalidSettingsException {
        // Catches both a missing value and one that was set to the empty string through the
        // setter.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The accessors below come in pairs: a no-argument getter and a one-argument setter with the
     * same name. They do not check input, so values outside the listed choices or bounds are
     * stored as given.
     */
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

    String searchIn() {
        return searchIn;
    }

    void searchIn(final String value) {
        searchIn = value;
    }

    boolean searchInEnabled() {
        return searchInEnabled;
    }

    void searchInEnabled(final boolean value) {
        searchInEnabled = value;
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

    String domains() {
        return domains;
    }

    void domains(final String value) {
        domains = value;
    }

    boolean domainsEnabled() {
        return domainsEnabled;
    }

    void domainsEnabled(final boolean value) {
        domainsEnabled = value;
    }

    String excludeDomains() {
        return excludeDomains;
    }

    void excludeDomains(final String value) {
        excludeDomains = value;
    }

    boolean excludeDomainsEnabled() {
        return excludeDomainsEnabled;
    }

    void excludeDomainsEnabled(final boolean value) {
        excludeDomainsEnabled = value;
    }

    String from() {
        return from;
    }

    void from(final String value) {
        from = value;
    }

    boolean fromEnabled() {
        return fromEnabled;
    }

    void fromEnabled(final boolean value) {
        fromEnabled = value;
    }

    String to() {
        return to;
    }

    void to(final String value) {
        to = value;
    }

    boolean toEnabled() {
        return toEnabled;
    }

    void toEnabled(final boolean value) {
        toEnabled = value;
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

    String sortBy() {
        return sortBy;
    }

    void sortBy(final String value) {
        sortBy = value;
    }

    boolean sortByEnabled() {
        return sortByEnabled;
    }

    void sortByEnabled(final boolean value) {
        sortByEnabled = value;
    }

    int pageSize() {
        return pageSize;
    }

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
     * Looks up the mapper whose identifier equals the current result format. If no entry matches,
     * orElseThrow throws NoSuchElementException. That also happens for a null format, because
     * identifier().equals(null) is false. Callers that call validateSettings first still reach
     * this exception for an unknown non-empty format.
     */
    ResponseMapper getResponseMapper() {
        // Copied to a local variable because the lambda below may capture only effectively final
        // values, and the local shadows the field of the same name.
        final var resultFormat = resultFormat();
        // Linear scan over the mappers. If two mappers share an identifier, the earlier one always
        // wins.
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
}
