/*
 * Holds the node's two settings: the JSON request body and the identifier of the response mapper.
 * The body defaults to the bundled resource body_example.json, and the result format defaults to
 * the first mapper's identifier. saveSettingsTo and loadSettingsFrom map both fields to fixed
 * keys. getResponseMapper turns the stored identifier back into one of the MAPPERS instances.
 */
package com.bratavan.nodes.brevo.v3.operation.blocknewdomain;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class BlockNewDomainNodeSettings {

    private static final String BODY_KEY = "body";

    /**
     * Read once, when the class is initialised, from a resource resolved relative to this class.
     */
    private static final String BODY_DEFAULT_VALUE = Utils
            .readToString("body_example.json", BlockNewDomainNodeSettings.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * Index 0 supplies the default result format, so its position in this array matters.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder()//
                    .build(),
    };
    
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;    

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing key yields "raw_response" rather than MAPPERS[0]'s identifier;
        // getResponseMapper finds a mapper only if one carries that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Null and empty identifiers are rejected. Any non-empty string passes, even one no mapper
        // has, and that case surfaces only in getResponseMapper.
        if (resultFormat != null && !resultFormat.isEmpty()) {
            // OK
        } else {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String body() {
        return body;
    }

    void body(final String value) {
        body = value;
    }
    
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }
    
    /**
     * Linear search over MAPPERS by identifier, where the first match wins. No match throws
     * NoSuchElementException from orElseThrow.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

}
