/*
 * Holds the parameter values for the list-contacts request, each starting at a default and saved
 * under its own settings key. Optional query parameters come as value and enabled pairs, and the
 * node model sends a value only when its flag is true. The resultFormat string selects one entry
 * of MAPPERS through getResponseMapper. saveSettingsTo and loadSettingsFrom use the same keys, and
 * loading falls back to defaults for any key that is absent.
 */
package com.bratavan.nodes.brevo.v3.operation.getcontactsfromlist;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetContactsFromListNodeSettings {
    private static final String LIST_ID_KEY = "listId";
    /**
     * A minimum or maximum constant set to null declares no bound for that parameter.
     */
    static final Integer LIST_ID_DEFAULT_VALUE = 0;
    static final Integer LIST_ID_MINIMUM_VALUE = null;
    static final Integer LIST_ID_MAXIMUM_VALUE = null;
    private int listId = LIST_ID_DEFAULT_VALUE;
    private static final String MODIFIED_SINCE_KEY = "modifiedSince";
    /**
     * Null by default; addString stores the null as it is, and loading returns it again when the
     * key holds it.
     */
    private static final String MODIFIED_SINCE_DEFAULT_VALUE = null;
    private String modifiedSince = MODIFIED_SINCE_DEFAULT_VALUE;
    private static final String MODIFIED_SINCE_ENABLED_KEY = "modifiedSinceEnabled";
    private boolean modifiedSinceEnabled = false;
    private static final String LIMIT_KEY = "limit";
    /**
     * The declared range for limit is 0 to 500 with a default of 50; validateSettings does not
     * check it.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 50;
    static final Integer LIMIT_MINIMUM_VALUE = 0;
    static final Integer LIMIT_MAXIMUM_VALUE = 500;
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
     * The allowed sort values; the default "desc" is one of them.
     */
    static final String[] SORT_VALUES = new String[]{
            "asc",
            "desc"
    };
    
    private static final String SORT_KEY = "sort";
    private static final String SORT_DEFAULT_VALUE = "desc";
    private String sort = SORT_DEFAULT_VALUE;
    private static final String SORT_ENABLED_KEY = "sortEnabled";
    private boolean sortEnabled = false;
    /**
     * Holds a single mapper built to include the response body; its identifier is the default
     * result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder().withBody().build()
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    /**
     * Stores the mapper's identifier rather than the mapper itself, so it can be saved as a plain
     * string.
     */
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Id of the list.
     */
    void listId(final int value) {
        this.listId = value;
    }

    /**
     * Id of the list.
     */
    int listId() {
        return this.listId;
    }

    /**
     * Filter (urlencoded) the contacts modified after a given UTC date-time (YYYY-MM-DDTHH:mm:ss.SSSZ).
     */
    void modifiedSince(final String value) {
        this.modifiedSince = value;
    }

    /**
     * Filter (urlencoded) the contacts modified after a given UTC date-time (YYYY-MM-DDTHH:mm:ss.SSSZ).
     */
    String modifiedSince() {
        return this.modifiedSince;
    }
    
    void modifiedSinceEnabled(final boolean value) {
        this.modifiedSinceEnabled = value;
    }

    boolean modifiedSinceEnabled() {
        return this.modifiedSinceEnabled;
    }

    /**
     * Number limitation for the result returned
     */
    void limit(final int value) {
        this.limit = value;
    }

    /**
     * Number limitation for the result returned
     */
    int limit() {
        return this.limit;
    }
    
    void limitEnabled(final boolean value) {
        this.limitEnabled = value;
    }

    boolean limitEnabled() {
        return this.limitEnabled;
    }

    /**
     * Beginning point in the list to retrieve from.
     */
    void offset(final int value) {
        this.offset = value;
    }

    /**
     * Beginning point in the list to retrieve from.
     */
    int offset() {
        return this.offset;
    }
    
    void offsetEnabled(final boolean value) {
        this.offsetEnabled = value;
    }

    boolean offsetEnabled() {
        return this.offsetEnabled;
    }

    /**
     * Sort the results in the ascending/descending order of record creation.
     */
    void sort(final String value) {
        this.sort = value;
    }

    /**
     * Sort the results in the ascending/descending order of record creation.
     */
    String sort() {
        return this.sort;
    }
    
    void sortEnabled(final boolean value) {
        this.sortEnabled = value;
    }

    boolean sortEnabled() {
        return this.sortEnabled;
    }    

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    /**
     * Does a linear search of MAPPERS by identifier; if nothing matches, orElseThrow throws
     * NoSuchElementException, which then escapes from the model's configure or execute.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();

        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
    
    /**
     * Every key written here is read back in loadSettingsFrom, so renaming a key in one method
     * means renaming it in the other.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(LIST_ID_KEY, listId);
        settings.addString(MODIFIED_SINCE_KEY, modifiedSince);
        settings.addBoolean(MODIFIED_SINCE_ENABLED_KEY, modifiedSinceEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

	/**
	 * Missing keys take the defaults, and each enabled flag falls back to false. A missing
	 * resultFormat becomes the literal "raw_response", so getResponseMapper then needs a mapper
	 * with exactly that identifier.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
        listId = settings.getInt(LIST_ID_KEY, LIST_ID_DEFAULT_VALUE);
        modifiedSince = settings.getString(MODIFIED_SINCE_KEY, MODIFIED_SINCE_DEFAULT_VALUE);
        modifiedSinceEnabled = settings.getBoolean(MODIFIED_SINCE_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	
    /**
     * Checks only that resultFormat is non-null and non-empty: "" throws, while a limit of 600 or
     * a sort outside SORT_VALUES passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
}
