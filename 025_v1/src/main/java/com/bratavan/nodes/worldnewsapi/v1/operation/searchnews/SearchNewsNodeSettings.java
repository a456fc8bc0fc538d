/*
 * Holds the configuration of a news search node and moves it between memory and KNIME's node
 * settings store. Each optional query parameter is a value field paired with a boolean enabled
 * flag. saveSettingsTo writes every pair, and loadSettingsFrom reads them back with fallbacks for
 * missing keys. validateSettings checks only the result format, and getResponseMapper uses that
 * format to pick one of the fixed MAPPERS that turn a response into output. The state is plain
 * mutable fields with same-named getter and setter overloads, so whichever caller loads or edits
 * an instance sees every later change.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.searchnews;

import com.bratavan.nodes.worldnewsapi.v1.ResponseMapper;
import com.bratavan.nodes.worldnewsapi.v1.SimpleResponseMapper;
import com.bratavan.nodes.worldnewsapi.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Each property has a no-argument overload that returns the field and a one-argument overload that
 * overwrites it. None of the setters check ranges or nulls, so limits declared here are not
 * enforced by this class.
 */
@SuppressWarnings("static-method")
class SearchNewsNodeSettings {

    /**
     * Each setting has three parts: a key under which it is persisted, a default constant, and a
     * field initialised from that default. Renaming a key string means configurations saved under
     * the old key fall back to the default on load.
     */
    private static final String TEXT_KEY = "text";
    /**
     * A null default means a fresh instance, or a load from settings without this key, returns
     * null from text(). The separate enabled flag is what records whether the user switched the
     * parameter on.
     */
    private static final String TEXT_DEFAULT_VALUE = null;
    private String text = TEXT_DEFAULT_VALUE;

    /**
     * Enabled flags have no default constant. The field initialiser and loadSettingsFrom both use
     * a literal false, so a changed default must be edited in both places.
     */
    private static final String TEXT_ENABLED_KEY = "textEnabled";
    private boolean textEnabled = false;

    private static final String SOURCE_COUNTRIES_KEY = "sourceCountries";
    private static final String SOURCE_COUNTRIES_DEFAULT_VALUE = null;
    private String sourceCountries = SOURCE_COUNTRIES_DEFAULT_VALUE;

    private static final String SOURCE_COUNTRIES_ENABLED_KEY = "sourceCountriesEnabled";
    private boolean sourceCountriesEnabled = false;


    private static final String LANGUAGE_KEY = "language";
    private static final String LANGUAGE_DEFAULT_VALUE = null;
    private String language = LANGUAGE_DEFAULT_VALUE;

    private static final String LANGUAGE_ENABLED_KEY = "languageEnabled";
    private boolean languageEnabled = false;

    /**
     * Sentiment bounds are kept as text rather than numbers. Nothing here parses them, so
     * non-numeric input is stored and saved unchanged.
     */
    private static final String MIN_SENTIMENT_KEY = "minSentiment";
    private static final String MIN_SENTIMENT_DEFAULT_VALUE = null;
    private String minSentiment = MIN_SENTIMENT_DEFAULT_VALUE;

    private static final String MIN_SENTIMENT_ENABLED_KEY = "minSentimentEnabled";
    private boolean minSentimentEnabled = false;

    private static final String MAX_SENTIMENT_KEY = "maxSentiment";
    private static final String MAX_SENTIMENT_DEFAULT_VALUE = null;
    private String maxSentiment = MAX_SENTIMENT_DEFAULT_VALUE;

    private static final String MAX_SENTIMENT_ENABLED_KEY = "maxSentimentEnabled";
    private boolean maxSentimentEnabled = false;

    /**
     * Publish dates are free text as well, with no format check in this class.
     */
    private static final String EARLIEST_PUBLISH_DATE_KEY = "earliestPublishDate";
    private static final String EARLIEST_PUBLISH_DATE_DEFAULT_VALUE = null;
    private String earliestPublishDate = EARLIEST_PUBLISH_DATE_DEFAULT_VALUE;

    private static final String EARLIEST_PUBLISH_DATE_ENABLED_KEY = "earliestPublishDateEnabled";
    private boolean earliestPublishDateEnabled = false;

    private static final String LATEST_PUBLISH_DATE_KEY = "latestPublishDate";
    private static final String LATEST_PUBLISH_DATE_DEFAULT_VALUE = null;
    private String latestPublishDate = LATEST_PUBLISH_DATE_DEFAULT_VALUE;

    private static final String LATEST_PUBLISH_DATE_ENABLED_KEY = "latestPublishDateEnabled";
    private boolean latestPublishDateEnabled = false;

    private static final String NEWS_SOURCES_KEY = "newsSources";
    private static final String NEWS_SOURCES_DEFAULT_VALUE = null;
    private String newsSources = NEWS_SOURCES_DEFAULT_VALUE;

    private static final String NEWS_SOURCES_ENABLED_KEY = "newsSourcesEnabled";
    private boolean newsSourcesEnabled = false;

    private static final String AUTHORS_KEY = "authors";
    private static final String AUTHORS_DEFAULT_VALUE = null;
    private String authors = AUTHORS_DEFAULT_VALUE;

    private static final String AUTHORS_ENABLED_KEY = "authorsEnabled";
    private boolean authorsEnabled = false;

    private static final String ENTITIES_KEY = "entities";
    private static final String ENTITIES_DEFAULT_VALUE = null;
    private String entities = ENTITIES_DEFAULT_VALUE;

    private static final String ENTITIES_ENABLED_KEY = "entitiesEnabled";
    private boolean entitiesEnabled = false;

    private static final String LOCATION_FILTER_KEY = "locationFilter";
    private static final String LOCATION_FILTER_DEFAULT_VALUE = null;
    private String locationFilter = LOCATION_FILTER_DEFAULT_VALUE;

    private static final String LOCATION_FILTER_ENABLED_KEY = "locationFilterEnabled";
    private boolean locationFilterEnabled = false;

    private static final String SORT_KEY = "sort";
    private static final String SORT_DEFAULT_VALUE = null;
    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";
    private boolean sortEnabled = false;

    private static final String SORT_DIRECTION_KEY = "sortDirection";
    private static final String SORT_DIRECTION_DEFAULT_VALUE = null;
    private String sortDirection = SORT_DIRECTION_DEFAULT_VALUE;

    private static final String SORT_DIRECTION_ENABLED_KEY = "sortDirectionEnabled";
    private boolean sortDirectionEnabled = false;

    /**
     * The offset limits are package-visible so other code can read them. The setter and
     * loadSettingsFrom do not apply them: a stored offset of 20000 loads as 20000.
     */
    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    static final Integer OFFSET_MINIMUM_VALUE = 0;
    static final Integer OFFSET_MAXIMUM_VALUE = 10000;
    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    /**
     * The page size defaults to 1 and is declared to lie between 1 and 100. As with offset, these
     * limits are only declared here and are not applied.
     */
    private static final String NUMBER_KEY = "number";
    static final Integer NUMBER_DEFAULT_VALUE = 1;
    static final Integer NUMBER_MINIMUM_VALUE = 1;
    static final Integer NUMBER_MAXIMUM_VALUE = 100;
    private int number = NUMBER_DEFAULT_VALUE;

    private static final String NUMBER_ENABLED_KEY = "numberEnabled";
    private boolean numberEnabled = false;


    /**
     * These are the output options, matched by identifier in getResponseMapper. Element 0 reshapes
     * the response body into a table. Element 1 is a simple mapper that keeps the body. The Jolt
     * shift spec walks every element of the top-level "news" array. It writes each named field
     * into a row indexed by that element's position, at the column index after it. For example,
     * the title of the fourth article goes to rows[3][6], the seventh body column "Title". The
     * addBodyColumn calls must therefore stay in the same order as indices 0 to 12. Reordering
     * either side puts values under the wrong column names and types.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping(
 """
[{"operation":"shift","spec":{"news":{"*":{"summary":"rows[#2][0]","image":"rows[#2][1]","sentiment":"rows[#2][2]","author":"rows[#2][3]","language":"rows[#2][4]","video":"rows[#2][5]","title":"rows[#2][6]","url":"rows[#2][7]","source_country":"rows[#2][8]","id":"rows[#2][9]","text":"rows[#2][10]","publish_date":"rows[#2][11]","authors":"rows[#2][12]"}}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Summary", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Image", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Sentiment", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Author", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Language", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Video", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("URL", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Source Country", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Text", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Publish Date", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Authors", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    /**
     * The field initialiser defaults to the table mapper's identifier. loadSettingsFrom instead
     * falls back to the literal "raw_response". So a fresh instance and one loaded from settings
     * lacking this key can differ.
     */
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every value is written whether or not its enabled flag is set, so a disabled parameter keeps
     * its value when it is switched back on.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(TEXT_KEY, text);
        settings.addBoolean(TEXT_ENABLED_KEY, textEnabled);

        settings.addString(SOURCE_COUNTRIES_KEY, sourceCountries);
        settings.addBoolean(SOURCE_COUNTRIES_ENABLED_KEY, sourceCountriesEnabled);

        settings.addString(LANGUAGE_KEY, language);
        settings.addBoolean(LANGUAGE_ENABLED_KEY, languageEnabled);

        settings.addString(MIN_SENTIMENT_KEY, minSentiment);
        settings.addBoolean(MIN_SENTIMENT_ENABLED_KEY, minSentimentEnabled);

        settings.addString(MAX_SENTIMENT_KEY, maxSentiment);
        settings.addBoolean(MAX_SENTIMENT_ENABLED_KEY, maxSentimentEnabled);

        settings.addString(EARLIEST_PUBLISH_DATE_KEY, earliestPublishDate);
        settings.addBoolean(EARLIEST_PUBLISH_DATE_ENABLED_KEY, earliestPublishDateEnabled);

        settings.addString(LATEST_PUBLISH_DATE_KEY, latestPublishDate);
        settings.addBoolean(LATEST_PUBLISH_DATE_ENABLED_KEY, latestPublishDateEnabled);

        settings.addString(NEWS_SOURCES_KEY, newsSources);
        settings.addBoolean(NEWS_SOURCES_ENABLED_KEY, newsSourcesEnabled);

        settings.addString(AUTHORS_KEY, authors);
        settings.addBoolean(AUTHORS_ENABLED_KEY, authorsEnabled);

        settings.addString(ENTITIES_KEY, entities);
        settings.addBoolean(ENTITIES_ENABLED_KEY, entitiesEnabled);

        settings.addString(LOCATION_FILTER_KEY, locationFilter);
        settings.addBoolean(LOCATION_FILTER_ENABLED_KEY, locationFilterEnabled);

        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);

        settings.addString(SORT_DIRECTION_KEY, sortDirection);
        settings.addBoolean(SORT_DIRECTION_ENABLED_KEY, sortDirectionEnabled);

        // Offset and number are stored as ints. All other parameters are stored as strings, which
        // may be null.
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);

        settings.addInt(NUMBER_KEY, number);
        settings.addBoolean(NUMBER_ENABLED_KEY, numberEnabled);

        // The result format has no enabled flag because a mapper is always needed to produce
        // output.
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Every read supplies a fallback, so a missing key yields a default instead of an exception,
     * which is why this method declares no throws clause. Unlike the constructor defaults, the
     * result format here falls back to "raw_response" rather than MAPPERS[0]'s identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        text = settings.getString(TEXT_KEY, TEXT_DEFAULT_VALUE);
        textEnabled = settings.getBoolean(TEXT_ENABLED_KEY, false);

        sourceCountries = settings.getString(SOURCE_COUNTRIES_KEY, SOURCE_COUNTRIES_DEFAULT_VALUE);
        sourceCountriesEnabled = settings.getBoolean(SOURCE_COUNTRIES_ENABLED_KEY, false);

        language = settings.getString(LANGUAGE_KEY, LANGUAGE_DEFAULT_VALUE);
        languageEnabled = settings.getBoolean(LANGUAGE_ENABLED_KEY, false);

        minSentiment = settings.getString(MIN_SENTIMENT_KEY, MIN_SENTIMENT_DEFAULT_VALUE);
        minSentimentEnabled = settings.getBoolean(MIN_SENTIMENT_ENABLED_KEY, false);

        maxSentiment = settings.getString(MAX_SENTIMENT_KEY, MAX_SENTIMENT_DEFAULT_VALUE);
        maxSentimentEnabled = settings.getBoolean(MAX_SENTIMENT_ENABLED_KEY, false);

        earliestPublishDate = settings.getString(EARLIEST_PUBLISH_DATE_KEY, EARLIEST_PUBLISH_DATE_DEFAULT_VALUE);
        earliestPublishDateEnabled = settings.getBoolean(EARLIEST_PUBLISH_DATE_ENABLED_KEY, false);

        latestPublishDate = settings.getString(LATEST_PUBLISH_DATE_KEY, LATEST_PUBLISH_DATE_DEFAULT_VALUE);
        latestPublishDateEnabled = settings.getBoolean(LATEST_PUBLISH_DATE_ENABLED_KEY, false);

        newsSources = settings.getString(NEWS_SOURCES_KEY, NEWS_SOURCES_DEFAULT_VALUE);
        newsSourcesEnabled = settings.getBoolean(NEWS_SOURCES_ENABLED_KEY, false);

        authors = settings.getString(AUTHORS_KEY, AUTHORS_DEFAULT_VALUE);
        authorsEnabled = settings.getBoolean(AUTHORS_ENABLED_KEY, false);

        entities = settings.getString(ENTITIES_KEY, ENTITIES_DEFAULT_VALUE);
        entitiesEnabled = settings.getBoolean(ENTITIES_ENABLED_KEY, false);

        locationFilter = settings.getString(LOCATION_FILTER_KEY, LOCATION_FILTER_DEFAULT_VALUE);
        locationFilterEnabled = settings.getBoolean(LOCATION_FILTER_ENABLED_KEY, false);

        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);

        sortDirection = settings.getString(SORT_DIRECTION_KEY, SORT_DIRECTION_DEFAULT_VALUE);
        sortDirectionEnabled = settings.getBoolean(SORT_DIRECTION_ENABLED_KEY, false);

        // The Integer default constants are auto-unboxed to int here, and the returned int is
        // stored without checking the declared minimum and maximum.
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);

        number = settings.getInt(NUMBER_KEY, NUMBER_DEFAULT_VALUE);
        numberEnabled = settings.getBoolean(NUMBER_ENABLED_KEY, false);

        // The fallback is a literal rather than a mapper's identifier(). getResponseMapper
        // succeeds only if some entry in MAPPERS reports exactly this string.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked: both null and "" are rejected. Enabled flags, empty
     * parameter values and out-of-range offset or number values all pass.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat() == null || resultFormat().isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * These accessors read and write the field directly. Whether the value is used is up to
     * callers, which must consult textEnabled() separately.
     */
    String text() {
        return text;
    }

    void text(String value) {
        text = value;
    }

    boolean textEnabled() {
        return textEnabled;
    }

    void textEnabled(boolean value) {
        textEnabled = value;
    }


    /**
     * The country list is held as one string. Nothing here splits it or checks its contents.
     */
    String sourceCountries() {
        return sourceCountries;
    }

    void sourceCountries(String value) {
        sourceCountries = value;
    }

    boolean sourceCountriesEnabled() {
        return sourceCountriesEnabled;
    }

    void sourceCountriesEnabled(boolean value) {
        sourceCountriesEnabled = value;
    }


    String language() {
        return language;
    }

    void language(String value) {
        language = value;
    }

    boolean languageEnabled() {
        return languageEnabled;
    }

    void languageEnabled(boolean value) {
        languageEnabled = value;
    }

    /**
     * The getter returns the stored text even when minSentimentEnabled() is false, and may return
     * null if no value was ever set.
     */
    String minSentiment() {
        return minSentiment;
    }

    void minSentiment(String value) {
        minSentiment = value;
    }

    boolean minSentimentEnabled() {
        return minSentimentEnabled;
    }

    void minSentimentEnabled(boolean value) {
        minSentimentEnabled = value;
    }

    String maxSentiment() {
        return maxSentiment;
    }

    void maxSentiment(String value) {
        maxSentiment = value;
    }

    boolean maxSentimentEnabled() {
        return maxSentimentEnabled;
    }

    void maxSentimentEnabled(boolean value) {
        maxSentimentEnabled = value;
    }


    String earliestPublishDate() {
        return earliestPublishDate;
    }

    void earliestPublishDate(String value) {
        earliestPublishDate = value;
    }

    boolean earliestPublishDateEnabled() {
        return earliestPublishDateEnabled;
    }

    void earliestPublishDateEnabled(boolean value) {
        earliestPublishDateEnabled = value;
    }


    String latestPublishDate() {
        return latestPublishDate;
    }

    void latestPublishDate(String value) {
        latestPublishDate = value;
    }

    boolean latestPublishDateEnabled() {
        return latestPublishDateEnabled;
    }

    void latestPublishDateEnabled(boolean value) {
        latestPublishDateEnabled = value;
    }


    /**
     * As with the other string parameters, the news sources value is whatever was last set or
     * loaded, possibly null.
     */
    String newsSources() {
        return newsSources;
    }

    void newsSources(String value) {
        newsSources = value;
    }

    boolean newsSourcesEnabled() {
        return newsSourcesEnabled;
    }

    void newsSourcesEnabled(boolean value) {
        newsSourcesEnabled = value;
    }


    String authors() {
        return authors;
    }

    void authors(String value) {
        authors = value;
    }

    boolean authorsEnabled() {
        return authorsEnabled;
    }

    void authorsEnabled(boolean value) {
        authorsEnabled = value;
    }


    String entities() {
        return entities;
    }

    void entities(String value) {
        entities = value;
    }

    boolean entitiesEnabled() {
        return entitiesEnabled;
    }

    void entitiesEnabled(boolean value) {
        entitiesEnabled = value;
    }


    String locationFilter() {
        return locationFilter;
    }

    void locationFilter(String value) {
        locationFilter = value;
    }

    boolean locationFilterEnabled() {
        return locationFilterEnabled;
    }

    void locationFilterEnabled(boolean value) {
        locationFilterEnabled = value;
    }


    /**
     * Sort and sortDirection each have their own enabled flag. Either can be on without the other,
     * and nothing here keeps them consistent.
     */
    String sort() {
        return sort;
    }

    void sort(String value) {
        sort = value;
    }

    boolean sortEnabled() {
        return sortEnabled;
    }

    void sortEnabled(boolean value) {
        sortEnabled = value;
    }


    String sortDirection() {
        return sortDirection;
    }

    void sortDirection(String value) {
        sortDirection = value;
    }

    boolean sortDirectionEnabled() {
        return sortDirectionEnabled;
    }

    void sortDirectionEnabled(boolean value) {
        sortDirectionEnabled = value;
    }


    /**
     * The getter returns the raw int, which may be negative or above OFFSET_MAXIMUM_VALUE if such
     * a value was set or loaded.
     */
    int offset() {
        return offset;
    }

    void offset(int value) {
        offset = value;
    }

    boolean offsetEnabled() {
        return offsetEnabled;
    }

    void offsetEnabled(boolean value) {
        offsetEnabled = value;
    }


    /**
     * The getter returns the raw page size. A value of 0 or 500 is not clamped to the 1 to 100
     * limits.
     */
    int number() {
        return number;
    }

    void number(int value) {
        number = value;
    }

    boolean numberEnabled() {
        return numberEnabled;
    }

    void numberEnabled(boolean value) {
        numberEnabled = value;
    }


    /**
     * Calling the setter affects getResponseMapper immediately, since the mapper is looked up on
     * every call rather than cached.
     */
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }


    /**
     * The format is read once into a local, which lets the lambda capture an effectively final
     * value. The first mapper whose identifier() equals it is returned. Calling equals on each
     * identifier means a null format is simply matched against every mapper. If none matches,
     * orElseThrow raises NoSuchElementException, so callers should run validateSettings first;
     * even then, a non-empty unknown identifier still throws here.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
