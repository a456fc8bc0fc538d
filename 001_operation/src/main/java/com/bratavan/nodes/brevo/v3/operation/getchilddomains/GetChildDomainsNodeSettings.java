/*
 * Holds the child identifier and result format chosen in the dialog and persists them under fixed
 * keys. The dialog writes values through the setters and then validates; the model loads them and
 * resolves the format identifier to one of the MAPPERS. Only the single body mapper is offered.
 */
package com.bratavan.nodes.brevo.v3.operation.getchilddomains;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetChildDomainsNodeSettings {

    // Child Identifier

    private static final String CHILD_IDENTIFIER_KEY = "childIdentifier";

    /**
     * A null default makes validateSettings fail until an identifier is entered.
     */
    private static final String CHILD_IDENTIFIER_DEFAULT_VALUE = null;

    private String childIdentifier = CHILD_IDENTIFIER_DEFAULT_VALUE;


    // Response

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The default format is the identifier of the first and only mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(CHILD_IDENTIFIER_KEY, this.childIdentifier);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.childIdentifier = settings
                .getString(CHILD_IDENTIFIER_KEY, CHILD_IDENTIFIER_DEFAULT_VALUE);
        // When the key is absent, the format becomes the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper then needs a mapper with that
        // identifier.
        this.resultFormat = settings
                .getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
    	// Both null and empty strings count as missing; whitespace-only values pass.
    	if (this.childIdentifier == null || this.childIdentifier.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Child Identifier” is required.");
    	}
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
    }

    String childIdentifier() {
        return this.childIdentifier;
    }

    void childIdentifier(final String value) {
        this.childIdentifier = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Searches MAPPERS in order and returns the first identifier match; orElseThrow throws
        // NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
