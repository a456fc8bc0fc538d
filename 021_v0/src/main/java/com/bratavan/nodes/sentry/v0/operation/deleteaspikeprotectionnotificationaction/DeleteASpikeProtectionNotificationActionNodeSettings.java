/*
 * Holds the node's three parameters: an organization id-or-slug string, an int action id and a
 * result-format identifier. Each has a settings key and a default, and they are read from and
 * written to KNIME NodeSettings. getResponseMapper resolves the stored identifier against MAPPERS,
 * the same array the dialog offers. The dialog and the model each keep their own instance.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaspikeprotectionnotificationaction;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteASpikeProtectionNotificationActionNodeSettings {

    private final static String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * Defaults to null, so a new instance fails validateSettings until an organization is set.
     */
    private final static String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private final static String ACTION_ID_KEY = "actionId";

    final static Integer ACTION_ID_DEFAULT_VALUE = 0;

    /**
     * Both bounds are null, which leaves the dialog spinner unbounded. validateSettings does not
     * check actionId, so any int, including the default 0, passes.
     */
    final static Integer ACTION_ID_MINIMUM_VALUE = null;

    final static Integer ACTION_ID_MAXIMUM_VALUE = null;

    private int actionId = ACTION_ID_DEFAULT_VALUE;

    /**
     * Holds one mapper, and its identifier is the default result format.
     */
    final static ResponseMapper[] MAPPERS = new ResponseMapper[] { //
        new SimpleResponseMapper.Builder().build(), //
    };

    private final static String RESULT_FORMAT_KEY = "resultFormat";

    private final static String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addInt(ACTION_ID_KEY, actionId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY,
            ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        actionId = settings.getInt(ACTION_ID_KEY, ACTION_ID_DEFAULT_VALUE);
        // When the key is absent, the fallback is the literal "raw_response", not
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then succeeds only if some mapper has
        // that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the two string fields are checked; null and empty strings are both rejected.
     */
    void validateSettings() throws InvalidSettingsException {
        if(organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    int actionId() {
        return actionId;
    }

    void actionId(final int value) {
        actionId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order for an equal identifier. When nothing matches, including when
     * resultFormat is null, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(DeleteASpikeProtectionNotificationActionNodeSettings.MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

}
