/*
 * Holds the user-modification node's three string settings (user id, JSON body and result format)
 * and moves them to and from KNIME NodeSettings under fixed keys. Dialog and model each keep their
 * own instance: they fill it through the setters or loadSettingsFrom, call validateSettings, then
 * save or read it. getResponseMapper turns the stored result-format identifier back into one of
 * the MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.modifyuser;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ModifyUserNodeSettings {
    
    // User Id parameter
    
    private static final String USER_ID_KEY = "userId";
    /**
     * No default id, so a fresh node fails validation until a user id is entered.
     */
    private static final String USER_ID_DEFAULT_VALUE = null;
    private String userId = USER_ID_DEFAULT_VALUE;
    
    
    
    // Body
    
    private static final String BODY_KEY = "body";
    /**
     * Read once when the class loads, from a resource beside this class, giving a new node an
     * example body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", ModifyUserNodeSettings.class);
    /**
     * Schema resource that validateSettings checks the body against.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    
    
    
    // Result Format
    
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder().withBody().build()
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is taken from MAPPERS itself, so getResponseMapper finds it, returning
     * MAPPERS[0].
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    
    
    void saveSettingsTo(final NodeSettingsWO settings) {
        
        settings.addString(USER_ID_KEY, userId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }
    
    
    
    void loadSettingsFrom(final NodeSettingsRO settings) {
        
        // Each getString falls back to its given default only when the key is absent from the
        // stored settings.
        userId = settings.getString(USER_ID_KEY, USER_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }
    
    
    
    /**
     * Checks run in order and stop at the first failure: empty id, empty body, body not matching
     * the schema, then empty result format. An empty body is reported as missing before any schema
     * check.
     */
    void validateSettings() throws InvalidSettingsException {
        
        if (userId == null || userId.isEmpty()) {
            throw new InvalidSettingsException("Value for “User Id” is required.");
        }
        
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    
    
    String userId() {
        return userId;
    }
    
    void userId(String value) {
        userId = value;
    }
    
    String body() {
        return body;
    }
    
    void body(String value) {
        body = value;
    }
    
    String resultFormat() {
        return resultFormat;
    }
    
    void resultFormat(String value) {
        resultFormat = value;
    }
    
    
    
    /**
     * Linear search over MAPPERS by identifier. With resultFormat equal to MAPPERS[0].identifier()
     * it returns MAPPERS[0]; with no match, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        
        final String resultFormat = resultFormat();
        
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
