/*
 * Holds the delete node's two settings, the id and the result-format identifier, and moves them to
 * and from KNIME settings under the keys "id" and "resultFormat". The format identifier selects an
 * entry of MAPPERS, which holds one SimpleResponseMapper whose identifier is the default.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkersdelete;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CaseMarkersDeleteNodeSettings {

    private static final String ID_KEY = "id";
    static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the dialog's spinner without a lower or upper limit.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;
    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Taking the default from the first mapper means the default always names an entry of MAPPERS.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addInt(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        // A missing key yields "raw_response", so getResponseMapper finds a mapper only if one in
        // MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only that a format identifier is set; every int id passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    int id() {
        return id;
    }

    void id(int value) {
        id = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order by identifier; the first match wins, and with no match orElseThrow
     * throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
