/*
 * Holds the organization identifier, issue identifier and result format for the issue-removal
 * node. It saves and loads these values under fixed keys, requires all three to be non-empty, and
 * resolves the format to one of the response mappers. The dialog and the model each keep their own
 * instance of this class.
 */
package com.bratavan.nodes.sentry.v0.operation.removeanissue;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Node settings class for the "Remove an Issue" node.
 */
@SuppressWarnings("javadoc")
class RemoveAnIssueNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String ISSUE_ID_KEY = "issueId";
    private static final String ISSUE_ID_DEFAULT_VALUE = null;
    private String issueId = ISSUE_ID_DEFAULT_VALUE;

    /**
     * Contains a single mapper built with no options, so it is both the default and the only
     * choice the dialog offers.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
            new SimpleResponseMapper.Builder() //
                    .build() //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Depends on MAPPERS being declared, and therefore initialized, above this line.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(ISSUE_ID_KEY, issueId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing identifier keys load as null, which validateSettings then rejects; a missing result
     * format falls back to the literal "raw_response".
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        issueId = settings.getString(ISSUE_ID_KEY, ISSUE_ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The first failing check wins, so only one message is reported per call.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        } else if (issueId == null || issueId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Issue Id” is required.");
        } else if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    String issueId() {
        return issueId;
    }

    void issueId(final String value) {
        issueId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Linear search by identifier over MAPPERS. A stored format that matches no mapper, or a null
     * format, makes orElseThrow raise NoSuchElementException, and this happens in the dialog, in
     * configure and in execute alike.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

}
