/*
 * Holds the node's four string settings under fixed keys: the organization, project and hook
 * identifiers, and the result format. It moves them to and from KNIME NodeSettings.
 * validateSettings requires each value to be non-null and non-empty, and getResponseMapper
 * resolves the result-format identifier to an entry of MAPPERS. The dialog and the model each keep
 * their own instance, which are kept in step only through saved settings.
 */
package com.bratavan.nodes.sentry.v0.operation.removeaservicehook;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RemoveAServiceHookNodeSettings {


    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * With a null default, an unconfigured node fails validateSettings until a value is entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String HOOK_ID_KEY = "hookId";
    private static final String HOOK_ID_DEFAULT_VALUE = null;
    private String hookId = HOOK_ID_DEFAULT_VALUE;

    /**
     * The only available mapper; its identifier is the default result format, and the dialog lists
     * exactly this array.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must stay below MAPPERS, since a static initializer cannot refer by simple name to a field
     * declared later.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {

        // Keys must match those read in loadSettingsFrom; otherwise stored values are not found
        // and loading falls back to defaults.
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(HOOK_ID_KEY, hookId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {

        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        hookId = settings.getString(HOOK_ID_KEY, HOOK_ID_DEFAULT_VALUE);
        // When the key is absent, the fallback is the literal identifier raw_response, not
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

        // Checks run in field order and stop at the first failure, so only one missing value is
        // reported at a time.
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cOrganization Id or Slug\u201d is required.");
        }


        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cProject Id or Slug\u201d is required.");
        }


        if (hookId == null || hookId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cHook Id\u201d is required.");
        }


        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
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

    String hookId() {
        return hookId;
    }

    void hookId(String value) {
        this.hookId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored one; orElseThrow raises
     * NoSuchElementException when no entry of MAPPERS has that identifier.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                    .filter(m -> m.identifier().equals(resultFormat))
                    .findFirst().orElseThrow();
    }
}
