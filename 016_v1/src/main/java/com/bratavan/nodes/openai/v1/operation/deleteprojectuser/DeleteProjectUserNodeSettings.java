/*
 * Holds the node's three options as strings: project id, user id and result format identifier.
 * They are saved and loaded under fixed keys, and validation requires all three to be non-empty.
 * getResponseMapper turns the stored identifier back into a ResponseMapper from MAPPERS. The
 * dialog and the model each create their own instance and exchange values only through
 * NodeSettings.
 */
package com.bratavan.nodes.openai.v1.operation.deleteprojectuser;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteProjectUserNodeSettings {

    //region projectId
    private static final String PROJECT_ID_KEY = "projectId";
    /**
     * A null default means a newly created node fails validation until an id is entered.
     */
    private static final String PROJECT_ID_DEFAULT_VALUE = null;
    private String projectId = PROJECT_ID_DEFAULT_VALUE;
    //endregion

    //region userId
    private static final String USER_ID_KEY = "userId";
    /**
     * A null default, as for the project id, so validation fails until a user id is entered.
     */
    private static final String USER_ID_DEFAULT_VALUE = null;
    private String userId = USER_ID_DEFAULT_VALUE;
    //endregion

    //region resultFormat
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Defaults to the identifier of the only mapper, which keeps the body. MAPPERS is declared
     * above, so it is initialised before this line reads it.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    //endregion

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(PROJECT_ID_KEY, projectId);
        settings.addString(USER_ID_KEY, userId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
        userId = settings.getString(USER_ID_KEY, USER_ID_DEFAULT_VALUE);
        // A missing key yields the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
        // getResponseMapper resolves it only if a mapper has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in field order, and only the first failure is reported.
     */
    void validateSettings() throws InvalidSettingsException {
        if (projectId == null || projectId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id” is required.");
        }
        if (userId == null || userId.isEmpty()) {
            throw new InvalidSettingsException("Value for “User Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String projectId() {
        return projectId;
    }

    void projectId(String value) {
        this.projectId = value;
    }

    String userId() {
        return userId;
    }

    void userId(String value) {
        this.userId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Matches the identifier exactly and case-sensitively, and returns the first match.
     * orElseThrow throws NoSuchElementException when no mapper matches.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
