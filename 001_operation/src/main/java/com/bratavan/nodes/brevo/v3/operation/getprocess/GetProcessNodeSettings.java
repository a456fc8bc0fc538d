/*
 * Holds the node's two settings, an int process id and a result-format identifier, along with
 * their keys, defaults and the fixed list of response mappers. The dialog and the model each own
 * an instance and exchange values only by saving to and loading from KNIME settings.
 * getResponseMapper resolves the stored identifier back to a mapper object.
 */
package com.bratavan.nodes.brevo.v3.operation.getprocess;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/** The node settings for the “Get process” node. */
class GetProcessNodeSettings {

    // List of all settings keys, defaults, and constraints.

    private static final String PROCESS_ID_KEY = "processId";
    static final Integer PROCESS_ID_DEFAULT_VALUE = 0;
    /**
     * A null minimum and maximum leave the dialog's spinner unbounded.
     */
    static final Integer PROCESS_ID_MINIMUM_VALUE = null;
    static final Integer PROCESS_ID_MAXIMUM_VALUE = null;

    /**
     * The array holds exactly one mapper, which maps the response body. It is shared by the
     * dialog's combo box and getResponseMapper.
     */
    static final ResponseMapper[] MAPPERS = {//
            new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default result format is the identifier of the first, and only, mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    // Current setting values of the node.

    private int processId = PROCESS_ID_DEFAULT_VALUE;

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(PROCESS_ID_KEY, processId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // If the key is missing, processId falls back to 0.
        processId = settings.getInt(PROCESS_ID_KEY, PROCESS_ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked. Any int is accepted as a process id.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // Getters and setters for the node dialog.

    int processId() {
        return processId;
    }

    void processId(final int value) {
        processId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        var rf = resultFormat();
        // This does a linear search for the first mapper whose identifier equals the stored
        // string. orElseThrow raises NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(rf)).findFirst().orElseThrow();
    }
}
