/*
 * Holds the delete node's two settings, the law-book id and the result-format identifier, and maps
 * them to and from KNIME settings; getResponseMapper turns the stored identifier back into one of
 * the MAPPERS.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbooksdelete;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the "Delete Law Books" node.
 *
 */
class LawBooksDeleteNodeSettings {

    // begin delete parameters

    private static final String ID_KEY = "id";
    /*package*/ static final Integer ID_DEFAULT_VALUE = 0;
    /*package*/ static final Integer ID_MINIMUM_VALUE = null;
    /*package*/ static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;

    // end delete parameters

    /*package*/ static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is the identifier of the single entry in MAPPERS.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys fall back to defaults: the id to 0 and the result format to the literal
     * "raw_response".
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; any int id passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int id() {
        return id;
    }

    void id(int value) {
        this.id = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored format; if there is none,
     * including when the format is null, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
