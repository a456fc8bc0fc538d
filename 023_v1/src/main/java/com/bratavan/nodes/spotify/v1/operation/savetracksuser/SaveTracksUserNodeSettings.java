/*
 * Holds the node's three string settings (ids, JSON body and result-format identifier), each with
 * a storage key and a default. It writes them to and reads them from the framework settings
 * objects. On load, a missing key falls back to a default rather than failing. validateSettings
 * enforces that every value is present and that the body matches a bundled JSON schema.
 * getResponseMapper resolves the stored identifier to one of MAPPERS.
 */
package com.bratavan.nodes.spotify.v1.operation.savetracksuser;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Handle (load/save) settings of the node. This class is used by both the 
 * {@link SaveTracksUserNodeModel} and the {@link SaveTracksUserNodeDialog}.
 * 
 * <p>Node settings (values that the user can set) are managed here.</p>
 */
class SaveTracksUserNodeSettings {

    //
    // Ids
    //
    private static final String IDS_KEY = "ids";
    /**
     * A null default makes ids effectively required: validation fails until the user enters a
     * value.
     */
    private static final String IDS_DEFAULT_VALUE = null;
    private String ids = SaveTracksUserNodeSettings.IDS_DEFAULT_VALUE;

    //
    // Body
    //
    private static final String BODY_KEY = "body";
    /**
     * Read once, at class initialisation, from a resource next to this class; every new node
     * starts with this example body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", SaveTracksUserNodeSettings.class);
    /**
     * A resource name resolved relative to this class when validateSettings checks the body.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = SaveTracksUserNodeSettings.BODY_DEFAULT_VALUE;

    //
    // Result Format
    //
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * This is the identifier of the first entry, and MAPPERS has exactly one entry, so a new node
     * uses that mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = SaveTracksUserNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;
    

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(SaveTracksUserNodeSettings.IDS_KEY, this.ids);
        settings.addString(SaveTracksUserNodeSettings.BODY_KEY, this.body);
        settings.addString(SaveTracksUserNodeSettings.RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // getString with a default returns the default when the key is absent, so settings saved
        // without a key still load.
        this.ids = settings.getString(SaveTracksUserNodeSettings.IDS_KEY, SaveTracksUserNodeSettings.IDS_DEFAULT_VALUE);
        this.body = settings.getString(SaveTracksUserNodeSettings.BODY_KEY, SaveTracksUserNodeSettings.BODY_DEFAULT_VALUE);
        this.resultFormat = settings.getString(SaveTracksUserNodeSettings.RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

        // The checks run in order and the first failure wins; for example, empty ids with an empty
        // body reports only the ids.
        if (this.ids == null || this.ids.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cIds\u201d is required."); 
        }

        if (this.body == null || this.body.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cBody\u201d is required."); 
        }
        // The schema check runs only after the emptiness check, so the validator never receives a
        // null or empty body.
        if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("\u201cBody\u201d does not conform to the JSON schema.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }
    
    String ids() {
        return this.ids;
    }

    void ids(String ids) {
        this.ids = ids;
    }

    String body() {
        return this.body;
    }

    void body(String body) {
        this.body = body;
    }    
    
    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }
    
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Linear search by identifier equality that returns the first match. orElseThrow raises
        // NoSuchElementException when no mapper carries the stored identifier.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }   
}
