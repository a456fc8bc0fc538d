/*
 * Holds the node's two settings: the product id and the identifier of the ResponseMapper used for
 * the result. Both are moved to and from KNIME NodeSettings under the keys "id" and
 * "resultFormat". The dialog and the model each keep an instance. validateSettings requires both
 * values to be non-empty, and getResponseMapper turns the stored identifier back into one of
 * MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getproductinfo;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the GetProductInfo node: the product id and the result format.
 */
class GetProductInfoNodeSettings {

    private static final String ID_KEY = "id";
    private static final String ID_DEFAULT_VALUE = null;
    private String id = ID_DEFAULT_VALUE;

    /**
     * The only mapper offered. The dialog's combo box lists this array, and the default format is
     * its first identifier.
     */
    static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build()
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        // A missing key leaves id null, which validateSettings rejects.
        this.id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        
        // When the key is absent, the fallback is the literal "raw_response", not
        // RESULT_FORMAT_DEFAULT_VALUE.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String id() {
        return id;
    }

    void id(String value) {
        this.id = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        var resultFormat = this.resultFormat();
        // Returns the first mapper whose identifier equals the stored one. orElseThrow raises
        // NoSuchElementException when none matches, and a null resultFormat matches no mapper.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
