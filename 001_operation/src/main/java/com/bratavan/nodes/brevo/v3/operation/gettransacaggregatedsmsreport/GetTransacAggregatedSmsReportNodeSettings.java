/*
 * Holds the options for one API request: four optional request values, each paired with an enabled
 * flag, plus a required result-format identifier. A node dialog or model fills these values
 * through the accessor pairs. saveSettingsTo and loadSettingsFrom move them to and from KNIME
 * NodeSettings under fixed string keys, and both methods must use the same keys. getResponseMapper
 * turns the stored identifier back into one of the MAPPERS instances, which then turns an HTTP
 * response into a table.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacaggregatedsmsreport;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetTransacAggregatedSmsReportNodeSettings {

    // startDate
    private static final String START_DATE_KEY = "startDate";
    /**
     * A null default means startDate stays null until a value is set or loaded, and
     * loadSettingsFrom also falls back to null when the key is absent.
     */
    private static final String START_DATE_DEFAULT_VALUE = null;
    private String startDate = START_DATE_DEFAULT_VALUE;
    
    // startDateEnabled
    private static final String START_DATE_ENABLED_KEY = "startDateEnabled";
    /**
     * Each enabled flag starts false and is stored under its own key, apart from its value, so a
     * value that is switched off is still saved and restored.
     */
    private boolean startDateEnabled = false;
    
    // endDate
    private static final String END_DATE_KEY = "endDate";
    private static final String END_DATE_DEFAULT_VALUE = null;
    private String endDate = END_DATE_DEFAULT_VALUE;
    
    // endDateEnabled
    private static final String END_DATE_ENABLED_KEY = "endDateEnabled";
    private boolean endDateEnabled = false;
    
    // days
    private static final String DAYS_KEY = "days";
    /**
     * These days constants are package-visible, unlike the other defaults; only the default 0 is
     * concrete, because both range bounds are null.
     */
    static final Integer DAYS_DEFAULT_VALUE = 0;
    static final Integer DAYS_MINIMUM_VALUE = null;
    static final Integer DAYS_MAXIMUM_VALUE = null;
    private int days = DAYS_DEFAULT_VALUE;
    
    // daysEnabled
    private static final String DAYS_ENABLED_KEY = "daysEnabled";
    private boolean daysEnabled = false;
    
    // tag
    private static final String TAG_KEY = "tag";
    private static final String TAG_DEFAULT_VALUE = null;
    private String tag = TAG_DEFAULT_VALUE;
    
    // tagEnabled
    private static final String TAG_ENABLED_KEY = "tagEnabled";
    private boolean tagEnabled = false;
    
    /**
     * The array holds a single mapper, built to map the response body, and its order matters
     * because element 0 supplies the default format identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            
            new SimpleResponseMapper.Builder().withBody().build(),
    };
    
    // resultFormat
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static fields are initialised in the order they appear, so MAPPERS must stay declared above
     * this line or this lookup would fail during class initialisation.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    /**
     * Every value is written whatever its enabled flag says, so switching a parameter off does not
     * lose its last value.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addString(START_DATE_KEY, startDate);
        settings.addBoolean(START_DATE_ENABLED_KEY, startDateEnabled);
        settings.addString(END_DATE_KEY, endDate);
        settings.addBoolean(END_DATE_ENABLED_KEY, endDateEnabled);
        settings.addInt(DAYS_KEY, days);
        settings.addBoolean(DAYS_ENABLED_KEY, daysEnabled);
        settings.addString(TAG_KEY, tag);
        settings.addBoolean(TAG_ENABLED_KEY, tagEnabled);
        
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
        startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
        endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
        endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
        days = settings.getInt(DAYS_KEY, DAYS_DEFAULT_VALUE);
        daysEnabled = settings.getBoolean(DAYS_ENABLED_KEY, false);
        tag = settings.getString(TAG_KEY, TAG_DEFAULT_VALUE);
        tagEnabled = settings.getBoolean(TAG_ENABLED_KEY, false);
        
        // When the key is absent, the fallback is the literal "raw_response" and not
        // RESULT_FORMAT_DEFAULT_VALUE, so getResponseMapper only succeeds if some mapper in
        // MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked, so null or empty dates, the tag or any days value pass,
     * whether or not they are enabled.
     */
    void validateSettings() throws InvalidSettingsException {

        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");        
    }
    
    // startDate
    String startDate() { return startDate; }
    void startDate(final String value) { startDate = value; }
    // startDateEnabled
    boolean startDateEnabled() { return startDateEnabled; }       
    void startDateEnabled(final boolean value) { startDateEnabled = value; }
    // endDate
    String endDate() { return endDate; }
    void endDate(final String value) { endDate = value; }
    // endDateEnabled
    boolean endDateEnabled() { return endDateEnabled; }       
    void endDateEnabled(final boolean value) { endDateEnabled = value; }
    // days
    int days() { return days; }
    void days(final int value) { days = value; }
    // daysEnabled
    boolean daysEnabled() { return daysEnabled; }       
    void daysEnabled(final boolean value) { daysEnabled = value; }
    // tag
    String tag() { return tag; }
    void tag(final String value) { tag = value; }
    // tagEnabled
    boolean tagEnabled() { return tagEnabled; }       
    void tagEnabled(final boolean value) { tagEnabled = value; }
    
    // resultFormat
    String resultFormat() { return resultFormat; }
    
    void resultFormat(final String value) { resultFormat = value; }
    
    /**
     * The mappers are searched in array order and the first one whose identifier equals the stored
     * format is returned. When none matches, orElseThrow raises NoSuchElementException, for
     * example after loading an identifier that is not in MAPPERS.
     */
    ResponseMapper getResponseMapper() {
        
        final String resultFormat = resultFormat();
        
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
