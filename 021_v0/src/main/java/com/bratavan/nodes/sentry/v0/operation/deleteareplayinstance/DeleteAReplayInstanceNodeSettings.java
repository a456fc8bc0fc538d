/*
 * Holds the four values of the replay-deletion node: the organization, project and replay
 * identifiers plus the result format. It stores them under fixed keys. The dialog and the model
 * each keep their own instance and exchange values through saveSettingsTo and loadSettingsFrom.
 * validateSettings requires all four values to be non-empty, and getResponseMapper turns the
 * stored format identifier into one of the MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteareplayinstance;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteAReplayInstanceNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * The identifier defaults are null, so a fresh instance fails validateSettings until each
     * identifier is set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String REPLAY_ID_KEY = "replayId";
    private static final String REPLAY_ID_DEFAULT_VALUE = null;
    private String replayId = REPLAY_ID_DEFAULT_VALUE;

    /**
     * The result formats offered in the dialog. Only one mapper is defined, and its identifier is
     * the default format.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().build()
    };

    private final static String RESULT_FORMAT_KEY = "resultFormat";
    private final static String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(REPLAY_ID_KEY, replayId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        replayId = settings.getString(REPLAY_ID_KEY, REPLAY_ID_DEFAULT_VALUE);
        // When the key is absent, the format falls back to the literal "raw_response".
        // getResponseMapper then succeeds only if a mapper in MAPPERS carries that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks the fields in declaration order and reports only the first missing one. An empty
     * string counts as missing, just like null.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (replayId == null || replayId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Replay Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        organizationIdOrSlug = value;
    }    String projectIdOrSlug() {
        return projectIdOrSlug;
    }

    void projectIdOrSlug(String value) {
        projectIdOrSlug = value;
    }    String replayId() {
        return replayId;
    }

    void replayId(String value) {
        replayId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Matches identifiers exactly, including case, and the first match wins. With no match,
     * orElseThrow raises NoSuchElementException, which reaches configure, execute and the dialog's
     * load alike.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
