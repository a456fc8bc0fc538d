/*
 * Holds the node's three string settings, used by both dialog and model: child identifier, domain
 * name, and a result format identifier that selects one entry of MAPPERS. Values are read and
 * written under fixed keys. validateSettings rejects any null or empty value, and
 * getResponseMapper resolves the stored identifier to its mapper.
 */
package com.bratavan.nodes.brevo.v3.operation.deletechilddomain;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteChildDomainNodeSettings {

    // Input Parameters
    private static final String CHILD_IDENTIFIER_KEY = "childIdentifier";
    /**
     * The null defaults mean a fresh instance fails validation until both values are set.
     */
    private static final String CHILD_IDENTIFIER_DEFAULT_VALUE = null;
    private String childIdentifier = CHILD_IDENTIFIER_DEFAULT_VALUE;
    private static final String DOMAIN_NAME_KEY = "domainName";
    private static final String DOMAIN_NAME_DEFAULT_VALUE = null;
    private String domainName = DOMAIN_NAME_DEFAULT_VALUE;

    // Output Parameters
    static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {

        // Input Parameters
        settings.addString(CHILD_IDENTIFIER_KEY, childIdentifier);
        settings.addString(DOMAIN_NAME_KEY, domainName);

        // Output Parameters
        settings.addString(RESULT_FORMAT_KEY, resultFormat);

    }

    /**
     * Missing keys fall back to null for the identifier and the domain name, and to the literal
     * raw_response for the result format.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {

        // Input Parameters
        childIdentifier = settings.getString(CHILD_IDENTIFIER_KEY, CHILD_IDENTIFIER_DEFAULT_VALUE);
        domainName = settings.getString(DOMAIN_NAME_KEY, DOMAIN_NAME_DEFAULT_VALUE);

        // Output Parameters
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");

    }

    void validateSettings() throws InvalidSettingsException {

        // The checks run in field order, so when both path values are empty only the Child
        // Identifier message is reported.
        if (childIdentifier == null || childIdentifier.isEmpty()) {
            throw new InvalidSettingsException("Value for “Child Identifier” is required.");
        }
        if (domainName == null || domainName.isEmpty()) {
            throw new InvalidSettingsException("Value for “Domain Name” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    // Input Parameters

    String childIdentifier() {
        return childIdentifier;
    }

    void childIdentifier(final String value) {
        childIdentifier = value;
    }

    String domainName() {
        return domainName;
    }

    void domainName(final String value) {
        domainName = value;
    }

    // Output Parameters

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored format. orElseThrow raises
        // NoSuchElementException when no entry matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
