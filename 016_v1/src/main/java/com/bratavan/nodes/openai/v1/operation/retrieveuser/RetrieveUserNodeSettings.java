/*
 * Holds the user-lookup node's two options, the user id and the result-format identifier, and
 * moves them to and from KNIME settings under fixed keys. The dialog and the model both use it:
 * they either set the fields, validate and save, or they load and then resolve the identifier to a
 * ResponseMapper.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveuser;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveUserNodeSettings {

    private static final String USER_ID_KEY = "userId";
    /**
     * With a null default, a new node fails validateSettings until an id is entered.
     */
    private static final String USER_ID_DEFAULT_VALUE = null;

    private String userId = USER_ID_DEFAULT_VALUE;

    /**
     * Only one mapper is offered; its identifier is both the default format and the only value
     * that getResponseMapper can resolve.
     */
    final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addString(USER_ID_KEY, this.userId);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);

    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        this.userId = settings.getString(USER_ID_KEY, USER_ID_DEFAULT_VALUE);
        // When the key is absent, the format becomes "raw_response", and getResponseMapper then
        // needs a mapper with that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");

    }

    void validateSettings() throws InvalidSettingsException {
        if (this.userId == null || this.userId.isEmpty()) {
            throw new InvalidSettingsException("Value for “User Id” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    String userId() {
        return userId;
    }

    void userId(String value) {
        this.userId = value;
    }
    
    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = this.resultFormat();

        // Returns the first mapper whose identifier equals the stored format; if none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays
                .stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
