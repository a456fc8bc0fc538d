/*
 * Holds the user-deletion node's two string settings, the user id and the result-format
 * identifier, and moves them to and from KNIME settings under fixed keys. The dialog and the model
 * each keep their own instance. Each fills it through the setters or loadSettingsFrom and checks
 * it with validateSettings. getResponseMapper resolves the stored identifier to one of the
 * ResponseMapper entries in MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.deleteuser;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteUserNodeSettings {

    // region user_id

    private static final String USER_ID_KEY = "userId";

    /**
     * A null default leaves a freshly created node invalid until a user id is entered.
     */
    private static final String USER_ID_DEFAULT_VALUE = null;

    private String userId;

    // endregion

    // region result format

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default format is the identifier of the single mapper offered in MAPPERS.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat;

    // endregion

    DeleteUserNodeSettings() {
        // region user_id

        userId = USER_ID_DEFAULT_VALUE;

        // endregion

        // region result format

        resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

        // endregion
    }

    void saveSettingsTo(final NodeSettingsWO settings) {
        // region user_id

        settings.addString(USER_ID_KEY, userId);

        // endregion

        // region result format

        settings.addString(RESULT_FORMAT_KEY, resultFormat);

        // endregion
    }

    /**
     * A missing key falls back to the given default instead of failing. For the result format that
     * fallback is the literal "raw_response".
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // region user_id

        userId = settings.getString(USER_ID_KEY, USER_ID_DEFAULT_VALUE);

        // endregion

        // region result format

        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");

        // endregion
    }

    /**
     * Null and empty strings are both rejected; the first field that fails decides the message
     * thrown.
     */
    void validateSettings() throws InvalidSettingsException {
        //region user_id

        if (userId == null || userId.isEmpty())
            throw new InvalidSettingsException("Value for “User Id” is required.");

        // endregion

        // region result format

        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");

        // endregion
    }

    // region Getters & Setters

    String userId() {
        return userId;
    }

    void userId(String value) {
        userId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored one; with no match,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    // endregion

}
