/*
 * Holds the node's two string settings, id and result format, and reads and writes them under the
 * keys "id" and "resultFormat". MAPPERS lists the available response mappers. The format is stored
 * as a mapper identifier and turned back into a mapper by getResponseMapper. The dialog and the
 * model each keep their own instance.
 */
package com.bratavan.nodes.brevo.v3.operation.getpaymentrequest;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetPaymentRequestNodeSettings {

    //
    // ID PROPERTY
    //

    private static final String ID_KEY = "id";
    /**
     * The default is null, so a new instance fails validateSettings until an id is set.
     */
    private static final String ID_DEFAULT_VALUE = null;
    private String id = ID_DEFAULT_VALUE;

    //
    // RESULT FORMAT PROPERTY
    //

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().withBody().build()
    }; 
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier of the first and only mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    //
    // METHODS
    //

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
        }

    void loadSettingsFrom(final NodeSettingsRO settings) {
            id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
            // A missing format key falls back to the literal "raw_response", not to
            // RESULT_FORMAT_DEFAULT_VALUE.
            resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
        }

    void validateSettings() throws InvalidSettingsException {
        // Null and empty values are both rejected, but a blank such as " " passes.
        if ((id == null) || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }

        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    //
    // GETTER / SETTER
    //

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
        final var resultFormat = resultFormat();
        // Scans MAPPERS for a matching identifier and returns the first match; if none matches,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
