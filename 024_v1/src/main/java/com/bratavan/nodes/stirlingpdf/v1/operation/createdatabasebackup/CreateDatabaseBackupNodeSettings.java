/*
 * Keeps the one setting of the database-backup node, the result format. It saves and loads that
 * value under a single key and resolves it to a response mapper by identifier.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.createdatabasebackup;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateDatabaseBackupNodeSettings {

    /**
     * The only mapper, which returns the response body; its identifier is the default format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
        new SimpleResponseMapper.Builder() //
                .withBody() //
                .build() //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing key falls back to raw_response, not to the mapper default, and
        // getResponseMapper then needs a mapper with that identifier.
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

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final var format = resultFormat();
        // orElseThrow throws NoSuchElementException when no mapper identifier equals the format.
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(format)) //
                .findFirst().orElseThrow();
    }

}
