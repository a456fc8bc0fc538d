/*
 * Holds the query options for the inbound email events request, each paired with an on/off flag,
 * plus the chosen result format, and moves them to and from KNIME settings. saveSettingsTo and
 * loadSettingsFrom use the same key constants, so a value written by one is read back by the
 * other, and a missing key falls back to a default. validateSettings checks only the result
 * format. getResponseMapper turns the stored identifier into one of the mappers in MAPPERS. The
 * package-visible bound and choice constants are not checked against stored values anywhere in
 * this class.
 */
package com.bratavan.nodes.brevo.v3.operation.getinboundemailevents;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

// contains the stored settings of the node
class GetInboundEmailEventsNodeSettings {

    /**
     * Sender filter, null until set and stored as given without any format check.
     */
    private static final String SENDER_KEY = "sender";
    private static final String SENDER_DEFAULT_VALUE = null;
    private String sender = SENDER_DEFAULT_VALUE;

    /**
     * Each option below has a matching Enabled flag that defaults to false; this class stores and
     * saves the flag next to its value but does not act on it.
     */
    private static final String SENDER_ENABLED_KEY = "senderEnabled";
    private boolean senderEnabled = false;

    /**
     * Start and end dates are plain strings, so any text is accepted here and null is the default.
     */
    private static final String START_DATE_KEY = "startDate";
    private static final String START_DATE_DEFAULT_VALUE = null;
    private String startDate = START_DATE_DEFAULT_VALUE;

    private static final String START_DATE_ENABLED_KEY = "startDateEnabled";
    private boolean startDateEnabled = false;

    private static final String END_DATE_KEY = "endDate";
    private static final String END_DATE_DEFAULT_VALUE = null;
    private String endDate = END_DATE_DEFAULT_VALUE;

    private static final String END_DATE_ENABLED_KEY = "endDateEnabled";
    private boolean endDateEnabled = false;

    private static final String LIMIT_KEY = "limit";
    /**
     * Limit defaults to 100 with declared bounds 0 to 500, but validateSettings does not enforce
     * them, so a loaded value of 600 stays 600.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 100;
    static final Integer LIMIT_MINIMUM_VALUE = 0;
    static final Integer LIMIT_MAXIMUM_VALUE = 500;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";
    /**
     * Offset defaults to 0, and unlike limit both of its bound constants are null.
     */
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    /**
     * Allowed sort choices; the default desc is one of them, but the sort setter accepts any
     * string.
     */
    static final String[] SORT_VALUES = { "asc", "desc" };

    private static final String SORT_KEY = "sort";
    private static final String SORT_DEFAULT_VALUE = "desc";
    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";
    private boolean sortEnabled = false;

    /**
     * Only one mapper is defined, built to expose the response body, and its identifier becomes
     * the default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Computed from MAPPERS during static initialization, so MAPPERS has to be declared above this
     * line for the array to exist when this runs.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field under its own key, and these are the same keys loadSettingsFrom reads
     * back.
     */
    void saveSettingsTo( final NodeSettingsWO settings ) {
        settings.addString(SENDER_KEY, sender);
        settings.addBoolean(SENDER_ENABLED_KEY, senderEnabled);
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
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Reads each key with a fallback used when the key is absent: value fields fall back to their
     * default constants and flags to false.
     */
    void loadSettingsFrom( final NodeSettingsRO settings ) {
        this.sender = settings.getString(SENDER_KEY, SENDER_DEFAULT_VALUE);
        this.senderEnabled = settings.getBoolean(SENDER_ENABLED_KEY, false);
        this.startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
        this.startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
        this.endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
        this.endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
        this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        this.offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        this.offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        this.sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        this.sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        // Unlike the other fields, a missing result format key falls back to the literal
        // raw_response rather than to RESULT_FORMAT_DEFAULT_VALUE.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is required, so a null or empty sender, date or sort passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String sender() {
        return sender;
    }

    void sender( final String value ) {
        sender = value;
    }

    boolean senderEnabled() {
        return senderEnabled;
    }

    void senderEnabled( final boolean value ) {
        senderEnabled = value;
    }

    String startDate() {
        return startDate;
    }

    void startDate( final String value ) {
        startDate = value;
    }

    boolean startDateEnabled() {
        return startDateEnabled;
    }

    void startDateEnabled( final boolean value ) {
        startDateEnabled = value;
    }

    String endDate() {
        return endDate;
    }

    void endDate( final String value ) {
        endDate = value;
    }

    boolean endDateEnabled() {
        return endDateEnabled;
    }

    void endDateEnabled( final boolean value ) {
        endDateEnabled = value;
    }

    int limit() {
        return limit;
    }

    void limit( final int value ) {
        limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled( final boolean value ) {
        limitEnabled = value;
    }

    int offset() {
        return offset;
    }

    void offset( final int value ) {
        offset = value;
    }

    boolean offsetEnabled() {
        return offsetEnabled;
    }

    void offsetEnabled( final boolean value ) {
        offsetEnabled = value;
    }

    String sort() {
        return sort;
    }

    void sort( final String value ) {
        sort = value;
    }

    boolean sortEnabled() {
        return sortEnabled;
    }

    void sortEnabled( final boolean value ) {
        sortEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat( final String value ) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored result format. A null or
     * unmatched format leaves the stream empty, and orElseThrow then throws
     * NoSuchElementException. With a single mapper, only its identifier resolves.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
