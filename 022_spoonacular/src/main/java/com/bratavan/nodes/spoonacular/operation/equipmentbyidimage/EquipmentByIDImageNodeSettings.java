/*
 * Holds the two node settings, the equipment id and the result format identifier, and stores them
 * under fixed keys in KNIME settings. The result format is kept as a string and turned back into a
 * MAPPERS entry on demand.
 */
package com.bratavan.nodes.spoonacular.operation.equipmentbyidimage;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class EquipmentByIDImageNodeSettings {

    // id

    private static final String ID_KEY = "id";
    /**
     * A null default means an unset id is saved and loaded as null.
     */
    private static final String ID_DEFAULT_VALUE = null;

    private String id = ID_DEFAULT_VALUE;

    // resultFormat

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier of the first and only mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys do not throw; the second argument is returned instead.
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; an empty or null id passes.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String id() {
        return id;
    }

    void id(final String value) {
        id = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // A linear search by identifier in which the first match wins; orElseThrow throws
        // NoSuchElementException when nothing matches.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
