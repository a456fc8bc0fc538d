/*
 * Holds the two node options, the child identifier and the result format identifier. The class
 * persists them under fixed string keys, checks that both are non-empty, and maps the format
 * identifier back to one of the ResponseMapper instances in MAPPERS. The dialog and the model each
 * keep their own instance and exchange values only through KNIME's settings store.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteresellerchild;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the "DeleteResellerChild" Node.
 * Remove children from reseller's account.
 *
 */
class DeleteResellerChildNodeSettings {

    private static final String CHILD_IDENTIFIER_KEY = "childIdentifier";

    /**
     * A fresh node starts with a null identifier, so validateSettings fails until the user enters
     * one.
     */
    private static final String CHILD_IDENTIFIER_DEFAULT_VALUE = null;

    private String childIdentifier = CHILD_IDENTIFIER_DEFAULT_VALUE;


    /**
     * Order matters: the dialog lists the mappers in this order, and the first one supplies the
     * default result format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            // add new mappers (result formats) here
            new SimpleResponseMapper.Builder().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addString(CHILD_IDENTIFIER_KEY, childIdentifier);


        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        childIdentifier = settings.getString(CHILD_IDENTIFIER_KEY, CHILD_IDENTIFIER_DEFAULT_VALUE);


        // When the key is absent, the format falls back to "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

        // Both null and the empty string are rejected. A whitespace-only identifier passes,
        // because only isEmpty is checked.
        if (childIdentifier == null || childIdentifier.isEmpty()) {
            throw new InvalidSettingsException("Value for “Child Identifier” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String childIdentifier() {
        return childIdentifier;
    }

    void childIdentifier(String childIdentifier) {
        this.childIdentifier = childIdentifier;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * This is a linear search by identifier, and the first match wins. orElseThrow throws
     * NoSuchElementException when no mapper has the stored identifier.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }    
}
