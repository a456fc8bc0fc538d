/*
 * Holds the node's id and result format as strings and reads and writes them under fixed keys. It
 * checks that both are non-empty and resolves the format to one of the response mappers in MAPPERS
 * by identifier.
 */
package com.bratavan.nodes.brevo.v3.operation.getcategoryinfo;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings model for the node.
 */
class GetCategoryInfoNodeSettings {

    private static final String ID_KEY = "id";

    private final static String ID_DEFAULT_VALUE = null;

    private String id = ID_DEFAULT_VALUE;

    /**
     * The single available mapper, built to keep the response body. Its identifier is the default
     * format and the only value getResponseMapper can resolve.
     */
    static final ResponseMapper[] MAPPERS = { //
               new SimpleResponseMapper.Builder() //
                .withBody() //
                .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        // Missing keys fall back to null for the id and to raw_response for the format.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Null and empty strings are both rejected, so an unset id stops both configure and the
        // dialog's save.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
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
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored format; if none matches,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(GetCategoryInfoNodeSettings.MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
