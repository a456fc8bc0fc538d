/*
 * Holds the node's three string settings (playlist id, JSON body and result-format identifier)
 * under fixed keys, with defaults for new nodes. Both the dialog and the model use it: it saves to
 * and loads from node settings, checks required values and validates the body against a bundled
 * JSON schema. It also resolves the format identifier to one of the available response mappers.
 */
package com.bratavan.nodes.spotify.v1.operation.changeplaylistdetails;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ChangePlaylistDetailsNodeSettings {

    private static final String PLAYLIST_ID_KEY = "playlistId";
    /**
     * A null default leaves the playlist id unset until the user enters one, so validateSettings
     * fails for a new node.
     */
    private static final String PLAYLIST_ID_DEFAULT_VALUE = null;
    private String playlistId = PLAYLIST_ID_DEFAULT_VALUE;
    private static final String BODY_KEY = "body";
    /**
     * The example body is read once, when the class loads, from a resource next to this class, and
     * is the initial editor content.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            ChangePlaylistDetailsNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    /**
     * Only one mapper is available; the dialog's combo box shows this same array.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(PLAYLIST_ID_KEY, playlistId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        playlistId = settings.getString(PLAYLIST_ID_KEY, PLAYLIST_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // When the key is missing, the format becomes "raw_response" rather than MAPPERS[0]'s
        // identifier. getResponseMapper then finds a mapper only if some identifier in MAPPERS
        // equals that string.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in order and the first failure is reported: id, then body presence, then
     * schema conformance, then result format.
     */
    void validateSettings() throws InvalidSettingsException {
        if (playlistId == null || playlistId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Playlist Id” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // The schema file is looked up relative to this class.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String playlistId() {
        return playlistId;
    }

    void playlistId(final String value) {
        playlistId = value;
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

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Linear search of MAPPERS for the first matching identifier. If none matches, orElseThrow
        // throws NoSuchElementException, so an unknown stored format fails both configure and the
        // dialog load.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
