/*
 * Holds each query option of the email event report request as a value paired with an enabled
 * flag, plus the chosen result format. saveSettingsTo and loadSettingsFrom write and read every
 * pair under fixed string keys. A key missing on load falls back to a default, so partial settings
 * still load. The node model reads the flags to decide which query parameters to send and calls
 * getResponseMapper to pick the mapper that parses the reply. Declared bounds and allowed-value
 * arrays are not checked in this class: setters and loadSettingsFrom store any value as given, and
 * validateSettings only checks that resultFormat is non-empty.
 */
package com.bratavan.nodes.brevo.v3.operation.getemaileventreport;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetEmailEventReportNodeSettings {

    // Query parameters

    //limit

    private static final String LIMIT_KEY = "limit";

    /**
     * The declared range is 0 to 5000 with default 2500. Nothing here enforces it, so limit(int)
     * or a loaded value of 9000 is kept as is.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 2500;
    static final Integer LIMIT_MINIMUM_VALUE = 0;
    static final Integer LIMIT_MAXIMUM_VALUE = 5000;

    /**
     * The Integer constant is unboxed into the int field. This is safe because the default is
     * non-null, unlike the null bound constants.
     */
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;

    //offset

    private static final String OFFSET_KEY = "offset";

    static final Integer OFFSET_DEFAULT_VALUE = 0;
    /**
     * A null bound means no bound is declared. The constants are typed Integer so that null is
     * possible.
     */
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;

    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";

    private boolean offsetEnabled = false;

    //startDate

    private static final String START_DATE_KEY = "startDate";

    /**
     * With a null default, an untouched field is saved as a null string, and loading a missing key
     * yields null again.
     */
    private static final String START_DATE_DEFAULT_VALUE = null;

    private String startDate = START_DATE_DEFAULT_VALUE;

    private static final String START_DATE_ENABLED_KEY = "startDateEnabled";

    private boolean startDateEnabled = false;

    //endDate

    private static final String END_DATE_KEY = "endDate";

    private static final String END_DATE_DEFAULT_VALUE = null;

    private String endDate = END_DATE_DEFAULT_VALUE;

    private static final String END_DATE_ENABLED_KEY = "endDateEnabled";

    private boolean endDateEnabled = false;

    //days

    private static final String DAYS_KEY = "days";

    /**
     * A days value of 0 is sent as "days=0" only when daysEnabled is true; while disabled it is
     * never sent.
     */
    static final Integer DAYS_DEFAULT_VALUE = 0;
    static final Integer DAYS_MINIMUM_VALUE = null;
    static final Integer DAYS_MAXIMUM_VALUE = null;

    private int days = DAYS_DEFAULT_VALUE;

    private static final String DAYS_ENABLED_KEY = "daysEnabled";

    private boolean daysEnabled = false;

    //email

    private static final String EMAIL_KEY = "email";

    private static final String EMAIL_DEFAULT_VALUE = null;

    private String email = EMAIL_DEFAULT_VALUE;

    private static final String EMAIL_ENABLED_KEY = "emailEnabled";

    private boolean emailEnabled = false;

    //event

    static final String[] EVENT_VALUES = new String[] {  "bounces", "hardBounces", "softBounces",
                                                  "delivered", "spam", "requests", "opened",
                                                  "clicks", "invalid", "deferred", "blocked",
                                                  "unsubscribed", "error", "loadedByProxy" };

    private static final String EVENT_KEY = "event";

    /**
     * The default is the first entry of EVENT_VALUES, "bounces". Reordering the array changes the
     * default.
     */
    private static final String EVENT_DEFAULT_VALUE = EVENT_VALUES[0];

    private String event = EVENT_DEFAULT_VALUE;

    private static final String EVENT_ENABLED_KEY = "eventEnabled";

    private boolean eventEnabled = false;

    //tags

    private static final String TAGS_KEY = "tags";

    private static final String TAGS_DEFAULT_VALUE = null;

    private String tags = TAGS_DEFAULT_VALUE;

    private static final String TAGS_ENABLED_KEY = "tagsEnabled";

    private boolean tagsEnabled = false;

    //messageId

    private static final String MESSAGE_ID_KEY = "messageId";

    private static final String MESSAGE_ID_DEFAULT_VALUE = null;

    private String messageId = MESSAGE_ID_DEFAULT_VALUE;

    private static final String MESSAGE_ID_ENABLED_KEY = "messageIdEnabled";

    private boolean messageIdEnabled = false;

    //templateId

    private static final String TEMPLATE_ID_KEY = "templateId";

    /**
     * templateId is an int, so it is always sent as a number when enabled, never as "null".
     */
    static final Integer TEMPLATE_ID_DEFAULT_VALUE = 0;
    static final Integer TEMPLATE_ID_MINIMUM_VALUE = null;
    static final Integer TEMPLATE_ID_MAXIMUM_VALUE = null;

    private int templateId = TEMPLATE_ID_DEFAULT_VALUE;

    private static final String TEMPLATE_ID_ENABLED_KEY = "templateIdEnabled";

    private boolean templateIdEnabled = false;

    //sort

    static final String[] SORT_VALUES = new String[] {  "asc", "desc" };

    private static final String SORT_KEY = "sort";

    /**
     * "desc" is one of SORT_VALUES. loadSettingsFrom accepts any string, so a value outside that
     * array can still reach the query.
     */
    private static final String SORT_DEFAULT_VALUE = "desc";

    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";

    private boolean sortEnabled = false;

    // Result format

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {  new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default result format is the identifier of the single mapper in MAPPERS, so the default
     * always resolves in getResponseMapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * Each key here must match the one read in loadSettingsFrom. A renamed key makes older saved
     * settings fall back to defaults silently.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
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
        settings.addString(EMAIL_KEY, email);
        settings.addBoolean(EMAIL_ENABLED_KEY, emailEnabled);
        settings.addString(EVENT_KEY, event);
        settings.addBoolean(EVENT_ENABLED_KEY, eventEnabled);
        settings.addString(TAGS_KEY, tags);
        settings.addBoolean(TAGS_ENABLED_KEY, tagsEnabled);
        settings.addString(MESSAGE_ID_KEY, messageId);
        settings.addBoolean(MESSAGE_ID_ENABLED_KEY, messageIdEnabled);
        settings.addInt(TEMPLATE_ID_KEY, templateId);
        settings.addBoolean(TEMPLATE_ID_ENABLED_KEY, templateIdEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Every read supplies a fallback, so a missing key never throws. Values read from the settings
     * are not range-checked.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        // Enabled flags fall back to false, so a missing flag keeps its parameter out of the
        // request.
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
        startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
        endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
        endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
        days = settings.getInt(DAYS_KEY, DAYS_DEFAULT_VALUE);
        daysEnabled = settings.getBoolean(DAYS_ENABLED_KEY, false);
        email = settings.getString(EMAIL_KEY, EMAIL_DEFAULT_VALUE);
        emailEnabled = settings.getBoolean(EMAIL_ENABLED_KEY, false);
        event = settings.getString(EVENT_KEY, EVENT_DEFAULT_VALUE);
        eventEnabled = settings.getBoolean(EVENT_ENABLED_KEY, false);
        tags = settings.getString(TAGS_KEY, TAGS_DEFAULT_VALUE);
        tagsEnabled = settings.getBoolean(TAGS_ENABLED_KEY, false);
        messageId = settings.getString(MESSAGE_ID_KEY, MESSAGE_ID_DEFAULT_VALUE);
        messageIdEnabled = settings.getBoolean(MESSAGE_ID_ENABLED_KEY, false);
        templateId = settings.getInt(TEMPLATE_ID_KEY, TEMPLATE_ID_DEFAULT_VALUE);
        templateIdEnabled = settings.getBoolean(TEMPLATE_ID_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        // resultFormat falls back to the literal "raw_response", not to
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then resolves only if some mapper's
        // identifier equals that text.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked. The model's configure catches this exception and replaces
     * its message with a generic one.
     */
    void validateSettings() throws InvalidSettingsException {

        if (resultFormat == null || resultFormat.isEmpty()) {

            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }


    /**
     * Each setting has two accessors named after the field: the no-argument form returns the
     * value, and the one-argument form stores it unchecked.
     */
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

    int days() {
      return days;
    }

    void days(final int value) {
      days = value;
    }

    boolean daysEnabled() {
      return daysEnabled;
    }

    void daysEnabled(final boolean value) {
      daysEnabled = value;
    }

    String email() {
      return email;
    }

    void email(final String value) {
      email = value;
    }

    boolean emailEnabled() {
      return emailEnabled;
    }

    void emailEnabled(final boolean value) {
      emailEnabled = value;
    }

    String event() {
      return event;
    }

    void event(final String value) {
      event = value;
    }

    boolean eventEnabled() {
      return eventEnabled;
    }

    void eventEnabled(final boolean value) {
      eventEnabled = value;
    }

    String tags() {
      return tags;
    }

    void tags(final String value) {
      tags = value;
    }

    boolean tagsEnabled() {
      return tagsEnabled;
    }

    void tagsEnabled(final boolean value) {
      tagsEnabled = value;
    }

    String messageId() {
      return messageId;
    }

    void messageId(final String value) {
      messageId = value;
    }

    boolean messageIdEnabled() {
      return messageIdEnabled;
    }

    void messageIdEnabled(final boolean value) {
      messageIdEnabled = value;
    }

    int templateId() {
      return templateId;
    }

    void templateId(final int value) {
      templateId = value;
    }

    boolean templateIdEnabled() {
      return templateIdEnabled;
    }

    void templateIdEnabled(final boolean value) {
      templateIdEnabled = value;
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

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String choice) {
        this.resultFormat = choice;
    }

    /**
     * Scans MAPPERS in order and returns the first one whose identifier equals resultFormat.
     * orElseThrow throws NoSuchElementException when none match, for example for an unknown stored
     * format. Both configure and execute in the model call this.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
