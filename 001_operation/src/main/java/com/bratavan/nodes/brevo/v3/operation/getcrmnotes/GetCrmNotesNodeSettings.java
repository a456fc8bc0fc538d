/*
 * Holds the configuration of the GetCrmNotes node in plain fields: seven request parameters, each
 * paired with an on/off flag, plus the result format that selects a ResponseMapper. saveSettingsTo
 * writes every field under its key, and loadSettingsFrom reads them back, falling back to
 * defaults. validateSettings checks the loaded state, and getResponseMapper turns the stored
 * result format into one of MAPPERS. Choice lists, defaults and bounds are package-visible
 * constants next to each field.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmnotes;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Parameters of the GetCrmNotes node. Each request parameter has a value and an "enabled" flag,
 * and every value is kept even while its flag is off. saveSettingsTo and loadSettingsFrom must use
 * the same keys, or saved values are silently replaced by defaults.
 */
class GetCrmNotesNodeSettings {
    
    // Settings model for parameter entity
    static final String[] ENTITY_VALUES = { "companies", "deals", "contacts" };
    /**
     * Keys are the names under which each value is stored. Renaming one makes settings saved under
     * the old name load as the default.
     */
    private static final String ENTITY_KEY = "entity";
    /**
     * The default is the first entry of ENTITY_VALUES, so reordering that array changes the
     * default.
     */
    private static final String ENTITY_DEFAULT_VALUE = ENTITY_VALUES[0];
    /**
     * Starts as "companies", the first choice.
     */
    private String entity = ENTITY_DEFAULT_VALUE;
    private static final String ENTITY_ENABLED_KEY = "entityEnabled";
    /**
     * Every flag starts false, so every parameter starts switched off.
     */
    private boolean entityEnabled = false;
    
    // Settings model for parameter entityIds
    private static final String ENTITY_IDS_KEY = "entityIds";
    /**
     * The default is null, so a new node saves a null string. Nothing here requires a value.
     */
    private static final String ENTITY_IDS_DEFAULT_VALUE = null;
    private String entityIds = ENTITY_IDS_DEFAULT_VALUE;
    private static final String ENTITY_IDS_ENABLED_KEY = "entityIdsEnabled";
    private boolean entityIdsEnabled = false;
    
    // Settings model for parameter dateFrom
    private static final String DATE_FROM_KEY = "dateFrom";
    /**
     * dateFrom defaults to 0. The constant is unboxed both into the int field and into getInt's
     * default argument.
     */
    static final Integer DATE_FROM_DEFAULT_VALUE = 0;
    /**
     * These are Integer so they can hold null for no minimum or maximum. The field itself is a
     * primitive int and keeps any int.
     */
    static final Integer DATE_FROM_MINIMUM_VALUE = null;
    static final Integer DATE_FROM_MAXIMUM_VALUE = null;
    /**
     * Primitive, so it can never be null even though its constants are Integer.
     */
    private int dateFrom = DATE_FROM_DEFAULT_VALUE;
    private static final String DATE_FROM_ENABLED_KEY = "dateFromEnabled";
    private boolean dateFromEnabled = false;
    
    // Settings model for parameter dateTo
    private static final String DATE_TO_KEY = "dateTo";
    /**
     * Same scheme as dateFrom: default 0 and no bounds.
     */
    static final Integer DATE_TO_DEFAULT_VALUE = 0;
    static final Integer DATE_TO_MINIMUM_VALUE = null;
    static final Integer DATE_TO_MAXIMUM_VALUE = null;
    private int dateTo = DATE_TO_DEFAULT_VALUE;
    private static final String DATE_TO_ENABLED_KEY = "dateToEnabled";
    private boolean dateToEnabled = false;
    
    // Settings model for parameter offset
    private static final String OFFSET_KEY = "offset";
    /**
     * offset also defaults to 0 and has no bounds.
     */
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE;
    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;
    
    // Settings model for parameter limit
    private static final String LIMIT_KEY = "limit";
    /**
     * The default is 50. It only matters while limitEnabled is true.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 50;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;
    
    // Settings model for parameter sort
    static final String[] SORT_VALUES = { "asc", "desc" };
    private static final String SORT_KEY = "sort";
    /**
     * Default "asc", the first entry of SORT_VALUES.
     */
    private static final String SORT_DEFAULT_VALUE = SORT_VALUES[0];
    private String sort = SORT_DEFAULT_VALUE;
    private static final String SORT_ENABLED_KEY = "sortEnabled";
    private boolean sortEnabled = false;
    
    // Settings model for result format and mappers
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };
    /**
     * Key for the chosen mapper's identifier; save and load both use it.
     */
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is the identifier of the first mapper, so it always names an entry of MAPPERS.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    /**
     * All values and flags are written, including disabled ones, so switching a flag back on
     * restores the earlier value.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // Writes are keyed, so their order does not have to match the reads in loadSettingsFrom.
        settings.addString(ENTITY_KEY, entity);
        settings.addBoolean(ENTITY_ENABLED_KEY, entityEnabled);
        settings.addString(ENTITY_IDS_KEY, entityIds);
        settings.addBoolean(ENTITY_IDS_ENABLED_KEY, entityIdsEnabled);
        // Numbers are stored with addInt; the matching reads in loadSettingsFrom use getInt for
        // these keys.
        settings.addInt(DATE_FROM_KEY, dateFrom);
        settings.addBoolean(DATE_FROM_ENABLED_KEY, dateFromEnabled);
        settings.addInt(DATE_TO_KEY, dateTo);
        settings.addBoolean(DATE_TO_ENABLED_KEY, dateToEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        // resultFormat has no enabled flag and is always written.
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }
    
    /**
     * Every read passes a default, so a missing key falls back to its default instead of failing.
     * Missing flags read as false, which means the parameter is off.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Example: settings holding only "entity" = "deals" load entity as "deals", entityEnabled
        // as false, limit as 50 and sort as "asc".
        entity = settings.getString(ENTITY_KEY, ENTITY_DEFAULT_VALUE);
        // A missing flag reads as false even if the field was true before loading.
        entityEnabled = settings.getBoolean(ENTITY_ENABLED_KEY, false);
        entityIds = settings.getString(ENTITY_IDS_KEY, ENTITY_IDS_DEFAULT_VALUE);
        entityIdsEnabled = settings.getBoolean(ENTITY_IDS_ENABLED_KEY, false);
        // getInt's default is the unboxed Integer constant, so the constant must stay non-null or
        // this throws NullPointerException.
        dateFrom = settings.getInt(DATE_FROM_KEY, DATE_FROM_DEFAULT_VALUE);
        dateFromEnabled = settings.getBoolean(DATE_FROM_ENABLED_KEY, false);
        dateTo = settings.getInt(DATE_TO_KEY, DATE_TO_DEFAULT_VALUE);
        dateToEnabled = settings.getBoolean(DATE_TO_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        // A missing key falls back to the literal "raw_response", not to
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper works only if some mapper has that
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    /**
     * Only the result format is checked. entity and sort are not compared with ENTITY_VALUES or
     * SORT_VALUES, and no number range is checked.
     */
    void validateSettings() throws InvalidSettingsException {
        // An empty string counts as missing. A non-empty value that names no mapper still passes
        // here and fails later in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    /**
     * Each parameter has a getter and a setter with the same name. The setters store the value
     * without any check.
     */
    String entity() {
        return entity;
    }
    
    void entity(final String value) {
        entity = value;
    }
    
    boolean entityEnabled() {
        return entityEnabled;
    }
    
    void entityEnabled(final boolean value) {
        entityEnabled = value;
    }
    
    /**
     * Returns null, the default, until a value is set or loaded.
     */
    String entityIds() {
        return entityIds;
    }
    
    /**
     * A null is stored as it is and later saved as the entityIds value.
     */
    void entityIds(final String value) {
        entityIds = value;
    }
    
    boolean entityIdsEnabled() {
        return entityIdsEnabled;
    }
    
    void entityIdsEnabled(final boolean value) {
        entityIdsEnabled = value;
    }
    
    /**
     * Returns the stored value whether or not dateFromEnabled is set.
     */
    int dateFrom() {
        return dateFrom;
    }
    
    /**
     * Any int is accepted; nothing here compares it with the minimum and maximum constants.
     */
    void dateFrom(final int value) {
        dateFrom = value;
    }
    
    boolean dateFromEnabled() {
        return dateFromEnabled;
    }
    
    void dateFromEnabled(final boolean value) {
        dateFromEnabled = value;
    }
    
    int dateTo() {
        return dateTo;
    }
    
    void dateTo(final int value) {
        dateTo = value;
    }
    
    boolean dateToEnabled() {
        return dateToEnabled;
    }
    
    void dateToEnabled(final boolean value) {
        dateToEnabled = value;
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
    
    int limit() {
        return limit;
    }
    
    /**
     * Any int is stored, including zero or a negative number.
     */
    void limit(final int value) {
        limit = value;
    }
    
    boolean limitEnabled() {
        return limitEnabled;
    }
    
    void limitEnabled(final boolean value) {
        limitEnabled = value;
    }
    
    /**
     * May return a value outside SORT_VALUES, since neither the setter nor loadSettingsFrom checks
     * it.
     */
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
    
    /**
     * A value that no mapper uses makes getResponseMapper throw.
     */
    void resultFormat(final String value) {
        resultFormat = value;
    }
    
    /**
     * Returns the first mapper whose identifier equals resultFormat. If none matches, including
     * when resultFormat is null, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Example: since the only mapper has identifier "raw_response", the value "raw_response"
        // returns it, while "csv" throws.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
