/*
 * Holds the node's five settings in memory and moves them to and from KNIME settings objects under
 * fixed keys. The dialog and the model each keep their own instance. Setters and loadSettingsFrom
 * fill it, while getters and saveSettingsTo read it back. validateSettings checks the required
 * string values before use. MAPPERS lists the selectable result formats, and getResponseMapper
 * turns the stored resultFormat identifier back into one of them.
 */
package com.bratavan.nodes.sentry.v0.operation.fetchrecordingsegment;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class FetchRecordingSegmentNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * The string defaults are null, so a fresh instance fails validateSettings until all three
     * identifiers have been set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String REPLAY_ID_KEY = "replayId";

    private static final String REPLAY_ID_DEFAULT_VALUE = null;

    private String replayId = REPLAY_ID_DEFAULT_VALUE;

    private static final String SEGMENT_ID_KEY = "segmentId";

    /**
     * Also seeds the dialog spinner. The field is a primitive int, so it always has a value and
     * validateSettings does not check it.
     */
    static final Integer SEGMENT_ID_DEFAULT_VALUE = 0;

    /**
     * Null bounds are passed to the dialog's SpinnerNumberModel and leave it unbounded.
     */
    static final Integer SEGMENT_ID_MINIMUM_VALUE = null;

    static final Integer SEGMENT_ID_MAXIMUM_VALUE = null;

    private int segmentId = SEGMENT_ID_DEFAULT_VALUE;

    /**
     * A single mapper that puts the response body into the output table; the dialog offers this
     * array and getResponseMapper searches it.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Taken from the first mapper, so the default always matches an entry of MAPPERS.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current settings to the given {@link NodeSettingsWO}.
     * 
     * @param settings the settings to be filled
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(REPLAY_ID_KEY, replayId);
        settings.addInt(SEGMENT_ID_KEY, segmentId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads settings from the given {@link NodeSettingsRO}.
     * 
     * @param settings the settings to load from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        replayId = settings.getString(REPLAY_ID_KEY, REPLAY_ID_DEFAULT_VALUE);
        segmentId = settings.getInt(SEGMENT_ID_KEY, SEGMENT_ID_DEFAULT_VALUE);
        // A missing key yields the literal identifier "raw_response", which getResponseMapper then
        // looks up among MAPPERS like any stored value.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates the current settings.
     * 
     * @throws InvalidSettingsException if called for invalid settings
     */
    void validateSettings() throws InvalidSettingsException {
        // Each required string must be non-null and non-empty. A value of only spaces passes,
        // since only isEmpty is checked. Checks run in field order and stop at the first failure,
        // so only one message is reported.
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (replayId == null || replayId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Replay Id” is required.");
        }
        // Checks presence only; whether the identifier names a known mapper shows up later in
        // getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * @return the organizationIdOrSlug
     */
    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    /**
     * @param value the new value
     */
    void organizationIdOrSlug(final String value) {
        this.organizationIdOrSlug = value;
    }

    /**
     * @return the projectIdOrSlug
     */
    String projectIdOrSlug() {
        return projectIdOrSlug;
    }

    /**
     * @param value the new value
     */
    void projectIdOrSlug(final String value) {
        this.projectIdOrSlug = value;
    }

    /**
     * @return the replayId
     */
    String replayId() {
        return replayId;
    }

    /**
     * @param value the new value
     */
    void replayId(final String value) {
        this.replayId = value;
    }

    /**
     * @return the segmentId
     */
    int segmentId() {
        return segmentId;
    }

    /**
     * @param value the new value
     */
    void segmentId(final int value) {
        this.segmentId = value;
    }

    /**
     * @return the resultFormat
     */
    String resultFormat() {
        return resultFormat;
    }

    /**
     * @param value the new value
     */
    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * @return the selected response mapper
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        // Linear search by identifier equality where the first match wins. If none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
