/*
 * Keeps the domain-name and result-format settings of the domain node. The dialog and the model
 * each hold their own instance, write and read it under fixed keys, validate it, and resolve the
 * format to one of MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getdomainconfiguration;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

@SuppressWarnings("restriction")
class GetDomainConfigurationNodeSettings {
    
    private static final String DOMAIN_NAME_KEY = "domainName";
    /**
     * With a null default, an unconfigured node fails validation until a name is entered.
     */
    private static final String DOMAIN_NAME_DEFAULT_VALUE = null;
    private String domainName = DOMAIN_NAME_DEFAULT_VALUE;
    
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier of the only entry in MAPPERS.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        
        settings.addString(DOMAIN_NAME_KEY, domainName);
        
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
        
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        
        domainName(settings.getString(DOMAIN_NAME_KEY, DOMAIN_NAME_DEFAULT_VALUE));
        
        // A missing format key falls back to raw_response rather than the field default.
        // getResponseMapper then throws NoSuchElementException if no mapper has that identifier.
        resultFormat(settings.getString(RESULT_FORMAT_KEY, "raw_response"));
        
    }

    void validateSettings() throws InvalidSettingsException {
        
        // Checks run in field order, so when both values are missing only the domain-name message
        // is reported.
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

    void domainName(String value) {
        this.domainName = value;
    }
            
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
