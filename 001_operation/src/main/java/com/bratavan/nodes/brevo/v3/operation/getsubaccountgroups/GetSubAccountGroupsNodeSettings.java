/*
 * Stores one setting, the result format, as a response mapper's identifier, and resolves it back
 * to the mapper object. The only mapper on offer passes the response body through, and its
 * identifier is the default. Saving and loading write and read that one string under the
 * resultFormat key.
 */
package com.bratavan.nodes.brevo.v3.operation.getsubaccountgroups;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetSubAccountGroupsNodeSettings {

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // If the key is absent, "raw_response" is used instead of the field's default value.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Picks the first mapper whose identifier equals the stored format; when none matches,
        // orElseThrow throws NoSuchElementException, which then fails configure or execute.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
