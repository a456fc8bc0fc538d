/*
 * Holds the five values of the bulk-removal node and moves them to and from KNIME settings under
 * fixed keys. The dialog and the model each keep their own instance. The dialog copies its
 * controls in, validates and saves; the model loads stored settings and reads them during
 * configure and execute. The result format is kept as a mapper identifier and resolved back to one
 * of the MAPPERS when needed.
 */
package com.bratavan.nodes.sentry.v0.operation.bulkremovealistofissues;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the node that bulk removes a list of issues.
 */
class BulkRemoveAListOfIssuesNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * There is no default organization, so validateSettings fails until one is entered; the
     * project default behaves the same way.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String ID_KEY = "id";
    /**
     * The default and bounds are package-visible so the dialog's spinner uses the same range; the
     * null bounds leave it open-ended.
     */
    static final Integer ID_DEFAULT_VALUE = 0;
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;

    private static final String ID_ENABLED_KEY = "idEnabled";
    /**
     * Off by default, so a new node sends no id parameter.
     */
    private boolean idEnabled = false;

    /**
     * This single mapper serves both as the dialog's only combo choice and as the default result
     * format.
     */
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every value, including the Id while it is disabled, so the dialog can restore it
     * later.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addInt(ID_KEY, id);
        settings.addBoolean(ID_ENABLED_KEY, idEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Every read passes a default, so a missing key gives that default instead of an exception; a
     * missing result format falls back to the identifier raw_response.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        this.projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        this.id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        this.idEnabled = settings.getBoolean(ID_ENABLED_KEY, false);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only the three string values, and an empty string counts as missing just like null.
     * The Id needs no check because any int is accepted and it may be disabled.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (this.projectIdOrSlug == null || this.projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        this.organizationIdOrSlug = value;
    }

    String projectIdOrSlug() {
        return projectIdOrSlug;
    }

    void projectIdOrSlug(String value) {
        this.projectIdOrSlug = value;
    }

    int id() {
        return id;
    }

    void id(int value) {
        this.id = value;
    }

    boolean idEnabled() {
        return idEnabled;
    }

    void idEnabled(boolean value) {
        this.idEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Matches the stored identifier against each mapper in order. An unknown identifier makes
     * orElseThrow raise NoSuchElementException, which then surfaces from configure, execute or
     * dialog loading.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
