/*
 * Holds the saved options of a node that asks for an SMTP report: optional limit, offset, start
 * date, end date, days, tag and sort order, each paired with its own enabled flag, plus the result
 * format that picks a response mapper. saveSettingsTo writes every value and every flag under
 * fixed keys, and loadSettingsFrom reads the same keys back, falling back to the field defaults
 * when a key is absent. validateSettings checks only the result format, and getResponseMapper
 * turns the stored identifier back into one of the MAPPERS entries. Values are stored whether or
 * not their flag is set, so turning a flag off keeps the last entered value.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmtpreport;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetSmtpReportNodeSettings {

    private static final String LIMIT_KEY = "limit";

    /**
     * The default limit of 10 lies inside the 0 to 30 range given by the two constants below.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 10;

    static final Integer LIMIT_MINIMUM_VALUE = 0;

    static final Integer LIMIT_MAXIMUM_VALUE = 30;

    /**
     * Kept as a primitive int, so the Integer constant is unboxed once when the object is built.
     */
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    /**
     * Every option starts disabled; the enabled flag, not the value, records whether the option is
     * switched on.
     */
    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";

    static final Integer OFFSET_DEFAULT_VALUE = 0;

    /**
     * Offset has no lower or upper bound constant; both are left null.
     */
    static final Integer OFFSET_MINIMUM_VALUE = null;

    static final Integer OFFSET_MAXIMUM_VALUE = null;

    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";

    private boolean offsetEnabled = false;

    private static final String START_DATE_KEY = "startDate";

    /**
     * Dates and tag default to null, so an unset text option is stored as a null string under its
     * key.
     */
    private static final String START_DATE_DEFAULT_VALUE = null;

    private String startDate = START_DATE_DEFAULT_VALUE;

    private static final String START_DATE_ENABLED_KEY = "startDateEnabled";

    private boolean startDateEnabled = false;

    private static final String END_DATE_KEY = "endDate";

    private static final String END_DATE_DEFAULT_VALUE = null;

    private String endDate = END_DATE_DEFAULT_VALUE;

    private static final String END_DATE_ENABLED_KEY = "endDateEnabled";

    private boolean endDateEnabled = false;

    private static final String DAYS_KEY = "days";

    static final Integer DAYS_DEFAULT_VALUE = 0;

    static final Integer DAYS_MINIMUM_VALUE = null;

    static final Integer DAYS_MAXIMUM_VALUE = null;

    private int days = DAYS_DEFAULT_VALUE;

    private static final String DAYS_ENABLED_KEY = "daysEnabled";

    private boolean daysEnabled = false;

    private static final String TAG_KEY = "tag";

    private static final String TAG_DEFAULT_VALUE = null;

    private String tag = TAG_DEFAULT_VALUE;

    private static final String TAG_ENABLED_KEY = "tagEnabled";

    private boolean tagEnabled = false;

    /**
     * Allowed sort directions; the default "desc" below is one of them.
     */
    static final String[] SORT_VALUES = { "asc", "desc" };

    private static final String SORT_KEY = "sort";

    private static final String SORT_DEFAULT_VALUE = "desc";

    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";

    private boolean sortEnabled = false;

    /**
     * Only one mapper exists, built to return the response body, so it is both the only choice and
     * the default result format.
     */
    static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().withBody().build(), };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Derived from MAPPERS[0], so this field must stay below the MAPPERS declaration; referring to
     * MAPPERS by simple name before it is declared would not compile as an illegal forward
     * reference.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes fifteen entries; each key must match the one read in loadSettingsFrom, or saved
     * workflows lose that value.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(START_DATE_KEY, startDate);
        settings.addBoolean(START_DATE_ENABLED_KEY, startDateEnabled);
        settings.addString(END_DATE_KEY, endDate);
        settings.addBoolean(END_DATE_ENABLED_KEY, endDateEnabled);
        settings.addInt(DAYS_KEY, days);
        settings.addBoolean(DAYS_ENABLED_KEY, daysEnabled);
        settings.addString(TAG_KEY, tag);
        settings.addBoolean(TAG_ENABLED_KEY, tagEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each getter with a default returns that default when the key is missing, so settings saved
     * before a key existed still load, and every flag falls back to false.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
        startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
        endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
        endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
        days = settings.getInt(DAYS_KEY, DAYS_DEFAULT_VALUE);
        daysEnabled = settings.getBoolean(DAYS_ENABLED_KEY, false);
        tag = settings.getString(TAG_KEY, TAG_DEFAULT_VALUE);
        tagEnabled = settings.getBoolean(TAG_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        // A missing key yields the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE,
        // and getResponseMapper then needs a MAPPERS entry that reports that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is required: null or empty fails, while every other option, including
     * a limit outside 0 to 30, passes unchecked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int limit() {
        return limit;
    }

    void limit(int value) {
        limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(boolean value) {
        limitEnabled = value;
    }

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

    String startDate() {
        return startDate;
    }

    void startDate(String value) {
        startDate = value;
    }

    boolean startDateEnabled() {
        return startDateEnabled;
    }

    void startDateEnabled(boolean value) {
        startDateEnabled = value;
    }

    String endDate() {
        return endDate;
    }

    void endDate(String value) {
        endDate = value;
    }

    boolean endDateEnabled() {
        return endDateEnabled;
    }

    void endDateEnabled(boolean value) {
        endDateEnabled = value;
    }

    int days() {
        return days;
    }

    void days(int value) {
        days = value;
    }

    boolean daysEnabled() {
        return daysEnabled;
    }

    void daysEnabled(boolean value) {
        daysEnabled = value;
    }

    String tag() {
        return tag;
    }

    void tag(String value) {
        tag = value;
    }

    boolean tagEnabled() {
        return tagEnabled;
    }

    void tagEnabled(boolean value) {
        tagEnabled = value;
    }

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

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Finds the mapper whose identifier equals the stored format; for example, the default
     * identifier of MAPPERS[0] returns that mapper, while no match, including a null format since
     * equals(null) is false, makes orElseThrow raise NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
