/*
 * Holds the node's six settings with their storage keys and defaults, writes and reads them
 * through KNIME NodeSettings, and checks the required ones. The dialog and the model each keep an
 * instance and exchange values only through saveSettingsTo and loadSettingsFrom. The static
 * MAPPERS array lists the available result formats. The stored result format is an identifier that
 * getResponseMapper resolves back to one of those mappers.
 */
package com.bratavan.nodes.sentry.v0.operation.debugissuesrelatedtosourcemapsforagivenevent;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings {
    
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * The three path values default to null, so a new instance fails validateSettings until they
     * are set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug =
            DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
    
    private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
    private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String projectIdOrSlug =
            DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.PROJECT_ID_OR_SLUG_DEFAULT_VALUE;
    
    private static final String EVENT_ID_KEY = "eventId";
    private static final String EVENT_ID_DEFAULT_VALUE = null;
    private String eventId =
            DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.EVENT_ID_DEFAULT_VALUE;
    
    private static final String FRAME_IDX_KEY = "frameIdx";
    static final Integer FRAME_IDX_DEFAULT_VALUE = Integer.valueOf(0);
    /**
     * Null bounds leave the index unbounded in the dialog spinner. validateSettings checks neither
     * index, so any int, including a negative one, is stored and sent.
     */
    static final Integer FRAME_IDX_MINIMUM_VALUE = null;
    static final Integer FRAME_IDX_MAXIMUM_VALUE = null;
    private int frameIdx =
            DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.FRAME_IDX_DEFAULT_VALUE.intValue();
    
    private static final String EXCEPTION_IDX_KEY = "exceptionIdx";
    static final Integer EXCEPTION_IDX_DEFAULT_VALUE = Integer.valueOf(0);
    static final Integer EXCEPTION_IDX_MINIMUM_VALUE = null;
    static final Integer EXCEPTION_IDX_MAXIMUM_VALUE = null;
    private int exceptionIdx =
            DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.EXCEPTION_IDX_DEFAULT_VALUE.intValue();
    
    /**
     * These instances are static and shared, and the dialog's combo box lists the same objects.
     * The first mapper's Jolt shift moves the response's top-level errors value to rows[0][0],
     * under a single JSON column named Errors. The second mapper is built with withBody and is the
     * other selectable format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    new TransformToTableMapper.Builder()
        .useJoltMapping(
            "[{\"operation\":\"shift\",\"spec\":{\"errors\":\"rows[0][0]\"}}]")
        .addBodyColumn(new DataColumnSpecCreator("Errors", JSONCellFactory.TYPE).createSpec())
        .build(),
    new SimpleResponseMapper.Builder().withBody().build()
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The first mapper's identifier is the default format for a new instance.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE =
        DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.MAPPERS[0].identifier();
    private String resultFormat =
                    DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;
        
    /**
     * Each value is written under its key exactly as held, including null strings for unset text
     * settings.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
        settings.addString(EVENT_ID_KEY, eventId);
        settings.addInt(FRAME_IDX_KEY, frameIdx);
        settings.addInt(EXCEPTION_IDX_KEY, exceptionIdx);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key missing from the stored settings falls back to a default, so settings saved without
     * some key still load.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
        eventId = settings.getString(EVENT_ID_KEY, EVENT_ID_DEFAULT_VALUE);
        frameIdx = settings.getInt(FRAME_IDX_KEY, FRAME_IDX_DEFAULT_VALUE);
        exceptionIdx = settings.getInt(EXCEPTION_IDX_KEY, EXCEPTION_IDX_DEFAULT_VALUE);
        // When the result format key is missing, the identifier raw_response is stored and later
        // resolved by getResponseMapper like any other stored identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in field order and stop at the first failure, so with every value empty the
     * message names the organization. The format identifier is only checked for presence here; an
     * unknown one shows up in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
        }
        if (eventId == null || eventId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Event Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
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
    
    String eventId() {
        return eventId;
    }
    
    void eventId(String value) {
        this.eventId = value;
    }
    
    int frameIdx() {
        return frameIdx;
    }
    
    void frameIdx(int value) {
        this.frameIdx = value;
    }
    
    int exceptionIdx() {
        return exceptionIdx;
    }
    
    void exceptionIdx(int value) {
        this.exceptionIdx = value;
    }
    
    String resultFormat() {
        return resultFormat;
    }
    
    void resultFormat(String value) {
        this.resultFormat = value;
    }
    
    /**
     * This is a linear search for the mapper whose identifier equals the stored one, and with no
     * match orElseThrow throws NoSuchElementException. Because the MAPPERS instances are shared,
     * the result is the same object the dialog's combo box holds.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = this.resultFormat();
        return Arrays
                .stream(DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
    
}
