/*
 * Holds this node's five settings with their storage keys, defaults, persistence and validation,
 * along with the available response mappers. The dialog and the model each own an instance and
 * read and write the same keys. The default body is read once from a bundled resource when the
 * class loads. The result format is stored as a mapper identifier, and getResponseMapper resolves
 * it back to a mapper instance.
 */
package com.bratavan.nodes.spotify.v1.operation.reorderorreplaceplayliststracks;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;
import com.bratavan.nodes.spotify.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ReorderOrReplacePlaylistsTracksNodeSettings {

    private static final String PLAYLIST_ID_KEY = "playlistId";
    /**
     * A null default makes a freshly created node fail validation until an id is entered.
     */
    private static final String PLAYLIST_ID_DEFAULT_VALUE = null;
    private String playlistId = PLAYLIST_ID_DEFAULT_VALUE;

    private static final String URIS_KEY = "uris";
    private static final String URIS_DEFAULT_VALUE = null;
    private String uris = URIS_DEFAULT_VALUE;

    private static final String URIS_ENABLED_KEY = "urisEnabled";
    /**
     * Off by default, so no uris query parameter is sent unless it is ticked.
     */
    private boolean urisEnabled = false;

    private static final String BODY_KEY = "body";
    /**
     * Loaded once from a resource beside this class, and used both as the initial value and when
     * the key is missing.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            ReorderOrReplacePlaylistsTracksNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Order matters: the first entry is the default format and appears first in the dialog's
     * combo. Its Jolt shift moves the response's snapshot_id to row 0, column 0, which the single
     * declared column names "Snapshot Id". For example, {"snapshot_id":"abc"} becomes one row
     * holding "abc".
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"snapshot_id\":\"rows[0][0]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Snapshot Id", StringCell.StringCellFactory.TYPE).createSpec())
                .build(),
        new SimpleResponseMapper.Builder()
                .withBody()
                .build(),
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(PLAYLIST_ID_KEY, playlistId);
        settings.addString(URIS_KEY, uris);
        settings.addBoolean(URIS_ENABLED_KEY, urisEnabled);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        playlistId = settings.getString(PLAYLIST_ID_KEY, PLAYLIST_ID_DEFAULT_VALUE);
        uris = settings.getString(URIS_KEY, URIS_DEFAULT_VALUE);
        urisEnabled = settings.getBoolean(URIS_ENABLED_KEY, false);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // A missing key falls back to "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
        // getResponseMapper resolves that value only if some mapper reports it as its identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * The checks run in order, and the first failure is thrown: id present, body present, body
     * matches body_schema.json, result format present. The uris value is not checked, even when
     * enabled.
     */
    void validateSettings() throws InvalidSettingsException {
        if (playlistId == null || playlistId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Playlist Id” is required.");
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

    String playlistId() {
        return playlistId;
    }

    void playlistId(String value) {
        this.playlistId = value;
    }

    String uris() {
        return uris;
    }

    void uris(String value) {
        this.uris = value;
    }

    boolean urisEnabled() {
        return urisEnabled;
    }

    void urisEnabled(boolean value) {
        this.urisEnabled = value;
    }

    String body() {
        return body;
    }

    void body(String value) {
        this.body = value;
    }

    String resultFormat() { return resultFormat; }

    void resultFormat(String value) { this.resultFormat = value; }

    /**
     * Searches MAPPERS by identifier and returns the shared instance. orElseThrow with no
     * arguments throws NoSuchElementException when nothing matches.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
