/*
 * Holds the parameters of the contact statistics request and persists them under fixed keys. The
 * parameters are a contact identifier, a start date and an end date that each have an enabled
 * flag, and a result format. The model reads the values through the accessor pairs, which also act
 * as setters. getResponseMapper resolves the stored result format to one entry of MAPPERS, which
 * decides both the output spec and the table.
 */
package com.bratavan.nodes.brevo.v3.operation.getcontactstats;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetContactStatsNodeSettings {

    private static final String IDENTIFIER_KEY = "identifier";
    /**
     * Null by default and saved as null until set; nothing here requires a value.
     */
    private static final String IDENTIFIER_DEFAULT_VALUE = null;
    private String identifier = IDENTIFIER_DEFAULT_VALUE;

    private static final String START_DATE_KEY = "startDate";
    private static final String START_DATE_DEFAULT_VALUE = null;
    private String startDate = START_DATE_DEFAULT_VALUE;

    private static final String START_DATE_ENABLED_KEY = "startDateEnabled";
    /**
     * Gates whether startDate is sent at all; the date text itself is kept even while disabled.
     */
    private boolean startDateEnabled = false;

    private static final String END_DATE_KEY = "endDate";
    private static final String END_DATE_DEFAULT_VALUE = null;
    private String endDate = END_DATE_DEFAULT_VALUE;

    private static final String END_DATE_ENABLED_KEY = "endDateEnabled";
    private boolean endDateEnabled = false;

    /**
     * Holds only one mapper, so the default result format always resolves.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default comes from the mapper's own identifier, so a fresh settings object matches
     * MAPPERS[0].
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Keys written here must match those read in loadSettingsFrom, or saved values are lost on
     * reload.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(IDENTIFIER_KEY, this.identifier);
        settings.addString(START_DATE_KEY, this.startDate);
        settings.addBoolean(START_DATE_ENABLED_KEY, this.startDateEnabled);
        settings.addString(END_DATE_KEY, this.endDate);
        settings.addBoolean(END_DATE_ENABLED_KEY, this.endDateEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Each missing key falls back to its default, so settings lacking the flags load with both
     * dates disabled.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.identifier = settings.getString(IDENTIFIER_KEY, IDENTIFIER_DEFAULT_VALUE);
        this.startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
        this.startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
        this.endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
        this.endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
        // The fallback for a missing key is the literal raw_response, not MAPPERS[0].identifier();
        // getResponseMapper resolves it only if a mapper carries that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; identifier and dates may be null or empty and still pass.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String identifier() {
        return this.identifier;
    }

    void identifier(String identifier) {
        this.identifier = identifier;
    }

    String startDate() {
        return this.startDate;
    }

    void startDate(String startDate) {
        this.startDate = startDate;
    }

    boolean startDateEnabled() {
        return this.startDateEnabled;
    }

    void startDateEnabled(boolean startDateEnabled) {
        this.startDateEnabled = startDateEnabled;
    }

    String endDate() {
        return this.endDate;
    }

    void endDate(String endDate) {
        this.endDate = endDate;
    }

    boolean endDateEnabled() {
        return this.endDateEnabled;
    }

    void endDateEnabled(boolean endDateEnabled) {
        this.endDateEnabled = endDateEnabled;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Linear search by identifier; a null or unknown format finds nothing, and orElseThrow then
     * throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
