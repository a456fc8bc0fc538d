/*
 * Holds the node's two parameters: the email and a result-format identifier. They are persisted
 * under the keys "email" and "resultFormat". The dialog and the model each hold their own instance
 * and exchange values through NodeSettings. getResponseMapper turns the stored identifier back
 * into a MAPPERS entry.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesmtpblockedcontactsemail;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteSmtpBlockedContactsEmailNodeSettings {


	private static final String EMAIL_KEY = "email";
    /**
     * A null default means a fresh node fails validateSettings until an email is entered.
     */
    private static final String EMAIL_DEFAULT_VALUE = null;

        private String email = EMAIL_DEFAULT_VALUE;
            
            
            
            
            
    /**
     * Only one mapper exists, so the default result format is its identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

        new SimpleResponseMapper.Builder().build(),
    };

private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();    

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    void saveSettingsTo(NodeSettingsWO settings) {
        
        settings.addString(EMAIL_KEY, email);
        
        
        
        
        
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
        
        
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        
        // If the key is absent, email falls back to the null default.
        email = settings.getString(EMAIL_KEY, EMAIL_DEFAULT_VALUE);
        
        
        
        
        
        // If the key is absent, the fallback is the literal "raw_response", not
        // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper succeeds only if it equals a MAPPERS
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
        
        
    }

    void validateSettings() throws InvalidSettingsException {
        // An empty string is rejected the same way as null.
        if (email == null || email.isEmpty()) throw new InvalidSettingsException("Value for “Email” is required.");
        
        
        
        
        
        if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
        
    }
    
    String email() {
    	return email;
    }
    
    void email(String value) {
    	email = value;
    }
    

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }
    
    /**
     * Searches MAPPERS linearly and returns the first entry whose identifier equals the stored
     * value; orElseThrow throws NoSuchElementException if none matches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
