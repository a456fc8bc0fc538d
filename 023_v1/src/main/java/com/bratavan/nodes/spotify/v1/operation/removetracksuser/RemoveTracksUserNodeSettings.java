/*
 * Holds the node's three string settings (ids, JSON body and result-format identifier) and stores
 * them under fixed keys in KNIME settings. The default body is read from a bundled resource file.
 * validateSettings checks that each value is present and that the body conforms to a bundled JSON
 * schema. getResponseMapper resolves the stored identifier to one of the entries in the mapper
 * array.
 */
package com.bratavan.nodes.spotify.v1.operation.removetracksuser;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RemoveTracksUserNodeSettings {
    
    private static final String IDS_KEY = "ids";
    private static final String IDS_DEFAULT_VALUE = null;
    private String ids = IDS_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    /**
     * Read once when the class loads, so every new instance starts with the same example body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", RemoveTracksUserNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    private String body = BODY_DEFAULT_VALUE;

    /**
     * The array has one entry; index 0 is the default, and the dialog shows the entries in this
     * order.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    		new SimpleResponseMapper.Builder().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(IDS_KEY, ids);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE); 
        // When the key is absent the fallback is this literal identifier rather than the default
        // constant, and getResponseMapper must still find it among the mappers.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
    	// The checks run in order and only the first failure is reported; the schema check runs
    	// only after the body is known to be non-empty.
    	if (ids == null || ids.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Ids” is required.");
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
    
    String ids() {
        return ids;
    }

    void ids(final String ids) {
        this.ids = ids;
    }

    String body() {
        return body;
    }

    void body(final String body) {
        this.body = body;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    ResponseMapper getResponseMapper() {
    	String resultFormat = resultFormat();
    	// Returns the first mapper whose identifier equals the stored value, or throws
    	// NoSuchElementException when none matches.
    	return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
