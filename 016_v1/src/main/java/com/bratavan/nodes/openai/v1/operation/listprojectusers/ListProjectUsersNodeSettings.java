/*
 * Holds the node's parameters (project id, an optional page limit, an optional after cursor and
 * the result format) and converts them to and from KNIME NodeSettings. The dialog and the model
 * each own an instance and copy values through the accessor pairs. Each optional parameter is
 * stored as a value plus an enabled flag, and both are saved whether or not the flag is set.
 * MAPPERS lists the available response formats, and resultFormat holds the identifier of one of
 * them.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectusers;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListProjectUsersNodeSettings {

    private static final String PROJECT_ID_KEY = "projectId";
    private static final String PROJECT_ID_DEFAULT_VALUE = null;
    private String projectId = PROJECT_ID_DEFAULT_VALUE;
    private static final String LIMIT_KEY = "limit";
    static final Integer LIMIT_DEFAULT_VALUE = 20;
    /**
     * Null bounds leave the dialog's spinner unlimited in both directions.
     */
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;
    private static final String AFTER_KEY = "after";
    private static final String AFTER_DEFAULT_VALUE = null;
    private String after = AFTER_DEFAULT_VALUE;
    private static final String AFTER_ENABLED_KEY = "afterEnabled";
    private boolean afterEnabled = false;
    /**
     * Only one mapper is defined, so the combo box offers a single format and the default
     * identifier is that mapper's.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * All six keys are written every time, including values of disabled parameters and null
     * strings for an unset id or cursor.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(PROJECT_ID_KEY, projectId);

        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);

        settings.addString(AFTER_KEY, after);
        settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys fall back to defaults, so partial settings load without error; a missing result
     * format becomes the literal raw_response rather than the first mapper's identifier.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);

        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);

        after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
        afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);

        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only project id and result format are required; limit and after are not checked, and an
     * unknown format identifier passes here but fails in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (projectId == null || projectId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String projectId() {
        return projectId;
    }

    void projectId(String value) {
        projectId = value;
    }

    int limit() {
        return limit;
    }

    void limit(int value) {
        this.limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(boolean value) {
        this.limitEnabled = value;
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
        this.afterEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Finds the mapper by identifier; if none matches, orElseThrow raises NoSuchElementException,
     * which surfaces in configure, execute or the dialog's load.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
