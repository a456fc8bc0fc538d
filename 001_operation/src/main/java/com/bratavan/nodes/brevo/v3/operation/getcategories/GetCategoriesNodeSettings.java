/*
 * Holds the query options of the category request, each as a value plus an enabled flag, together
 * with the chosen result format. The node model stores it through saveSettingsTo and
 * loadSettingsFrom, which use the same keys. The model checks it with validateSettings and reads
 * it in execute through the paired accessors and getResponseMapper. Keys absent from loaded
 * settings fall back to defaults, and every enabled flag defaults to false, so a fresh
 * configuration sends no query parameters.
 */
package com.bratavan.nodes.brevo.v3.operation.getcategories;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetCategoriesNodeSettings {

    /**
     * Each option uses a value key and a separate enabled key; changing a key string makes saved
     * workflows load the default instead of the stored value.
     */
    private static final String LIMIT_KEY = "limit";
    static final Integer LIMIT_DEFAULT_VALUE = 50;
    /**
     * The bound constants are boxed so that a bound can be null, as this one is.
     */
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = 100;
    /**
     * The limit value is 50 until settings are loaded, but it is sent only when limitEnabled is
     * true.
     */
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    /**
     * These are the listed choices for sort, but the sort field is a plain string that this class
     * never compares with the list.
     */
    static final String[] SORT_VALUES = {
          "asc",
          "desc"
    };
    private static final String SORT_KEY = "sort";
    private static final String SORT_DEFAULT_VALUE = "desc";
    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";
    private boolean sortEnabled = false;

    private static final String IDS_KEY = "ids";
    /**
     * This is a one-element array whose only element is null, not an empty array.
     */
    private static final String[] IDS_DEFAULT_VALUE = new String[1];
    private String[] ids = IDS_DEFAULT_VALUE;

    private static final String IDS_ENABLED_KEY = "idsEnabled";
    private boolean idsEnabled = false;

    private static final String NAME_KEY = "name";
    /**
     * The text options start as null until a value is set or loaded.
     */
    private static final String NAME_DEFAULT_VALUE = null;
    private String name = NAME_DEFAULT_VALUE;

    private static final String NAME_ENABLED_KEY = "nameEnabled";
    private boolean nameEnabled = false;

    private static final String MODIFIED_SINCE_KEY = "modifiedSince";
    private static final String MODIFIED_SINCE_DEFAULT_VALUE = null;
    private String modifiedSince = MODIFIED_SINCE_DEFAULT_VALUE;

    private static final String MODIFIED_SINCE_ENABLED_KEY = "modifiedSinceEnabled";
    private boolean modifiedSinceEnabled = false;

    private static final String CREATED_SINCE_KEY = "createdSince";
    private static final String CREATED_SINCE_DEFAULT_VALUE = null;
    private String createdSince = CREATED_SINCE_DEFAULT_VALUE;

    private static final String CREATED_SINCE_ENABLED_KEY = "createdSinceEnabled";
    private boolean createdSinceEnabled = false;

    /**
     * Only one mapper is registered; its identifier is the default result format, and
     * getResponseMapper looks mappers up by that identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
                .withBody()
                .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every value and flag is written even when its flag is off, so disabled options keep their
     * values across a save and load.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addStringArray(IDS_KEY, ids);
        settings.addBoolean(IDS_ENABLED_KEY, idsEnabled);
        settings.addString(NAME_KEY, name);
        settings.addBoolean(NAME_ENABLED_KEY, nameEnabled);
        settings.addString(MODIFIED_SINCE_KEY, modifiedSince);
        settings.addBoolean(MODIFIED_SINCE_ENABLED_KEY, modifiedSinceEnabled);
        settings.addString(CREATED_SINCE_KEY, createdSince);
        settings.addBoolean(CREATED_SINCE_ENABLED_KEY, createdSinceEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys take the defaults passed here, e.g. settings without an offset key load 0, and
     * offsetEnabled is then false.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        ids = settings.getStringArray(IDS_KEY, IDS_DEFAULT_VALUE);
        idsEnabled = settings.getBoolean(IDS_ENABLED_KEY, false);
        name = settings.getString(NAME_KEY, NAME_DEFAULT_VALUE);
        nameEnabled = settings.getBoolean(NAME_ENABLED_KEY, false);
        modifiedSince = settings.getString(MODIFIED_SINCE_KEY, MODIFIED_SINCE_DEFAULT_VALUE);
        modifiedSinceEnabled = settings.getBoolean(MODIFIED_SINCE_ENABLED_KEY, false);
        createdSince = settings.getString(CREATED_SINCE_KEY, CREATED_SINCE_DEFAULT_VALUE);
        createdSinceEnabled = settings.getBoolean(CREATED_SINCE_ENABLED_KEY, false);
        // When the key is absent the result format falls back to the literal "raw_response".
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked, and a null or empty value fails; query values and their
     * flags are not inspected.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Accessors come in pairs: the no-argument form reads, and the one-argument form writes
     * without any range or null check.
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

    /**
     * The array is stored and returned as the same object, without copying.
     */
    String[] ids() {
        return ids;
    }

    void ids(final String[] value) {
        ids = value;
    }

    boolean idsEnabled() {
        return idsEnabled;
    }

    void idsEnabled(final boolean value) {
        idsEnabled = value;
    }

    String name() {
        return name;
    }

    void name(final String value) {
        name = value;
    }

    boolean nameEnabled() {
        return nameEnabled;
    }

    void nameEnabled(final boolean value) {
        nameEnabled = value;
    }

    String modifiedSince() {
        return modifiedSince;
    }

    void modifiedSince(final String value) {
        modifiedSince = value;
    }

    boolean modifiedSinceEnabled() {
        return modifiedSinceEnabled;
    }

    void modifiedSinceEnabled(final boolean value) {
        modifiedSinceEnabled = value;
    }

    String createdSince() {
        return createdSince;
    }

    void createdSince(final String value) {
        createdSince = value;
    }

    boolean createdSinceEnabled() {
        return createdSinceEnabled;
    }

    void createdSinceEnabled(final boolean value) {
        createdSinceEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Scans MAPPERS in order and returns the first mapper whose identifier equals resultFormat.
     * When none matches, orElseThrow raises NoSuchElementException; a null resultFormat also ends
     * there, because equals(null) is false.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays
                .stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
