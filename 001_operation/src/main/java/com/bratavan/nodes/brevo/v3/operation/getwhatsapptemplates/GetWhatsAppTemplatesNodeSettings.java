/*
 * Holds the query options for a listing request (start date, end date, limit, offset, sort order,
 * source) and the chosen result format, and moves them to and from a KNIME settings object. Each
 * optional parameter is a value paired with an enabled flag. saveSettingsTo writes both under
 * their own keys, and loadSettingsFrom reads them back, falling back to the declared defaults.
 * validateSettings checks only the result format. getResponseMapper turns the stored format
 * identifier back into an entry of MAPPERS, and the getter/setter pairs let callers read and
 * change each field between saves and loads.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsapptemplates;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetWhatsAppTemplatesNodeSettings {

    private static final String START_DATE_KEY = "startDate";

    /**
     * A null default means no start date until one is set; saveSettingsTo hands that null to
     * addString unchanged, and getString returns it again when the key is missing.
     */
    private static final String START_DATE_DEFAULT_VALUE = null;

    private String startDate = START_DATE_DEFAULT_VALUE;

    private static final String START_DATE_ENABLED_KEY = "startDateEnabled";

    /**
     * Enabled flags default to false, so a fresh instance treats every optional parameter as
     * switched off even though most of them carry a non-null value.
     */
    private boolean startDateEnabled = false;

    private static final String END_DATE_KEY = "endDate";

    private static final String END_DATE_DEFAULT_VALUE = null;

    private String endDate = END_DATE_DEFAULT_VALUE;

    private static final String END_DATE_ENABLED_KEY = "endDateEnabled";

    private boolean endDateEnabled = false;

    private static final String LIMIT_KEY = "limit";

    static final Integer LIMIT_DEFAULT_VALUE = 50;

    /**
     * The bounds 0 to 100 are visible to the package, but neither limit(int) nor validateSettings
     * compares limit against them, so any int is stored and saved as given.
     */
    static final Integer LIMIT_MINIMUM_VALUE = 0;

    static final Integer LIMIT_MAXIMUM_VALUE = 100;

    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";

    static final Integer OFFSET_DEFAULT_VALUE = 0;

    /**
     * Declared as Integer rather than int so these bounds can hold null; this class compares
     * offset with neither of them.
     */
    static final Integer OFFSET_MINIMUM_VALUE = null;

    static final Integer OFFSET_MAXIMUM_VALUE = null;

    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";

    private boolean offsetEnabled = false;

    /**
     * Allowed sort strings; sort(String) and loadSettingsFrom do not check the stored value
     * against this list.
     */
    static final String[] SORT_VALUES = {"asc", "desc"};

    private static final String SORT_KEY = "sort";

    private static final String SORT_DEFAULT_VALUE = "desc";

    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";

    private boolean sortEnabled = false;

    static final String[] SOURCE_VALUES = {"Automation", "Conversations"};

    private static final String SOURCE_KEY = "source";

    /**
     * Taken from SOURCE_VALUES[0], so the default is "Automation"; SOURCE_VALUES must stay
     * declared above this line, since a use by simple name before its declaration is an illegal
     * forward reference.
     */
    private static final String SOURCE_DEFAULT_VALUE = SOURCE_VALUES[0];

    private String source = SOURCE_DEFAULT_VALUE;

    private static final String SOURCE_ENABLED_KEY = "sourceEnabled";

    private boolean sourceEnabled = false;

    /**
     * Holds a single mapper built with withBody(); its identifier becomes the default result
     * format, and getResponseMapper searches this array by identifier.
     */
    static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every value is written together with its enabled flag, even for disabled parameters, so a
     * disabled value survives a save and load round trip.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(START_DATE_KEY, startDate);
        settings.addBoolean(START_DATE_ENABLED_KEY, startDateEnabled);
        settings.addString(END_DATE_KEY, endDate);
        settings.addBoolean(END_DATE_ENABLED_KEY, endDateEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addString(SOURCE_KEY, source);
        settings.addBoolean(SOURCE_ENABLED_KEY, sourceEnabled);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each getter falls back to the field's declared default when its key is absent, so settings
     * that lack a key still load without an exception.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
        startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
        endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
        endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        source = settings.getString(SOURCE_KEY, SOURCE_DEFAULT_VALUE);
        sourceEnabled = settings.getBoolean(SOURCE_ENABLED_KEY, false);

        // A missing result-format key yields the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then succeeds only if some mapper in
        // MAPPERS has exactly that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is required, and null or empty fails; dates, limit, offset, sort and
     * source pass whatever they hold.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    String startDate() {
        return startDate;
    }

    void startDate(final String value) {
        startDate = value;
    }

    boolean startDateEnabled() {
        return startDateEnabled;
    }

    void startDateEnabled(final boolean value) {
        startDateEnabled = value;
    }

    String endDate() {
        return endDate;
    }

    void endDate(final String value) {
        endDate = value;
    }

    boolean endDateEnabled() {
        return endDateEnabled;
    }

    void endDateEnabled(final boolean value) {
        endDateEnabled = value;
    }

    int limit() {
        return limit;
    }

    void limit(final int value) {
        limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(final boolean value) {
        limitEnabled = value;
    }

    int offset() {
        return offset;
    }

    void offset(final int value) {
        offset = value;
    }

    boolean offsetEnabled() {
        return offsetEnabled;
    }

    void offsetEnabled(final boolean value) {
        offsetEnabled = value;
    }

    String sort() {
        return sort;
    }

    void sort(final String value) {
        sort = value;
    }

    boolean sortEnabled() {
        return sortEnabled;
    }

    void sortEnabled(final boolean value) {
        sortEnabled = value;
    }

    String source() {
        return source;
    }

    void source(final String value) {
        source = value;
    }

    boolean sourceEnabled() {
        return sourceEnabled;
    }

    void sourceEnabled(final boolean value) {
        sourceEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Linear search of MAPPERS for the first mapper whose identifier equals the stored format;
     * with no match, including a null format, orElseThrow() throws NoSuchElementException. The
     * local copy shadows the field and is effectively final, so the lambda can capture it.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
}
