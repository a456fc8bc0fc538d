/*
 * Holds the result format setting for the account node and resolves it to one of the available
 * response mappers. The setting is stored under a single key as the identifier of a mapper in
 * MAPPERS, and getResponseMapper looks that identifier up again when configure or execute needs
 * the mapper.
 */
package com.bratavan.nodes.brevo.v3.operation.getaccount;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetAccountNodeSettings {

    /**
     * Only one mapper is offered, and it maps the response body.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new SimpleResponseMapper.Builder()
                                                                     .withBody()
                                                                     .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * A fresh settings object starts with the identifier of the first and only mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // When the key is absent, the literal fallback is used. getResponseMapper then finds a
        // mapper only if one has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // This checks presence only; whether the value matches a mapper is found out in
        // getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * A linear search over MAPPERS by identifier. orElseThrow throws NoSuchElementException when
     * no mapper's identifier equals the stored value.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(GetAccountNodeSettings.MAPPERS)
                   .filter(m -> m.identifier().equals(resultFormat()))
                   .findFirst()
                   .orElseThrow();
    }
}
