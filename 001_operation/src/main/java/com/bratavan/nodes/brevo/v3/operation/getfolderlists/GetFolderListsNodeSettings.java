/*
 * Holds the node's configuration in fields and moves it to and from KNIME settings under fixed
 * keys. Limit, offset and sort each pair a value with an enabled flag that decides whether the
 * request carries that parameter; folder id and result format have no flag. The static constants
 * give the defaults and ranges the dialog builds its widgets from. MAPPERS lists the response
 * mappers that a result format identifier selects from. The dialog and the model each own an
 * instance and use the same save, load and validate methods.
 */
package com.bratavan.nodes.brevo.v3.operation.getfolderlists;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetFolderListsNodeSettings {

    private static final String FOLDER_ID_KEY = "folderId";

    static final Integer FOLDER_ID_DEFAULT_VALUE = 0;

    /**
     * Null bounds leave the folder id spinner unbounded in both directions.
     */
    static final Integer FOLDER_ID_MINIMUM_VALUE = null;

    static final Integer FOLDER_ID_MAXIMUM_VALUE = null;

    private int folderId = FOLDER_ID_DEFAULT_VALUE;

    private static final String LIMIT_KEY = "limit";

    static final Integer LIMIT_DEFAULT_VALUE = 10;

    /**
     * These bounds apply only to the dialog spinner; limit(int) and loadSettingsFrom accept any
     * int.
     */
    static final Integer LIMIT_MINIMUM_VALUE = 0;

    static final Integer LIMIT_MAXIMUM_VALUE = 50;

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
     * The only choices the dialog offers; strings loaded from settings are not checked against
     * this array.
     */
    static final String[] SORT_VALUES = new String[] {"asc", "desc"};

    private static final String SORT_KEY = "sort";

    private static final String SORT_DEFAULT_VALUE = "desc";

    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";

    private boolean sortEnabled = false;

    /**
     * Holds one mapper, so the result format combo has a single entry, and that mapper's
     * identifier is the default.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * Writes every field under its own key. The enabled flags are stored separately from their
     * values, so a value is kept while its parameter is disabled.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(FOLDER_ID_KEY, folderId);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }


    /**
     * Each read passes a default, so settings that lack a key load without an exception. The
     * result format falls back to the literal "raw_response", which getResponseMapper then
     * resolves only if a mapper has that identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        folderId = settings.getInt(FOLDER_ID_KEY, FOLDER_ID_DEFAULT_VALUE);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }


    /**
     * Checks only that result format is non-null and non-empty; folder id, limit, offset and sort
     * are not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }


    int folderId() {
        return folderId;
    }


    void folderId(final int value) {
        folderId = value;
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


    String resultFormat() {
        return resultFormat;
    }


    void resultFormat(final String value) {
        resultFormat = value;
    }


    /**
     * Returns the first entry of MAPPERS whose identifier equals resultFormat. With no match,
     * orElseThrow throws NoSuchElementException, which propagates to the caller: configure,
     * execute or the dialog's load.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
