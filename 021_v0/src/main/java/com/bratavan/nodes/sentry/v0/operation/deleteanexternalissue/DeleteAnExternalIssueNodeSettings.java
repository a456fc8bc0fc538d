/*
 * Holds the three string settings of the delete operation (Uuid, External Issue Id and result
 * format) and reads and writes them under fixed keys. It checks that all three are non-empty and
 * resolves the result format to one of the shared response mappers. The dialog and the model each
 * keep their own instance and sync it through saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanexternalissue;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteAnExternalIssueNodeSettings {

    private static final String UUID_KEY = "uuid";
    /**
     * A null default means a newly created node fails validation until the user enters a value.
     */
    private static final String UUID_DEFAULT_VALUE = null;
    private String uuid = UUID_DEFAULT_VALUE;

    private static final String EXTERNAL_ISSUE_ID_KEY = "externalIssueId";
    private static final String EXTERNAL_ISSUE_ID_DEFAULT_VALUE = null;
    private String externalIssueId = EXTERNAL_ISSUE_ID_DEFAULT_VALUE;

    /**
     * Exactly one mapper is offered, so the default result format is that mapper's identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(UUID_KEY, uuid);
        settings.addString(EXTERNAL_ISSUE_ID_KEY, externalIssueId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        uuid = settings.getString(UUID_KEY, UUID_DEFAULT_VALUE);
        externalIssueId = settings.getString(EXTERNAL_ISSUE_ID_KEY, EXTERNAL_ISSUE_ID_DEFAULT_VALUE);
        // If the key is absent, "raw_response" is used instead of the default constant;
        // getResponseMapper only succeeds when some mapper's identifier equals it.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Checks run in field order, so only the first missing value is reported.
        if (uuid == null || uuid.isEmpty()) {
            throw new InvalidSettingsException("Value for “Uuid” is required.");
        }

        if (externalIssueId == null || externalIssueId.isEmpty()) {
            throw new InvalidSettingsException("Value for “External Issue Id” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }


    String uuid() {
        return uuid;
    }

    void uuid(final String value) {
        uuid = value;
    }

    String externalIssueId() {
        return externalIssueId;
    }

    void externalIssueId(final String value) {
        externalIssueId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Matches the stored identifier against each mapper in order and returns the first match;
     * orElseThrow raises NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
}
