/*
 * Holds the node's three settings and their keys and defaults. It saves them to the settings
 * store, reads them back with defaults for missing keys, checks the two required strings, and
 * resolves the result format to one of the mappers in MAPPERS. The dialog and the model each keep
 * their own instance. Data moves between the two instances only through saved settings.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaspikeprotectionnotificationaction;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Holds the properties relevant to the node.
 *
 */
class RetrieveASpikeProtectionNotificationActionNodeSettings {
    /**
     * Only one mapper is offered. Its identifier is the default result format, and it is the only
     * choice in the dialog's combo box.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String ACTION_ID_KEY = "actionId";
    static final Integer ACTION_ID_DEFAULT_VALUE = 0;
    /**
     * The null bounds leave the dialog spinner unbounded. validateSettings does not check the
     * action id, so the default 0 also passes.
     */
    static final Integer ACTION_ID_MINIMUM_VALUE = null;
    static final Integer ACTION_ID_MAXIMUM_VALUE = null;

    private int actionId = ACTION_ID_DEFAULT_VALUE;

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private final static String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addInt(ACTION_ID_KEY, actionId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        actionId = settings.getInt(ACTION_ID_KEY, ACTION_ID_DEFAULT_VALUE);
        // A missing key gives "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
        // getResponseMapper then resolves only if a mapper in MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only presence is checked here. Whether the result format names a known mapper is checked
     * later, when getResponseMapper is called.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return this.organizationIdOrSlug;
    }

    void organizationIdOrSlug(String organizationIdOrSlug) {
        this.organizationIdOrSlug = organizationIdOrSlug;
    }

    int actionId() {
        return this.actionId;
    }

    void actionId(int actionId) {
        this.actionId = actionId;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();

        // Matches by exact, case-sensitive identifier and takes the first hit. If nothing matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
