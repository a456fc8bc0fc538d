/*
 * Holds the node's three string settings: the organization id or slug, the member id and the
 * result-format identifier. It writes and reads them under fixed keys. The dialog and the model
 * each keep their own instance and exchange values only through the framework's settings objects.
 * validateSettings requires all three to be non-empty. getResponseMapper turns the stored
 * identifier into one of the MAPPERS entries.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationmember;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteAnOrganizationMemberNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String MEMBER_ID_KEY = "memberId";
    private static final String MEMBER_ID_DEFAULT_VALUE = null;
    private String memberId = MEMBER_ID_DEFAULT_VALUE;

    /**
     * This is the single source of choices for the dialog's drop-down and for lookup. Its first
     * entry's identifier is the initial result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
        settings.addString(MEMBER_ID_KEY, this.memberId);

        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // An absent key yields the default, which is null for both ids, so a fresh node fails
        // validation until configured.
        this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        this.memberId = settings.getString(MEMBER_ID_KEY, MEMBER_ID_DEFAULT_VALUE);

        // When the key is absent, this literal is used rather than MAPPERS[0]'s identifier. A
        // mapper is found later only if it equals an identifier in MAPPERS.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in field order, and only the first missing value is reported. Both null and empty
     * strings count as missing.
     */
    void validateSettings() throws InvalidSettingsException {
        if ((this.organizationIdOrSlug == null) || this.organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }

        if ((this.memberId == null) || this.memberId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Member Id” is required.");
        }

        if ((this.resultFormat == null) || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        this.organizationIdOrSlug = value;
    }

    String memberId() {
        return memberId;
    }

    void memberId(String value) {
        this.memberId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * This is a linear search that takes the first mapper whose identifier equals the stored
     * string exactly. It throws NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
