/*
 * Holds the node's five configuration values with their settings keys and defaults, and writes,
 * reads and checks them. The dialog and the model each own a separate instance and stay in step
 * only through NodeSettings, using saveSettingsTo and loadSettingsFrom. getResponseMapper turns
 * the stored result-format identifier back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteamonitorormonitorenvironments;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteAMonitorOrMonitorEnvironmentsNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * With null defaults, a freshly created node fails validateSettings until both identifiers are
     * entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String MONITOR_ID_OR_SLUG_KEY = "monitorIdOrSlug";

    private static final String MONITOR_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String monitorIdOrSlug = MONITOR_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String ENVIRONMENT_KEY = "environment";

    /**
     * The default is a one-element array whose single entry is null. The setter replaces the
     * reference and never writes into this array.
     */
    private static final String[] ENVIRONMENT_DEFAULT_VALUE = new String[1];

    private String[] environment = ENVIRONMENT_DEFAULT_VALUE;

    private static final String ENVIRONMENT_ENABLED_KEY = "environmentEnabled";

    /**
     * While this is false, the environment values are stored but not added to the request.
     */
    private boolean environmentEnabled = false;

    /**
     * There is one mapper, and its identifier is the default result format for a new instance.
     */
    static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(MONITOR_ID_OR_SLUG_KEY, monitorIdOrSlug);
        settings.addStringArray(ENVIRONMENT_KEY, environment);
        settings.addBoolean(ENVIRONMENT_ENABLED_KEY, environmentEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Every key is read with a fallback, so settings that lack a key still load. A missing result
     * format falls back to the literal identifier "raw_response", which getResponseMapper must
     * then find among MAPPERS.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        monitorIdOrSlug = settings.getString(MONITOR_ID_OR_SLUG_KEY, MONITOR_ID_OR_SLUG_DEFAULT_VALUE);
        environment = settings.getStringArray(ENVIRONMENT_KEY, ENVIRONMENT_DEFAULT_VALUE);
        environmentEnabled = settings.getBoolean(ENVIRONMENT_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only presence is checked, and an empty string counts as missing. The environment array and
     * its flag are not checked, and only the first failing field is reported.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (monitorIdOrSlug == null || monitorIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Monitor Id or Slug” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    String monitorIdOrSlug() {
        return monitorIdOrSlug;
    }

    void monitorIdOrSlug(final String value) {
        monitorIdOrSlug = value;
    }

    String[] environment() {
        return environment;
    }

    void environment(final String[] value) {
        environment = value;
    }

    boolean environmentEnabled() {
        return environmentEnabled;
    }

    void environmentEnabled(final boolean value) {
        environmentEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS linearly for an identifier equal to the stored one and returns the first
     * match. It throws NoSuchElementException if none matches, which affects configure, execute
     * and the dialog alike.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
