/*
 * Holds the node's three settings, playlist Id, JSON body and result format, and persists them
 * under fixed keys. The body defaults to the bundled body_example.json resource and is checked
 * against body_schema.json during validation. The result format stores a mapper identifier that
 * getResponseMapper resolves to one of MAPPERS. The dialog and the model each keep their own
 * instance.
 */
package com.bratavan.nodes.spotify.v1.operation.removetracksplaylist;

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

/**
 * Class that implements the NodeSettings of the "RemoveTracksPlaylist"
 * operation node of the "Spotify" Web API REST service.
 *
 */
class RemoveTracksPlaylistNodeSettings {

    private static final String PLAYLIST_ID_KEY = "playlistId";
    /**
     * A null default means a fresh node fails validation until an Id is entered.
     */
    private static final String PLAYLIST_ID_DEFAULT_VALUE = null;
    private String playlistId = PLAYLIST_ID_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    private static final String BODY_DEFAULT_VALUE = Utils.readToString(
            "body_example.json", RemoveTracksPlaylistNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * The first mapper uses a Jolt shift to copy the response's snapshot_id into row 0, column 0.
     * That gives a one-row table with a single Snapshot Id string column. The second is a simple
     * mapper built with the body included.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"snapshot_id\":\"rows[0][0]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Snapshot Id", StringCell.StringCellFactory.TYPE)
                            .createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * New instances default to the first mapper, the Snapshot Id table.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    RemoveTracksPlaylistNodeSettings() {
    }

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(PLAYLIST_ID_KEY, playlistId);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key falls back to a default when absent. A missing result format becomes raw_response,
     * which getResponseMapper must then find among MAPPERS.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        playlistId = settings.getString(PLAYLIST_ID_KEY, PLAYLIST_ID_DEFAULT_VALUE);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in field order and stop at the first failure, so an empty body is reported before
     * the schema is tested.
     */
    void validateSettings() throws InvalidSettingsException {
        if (playlistId == null || playlistId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Playlist Id” is required.");
        }

        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE,
                RemoveTracksPlaylistNodeSettings.class)) {
            throw new InvalidSettingsException(
                    "“Body” does not conform to the JSON schema.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String playlistId() {
        return playlistId;
    }

    void playlistId(String value) {
        playlistId = value;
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
     * Searches MAPPERS in order by identifier; orElseThrow raises NoSuchElementException when none
     * matches.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
