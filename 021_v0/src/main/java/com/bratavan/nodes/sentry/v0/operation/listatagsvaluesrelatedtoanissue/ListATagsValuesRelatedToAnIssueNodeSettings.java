/*
 * Holds the node's four string parameters, persists them under fixed keys, and checks that all
 * four are present. MAPPERS lists the two available result formats. resultFormat stores only a
 * mapper's identifier, and getResponseMapper turns it back into the mapper by a linear search.
 * Dialog and model each own an instance and exchange values only through NodeSettings.
 */
package com.bratavan.nodes.sentry.v0.operation.listatagsvaluesrelatedtoanissue;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListATagsValuesRelatedToAnIssueNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * The null default makes validateSettings fail on a node that has never been configured, until
     * a value is entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String ISSUE_ID_KEY = "issueId";
    private static final String ISSUE_ID_DEFAULT_VALUE = null;
    private String issueId = ISSUE_ID_DEFAULT_VALUE;

    private static final String KEY_KEY = "key";
    private static final String KEY_DEFAULT_VALUE = null;
    private String key = KEY_DEFAULT_VALUE;

    /**
     * The first mapper applies a Jolt shift spec that puts each array element's "key" and "value"
     * fields into the first and second cells of a row, declared as string columns Key and Value.
     * The second mapper is built with withBody only.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"key\":\"rows[#2][0]\",\"value\":\"rows[#2][1]\"}}}]").addBodyColumn(new DataColumnSpecCreator("Key", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Value", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is the first mapper's identifier, so a new node starts on the table mapping.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(ISSUE_ID_KEY, issueId);
        settings.addString(KEY_KEY, key);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        issueId = settings.getString(ISSUE_ID_KEY, ISSUE_ID_DEFAULT_VALUE);
        key = settings.getString(KEY_KEY, KEY_DEFAULT_VALUE);
        // When no result format key is stored, the fallback is the literal identifier
        // "raw_response". getResponseMapper succeeds only if one of MAPPERS carries that
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Fields are checked in declaration order, and only the first missing one is reported.
     * Whitespace-only values pass, since only null and isEmpty are tested.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (issueId == null || issueId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Issue Id” is required.");
        }
        if (key == null || key.isEmpty()) {
            throw new InvalidSettingsException("Value for “Key” is required.");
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

    String issueId() {
        return issueId;
    }

    void issueId(String value) {
        this.issueId = value;
    }

    String key() {
        return key;
    }

    void key(String value) {
        this.key = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // The first mapper with an equal identifier wins. If none matches, orElseThrow raises
        // NoSuchElementException. A null resultFormat also throws, because equals(null) is false
        // for every identifier.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
