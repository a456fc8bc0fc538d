/*
 * Holds the two options of the invite deletion node, an invite id and a result format identifier,
 * and stores them under fixed keys in node settings. The result format names one entry of MAPPERS,
 * and getResponseMapper maps it back to that mapper object for both the dialog and the model.
 */
package com.bratavan.nodes.openai.v1.operation.deleteinvite;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteInviteNodeSettings {
    private static final String INVITE_ID_KEY = "inviteId";
    private static final String INVITE_ID_DEFAULT_VALUE = null;
    private String inviteId = INVITE_ID_DEFAULT_VALUE;

    /**
     * A single mapper is offered. It has to come before RESULT_FORMAT_DEFAULT_VALUE because static
     * fields are initialized in textual order.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(INVITE_ID_KEY, inviteId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // Absent keys fall back to defaults: null for the invite id and raw_response for the
        // format.
        inviteId = settings.getString(INVITE_ID_KEY, INVITE_ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // A null or empty invite id is rejected, while whitespace such as a single space is
        // accepted.
        if (inviteId == null || inviteId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Invite Id” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String inviteId() {
        return inviteId;
    }

    void inviteId(String value) {
        inviteId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Scans MAPPERS for a matching identifier and takes the first hit; with no hit,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
