/*
 * Holds the options of the SMS report request: five query values, each paired with an enabled
 * flag, plus a result format that names one of the response mappers. saveSettingsTo and
 * loadSettingsFrom write and read every field under fixed keys, falling back to the declared
 * defaults when a key is absent. getResponseMapper turns the stored format identifier back into a
 * mapper object. The enabled flags, not the values, decide which parameters the node model sends.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacsmsreport;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetTransacSmsReportNodeSettings {

    private static final String START_DATE_KEY = "startDate";

    /**
     * Null by default; a start date is only sent when startDateEnabled is true, so a null value is
     * harmless while the flag is off.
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

    /**
     * Boxed default that is unboxed into the int field and also used as the fallback on load.
     */
    static final Integer DAYS_DEFAULT_VALUE = 0;

    /**
     * Null here means no lower or upper bound is declared for days.
     */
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
     * Allowed sort values; loadSettingsFrom does not check the loaded text against this list.
     */
    static final String[] SORT_VALUES = new String[]{"asc","desc"};

    private static final String SORT_KEY = "sort";

    /**
     * The default, desc, is one of SORT_VALUES, and it only reaches the request when sortEnabled
     * is true.
     */
    private static final String SORT_DEFAULT_VALUE = "desc";

    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";

    private boolean sortEnabled = false;

    /**
     * A single mapper, built with the response body included; its identifier is the default result
     * format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new SimpleResponseMapper.Builder().withBody().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Taken from MAPPERS, so the default always matches an entry there.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(START_DATE_KEY, startDate);
        settings.addBoolean(START_DATE_ENABLED_KEY, startDateEnabled);
        settings.addString(END_DATE_KEY, endDate);
        settings.addBoolean(END_DATE_ENABLED_KEY, endDateEnabled);
        // days is written as an int even when daysEnabled is false, so the value survives toggling
        // the flag.
        settings.addInt(DAYS_KEY, days);
        settings.addBoolean(DAYS_ENABLED_KEY, daysEnabled);
        settings.addString(TAG_KEY, tag);
        settings.addBoolean(TAG_ENABLED_KEY, tagEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
        startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
        endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
        endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
        // A missing key yields 0 from DAYS_DEFAULT_VALUE.
        days = settings.getInt(DAYS_KEY, DAYS_DEFAULT_VALUE);
        daysEnabled = settings.getBoolean(DAYS_ENABLED_KEY, false);
        tag = settings.getString(TAG_KEY, TAG_DEFAULT_VALUE);
        tagEnabled = settings.getBoolean(TAG_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        // A missing key falls back to "raw_response", not to RESULT_FORMAT_DEFAULT_VALUE;
        // getResponseMapper then finds a mapper only if some identifier equals that text.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is required; every query option may be null or empty because each one
     * is gated by its flag.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Plain getter and setter pairs follow, named after their field, with no checks on the values.
     */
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
     * Linear search by identifier; a format that matches no entry, including null, makes
     * orElseThrow raise NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
