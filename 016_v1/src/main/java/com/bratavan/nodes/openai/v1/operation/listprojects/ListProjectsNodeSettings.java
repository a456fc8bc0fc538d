/*
 * Holds the list-projects node's parameters and reads and writes them under fixed keys in KNIME
 * settings objects. Each optional query parameter has a value plus an enabled flag, and the result
 * format is stored as an identifier that must match one of the MAPPERS. The dialog and the model
 * each keep their own instance, and getResponseMapper resolves the identifier to a mapper when a
 * table or spec is needed.
 */
package com.bratavan.nodes.openai.v1.operation.listprojects;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListProjectsNodeSettings {

    private static final String LIMIT_KEY = "limit";
    /**
     * The default limit is 20; null minimum and maximum values leave the dialog's spinner without
     * bounds.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 20;
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String AFTER_KEY = "after";
    /**
     * after defaults to null, so an unset cursor is stored as a null string.
     */
    private static final String AFTER_DEFAULT_VALUE = null;
    private String after = AFTER_DEFAULT_VALUE;

    private static final String AFTER_ENABLED_KEY = "afterEnabled";
    private boolean afterEnabled = false;

    private static final String INCLUDE_ARCHIVED_KEY = "includeArchived";
    private static final boolean INCLUDE_ARCHIVED_DEFAULT_VALUE = false;
    private boolean includeArchived = INCLUDE_ARCHIVED_DEFAULT_VALUE;

    private static final String INCLUDE_ARCHIVED_ENABLED_KEY = "includeArchivedEnabled";
    private boolean includeArchivedEnabled = false;

    /**
     * There is only one mapper, built with the response body included; its identifier becomes the
     * default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every value is written whatever its enabled flag, so a disabled parameter keeps its value
     * across saves.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(AFTER_KEY, after);
        settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
        settings.addBoolean(INCLUDE_ARCHIVED_KEY, includeArchived);
        settings.addBoolean(INCLUDE_ARCHIVED_ENABLED_KEY, includeArchivedEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys fall back to the field defaults, except resultFormat, whose fallback is the
     * literal identifier raw_response.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
        afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
        includeArchived = settings.getBoolean(INCLUDE_ARCHIVED_KEY, INCLUDE_ARCHIVED_DEFAULT_VALUE);
        includeArchivedEnabled = settings.getBoolean(INCLUDE_ARCHIVED_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; limit and after are accepted as they are.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw(new InvalidSettingsException("Value for “Result Format” is required."));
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

    String after() {
        return after;
    }

    void after(String value) {
        after = value;
    }

    boolean afterEnabled() {
        return afterEnabled;
    }

    void afterEnabled(boolean value) {
        afterEnabled = value;
    }

    boolean includeArchived() {
        return includeArchived;
    }

    void includeArchived(boolean value) {
        includeArchived = value;
    }

    boolean includeArchivedEnabled() {
        return includeArchivedEnabled;
    }

    void includeArchivedEnabled(boolean value) {
        includeArchivedEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS for the first identifier equal to resultFormat. orElseThrow throws
     * NoSuchElementException when none matches, and that propagates into configure, execute and
     * the dialog's load.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
