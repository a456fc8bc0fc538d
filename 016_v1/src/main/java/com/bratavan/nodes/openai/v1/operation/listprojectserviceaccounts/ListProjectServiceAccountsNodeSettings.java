/*
 * Holds the node's request options, writes them to and reads them from KNIME settings under fixed
 * keys, and checks the required ones. The dialog and the model each keep their own instance,
 * filled through paired getter and setter methods. Limit and after each pair a value with an
 * enabled flag, and the value is stored whether or not the flag is set. The result format is kept
 * as a mapper identifier and resolved back to a ResponseMapper from MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectserviceaccounts;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * The settings for the OpenAI ListProjectServiceAccounts node.
 */
class ListProjectServiceAccountsNodeSettings {
    private static final String PROJECT_ID_KEY = "projectId";
    /**
     * There is no default project id. validateSettings rejects null or empty, so configure fails
     * until an id is set.
     */
    private static final String PROJECT_ID_DEFAULT_VALUE = null;
    private String projectId = PROJECT_ID_DEFAULT_VALUE;

    private static final String LIMIT_KEY = "limit";
    static final Integer LIMIT_DEFAULT_VALUE = 20;
    /**
     * These null bounds reach the dialog spinner and leave it without limits; nothing here checks
     * the range.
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
     * There is only one mapper, built with withBody, so the result-format box offers a single
     * choice.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * By default the format identifier is taken from the first mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(PROJECT_ID_KEY, projectId);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(AFTER_KEY, after);
        settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
        // Reads with defaults never throw on missing keys, so older or partial settings still
        // load.
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
        afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
        // A missing format key falls back to "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then succeeds only if some mapper has
        // that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the project id and format are checked; limit and after are not examined.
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
        return this.projectId;
    }

    void projectId(String value) {
        this.projectId = value;
    }

    int limit() {
        return this.limit;
    }

    void limit(int value) {
        this.limit = value;
    }

    boolean limitEnabled() {
        return this.limitEnabled;
    }

    void limitEnabled(boolean value) {
        this.limitEnabled = value;
    }

    String after() {
        return this.after;
    }

    void after(String value) {
        this.after = value;
    }

    boolean afterEnabled() {
        return this.afterEnabled;
    }

    void afterEnabled(boolean value) {
        this.afterEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) { resultFormat = value; }

    /**
     * Linear search of MAPPERS by identifier. orElseThrow raises NoSuchElementException when no
     * identifier matches the stored format.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = this.resultFormat();
        return Arrays.stream(ListProjectServiceAccountsNodeSettings.MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
