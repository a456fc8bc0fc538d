/*
 * Holds the two path ids and the result-format identifier, and saves them under fixed keys.
 * validateSettings requires all three to be non-empty. getResponseMapper turns the stored
 * identifier back into a mapper from MAPPERS. The dialog and the model each keep their own
 * instance; saveSettingsTo and loadSettingsFrom are the only way values move between them.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationmemberviascim;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings class for the "Delete an organization member via SCIM" node.
 *
 */
class DeleteAnOrganizationMemberViaScimNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default means a freshly created node fails validation until an id is entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String MEMBER_ID_KEY = "memberId";
    private static final String MEMBER_ID_DEFAULT_VALUE = null;
    private String memberId = MEMBER_ID_DEFAULT_VALUE;

    /**
     * Only one mapper is offered, so the dialog combo has a single choice. Lookup takes the first
     * identifier that matches, so identifiers must be unique.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is taken from the first mapper, so a new instance always resolves in
     * getResponseMapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(MEMBER_ID_KEY, memberId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        memberId = settings.getString(MEMBER_ID_KEY, MEMBER_ID_DEFAULT_VALUE);
        // If the key is absent, the literal "raw_response" is used. getResponseMapper then has to
        // find that identifier in MAPPERS, or it throws.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Null and empty are both rejected. Checks run in field order, so only the first missing
        // value is reported.
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (memberId == null || memberId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Member Id” is required.");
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

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Linear search over MAPPERS. orElseThrow raises NoSuchElementException when no identifier
        // equals the stored one, including when the stored value is null.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
