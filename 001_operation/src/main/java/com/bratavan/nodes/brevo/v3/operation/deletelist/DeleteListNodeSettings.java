/*
 * Holds the node's two settings, the list id and the result-format identifier, and saves or loads
 * them under fixed keys in a KNIME settings store. The result format is kept as a string and
 * resolved back to one of the MAPPERS entries on demand.
 */
package com.bratavan.nodes.brevo.v3.operation.deletelist;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for "DeleteList" node of Brevo.
 */
class DeleteListNodeSettings {

    private static final String LIST_ID_KEY = "listId";

    static final Integer LIST_ID_DEFAULT_VALUE = 0;

    /**
     * The dialog passes these null bounds to SpinnerNumberModel, where null means no limit.
     */
    static final Integer LIST_ID_MINIMUM_VALUE = null;

    static final Integer LIST_ID_MAXIMUM_VALUE = null;

    private int listId = LIST_ID_DEFAULT_VALUE;

    /**
     * Only one mapper is defined, so the dialog offers a single result format, and its identifier
     * is the default.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(LIST_ID_KEY, listId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys fall back to defaults instead of throwing, so an empty store still loads.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        listId = settings.getInt(LIST_ID_KEY, LIST_ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; it must be non-null and non-empty.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    int listId() {
        return listId;
    }

    void listId(final int value) {
        this.listId = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored string; orElseThrow raises
     * NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
