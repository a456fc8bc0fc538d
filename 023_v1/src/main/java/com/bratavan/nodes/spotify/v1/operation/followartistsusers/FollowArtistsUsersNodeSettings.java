/*
 * Holds the node's four options (type, ids, JSON body and result format) with their storage keys
 * and default values. The dialog and the model each keep their own instance and move values
 * through saveSettingsTo and loadSettingsFrom. validateSettings enforces the required fields and
 * checks the body against a JSON schema resource. getResponseMapper turns the stored result format
 * identifier back into one of the MAPPERS.
 */
package com.bratavan.nodes.spotify.v1.operation.followartistsusers;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * <code>NodeSettings</code> for the "Spotify Follow Artists/Users" Node.
 * 
 */
class FollowArtistsUsersNodeSettings {

    /**
     * These are the choices shown in the dialog's combo; the first one is the default.
     */
    static final String[] TYPE_VALUES = new String[] { "artist", "user" };
	private static final String TYPE_KEY = "type";
    private static final String TYPE_DEFAULT_VALUE = TYPE_VALUES[0];
	private String type = TYPE_DEFAULT_VALUE;
	private static final String IDS_KEY = "ids";
    /**
     * With a null default, a new node fails validation until the user enters ids.
     */
    private static final String IDS_DEFAULT_VALUE = null;
	private String ids = IDS_DEFAULT_VALUE;
	private static final String BODY_KEY = "body";
    /**
     * The default body is read once, when the class loads, from a resource next to this class.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", FollowArtistsUsersNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;
	
    /**
     * Only one mapper is defined, so its identifier is both the default and the only value
     * getResponseMapper can resolve.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder()
                    .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    /**
     * All four values are written under their keys, including a null ids as it is.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(TYPE_KEY, type);
        settings.addString(IDS_KEY, ids);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * A missing key falls back to its default; for the result format the fallback is the literal
     * identifier "raw_response".
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        type = settings.getString(TYPE_KEY, TYPE_DEFAULT_VALUE);
        ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in order and stop at the first failure, so the message names the earliest
     * missing field. An empty string counts as missing, and the schema is checked only once the
     * body is non-empty.
     */
    void validateSettings() throws InvalidSettingsException {
    	if (type == null || type.isEmpty()) {
    		throw new InvalidSettingsException("Value for \u201cType\u201d is required.");
    	}
    	if (ids == null || ids.isEmpty()) {
    		throw new InvalidSettingsException("Value for \u201cIds\u201d is required.");
    	}
    	if (body == null || body.isEmpty()) {
    		throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
    	}
    	if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) { 
    		throw new InvalidSettingsException("\u201cBody\u201d does not conform to the JSON schema."); 
    	} 
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

	String type() {
		return type;
	}
	
	void type(String type) {
		this.type = type;
	}
	String ids() {
		return ids;
	}
	
	void ids(String ids) {
		this.ids = ids;
	}
	String body() {
		return body;
	}
	void body(String body) {
		this.body = body;
	}
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * The search is linear over MAPPERS by identifier; orElseThrow throws NoSuchElementException
     * when no mapper matches.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return  Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
