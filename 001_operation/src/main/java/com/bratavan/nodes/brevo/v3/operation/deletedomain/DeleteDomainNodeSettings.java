/*
 * Holds the two DeleteDomain settings, the domain name and the result format identifier, and
 * saves, loads and validates them under fixed keys. The result format is kept as a string and
 * resolved back to one of the MAPPERS entries by getResponseMapper, which both the dialog and the
 * model call.
 */
package com.bratavan.nodes.brevo.v3.operation.deletedomain;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Class that has methods to save, load and validate the settings for the DeleteDomain node
 */
class DeleteDomainNodeSettings {

    // settings keys
    private static final String DOMAIN_NAME_KEY = "domainName";
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    // defaults
    private static final String DOMAIN_NAME_DEFAULT_VALUE = null;

    // variables
    private String domainName = DOMAIN_NAME_DEFAULT_VALUE;

    // output
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder().build()
    };
    /**
     * The default is the identifier of the single mapper, so a fresh node resolves to MAPPERS[0].
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(DOMAIN_NAME_KEY, domainName);

        // output
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * A missing domain name key loads as null, which validateSettings rejects. A missing result
     * format key loads as "raw_response" rather than the field default.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        domainName = settings.getString(DOMAIN_NAME_KEY, DOMAIN_NAME_DEFAULT_VALUE);

        // output
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Both checks treat null and empty alike. The domain name is checked first, so only its
     * message appears when both values are missing.
     */
    void validateSettings() throws InvalidSettingsException {
        if (domainName == null || domainName.isEmpty()) {
            throw new InvalidSettingsException("Value for “Domain Name” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String domainName() {
        return domainName;
    }

    void domainName(final String value) {
        this.domainName = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored format; when none matches,
     * orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
