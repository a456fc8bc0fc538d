/*
 * Holds the node's settings as plain fields, each with its own key and default, and moves them to
 * and from KNIME settings objects. The dialog and the model each own an instance and save and load
 * through the same keys. validateSettings is the shared check, run by the dialog before saving and
 * by configure. MAPPERS lists the response mappers on offer, and the stored result format
 * identifier picks one of them through getResponseMapper.
 */
package com.bratavan.nodes.spotify.v1.operation.addtrackstoplaylist;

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

class AddTracksToPlaylistNodeSettings {
    private static final String PLAYLIST_ID_KEY = "playlistId";
    private static final String PLAYLIST_ID_DEFAULT_VALUE = null;
    private String playlistId = PLAYLIST_ID_DEFAULT_VALUE;
    private static final String POSITION_KEY = "position";
    /**
     * Both position limits are null, which leaves the dialog spinner unbounded. The default of 0
     * is unboxed into the int field below.
     */
    static final Integer POSITION_DEFAULT_VALUE = 0;
    static final Integer POSITION_MINIMUM_VALUE = null;
    static final Integer POSITION_MAXIMUM_VALUE = null;
    private int position = POSITION_DEFAULT_VALUE;
    private static final String POSITION_ENABLED_KEY = "positionEnabled";
    private boolean positionEnabled = false;
    private static final String URIS_KEY = "uris";
    private static final String URIS_DEFAULT_VALUE = null;
    private String uris = URIS_DEFAULT_VALUE;
    private static final String URIS_ENABLED_KEY = "urisEnabled";
    private boolean urisEnabled = false;
    private static final String BODY_KEY = "body";
    /**
     * The default body is read from the body_example.json resource next to this class when the
     * class loads. body_schema.json is the schema that validateSettings checks the body against.
     */
    private static final String BODY_DEFAULT_VALUE =
        Utils.readToString("body_example.json", AddTracksToPlaylistNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;
    /**
     * The first mapper uses a Jolt shift that copies the response's snapshot_id field into row 0,
     * column 0, giving a one-row table with a Snapshot Id string column. The second is a
     * SimpleResponseMapper built with the body included. The first entry is the default result
     * format, and the array order is the order shown in the dialog list.
     */
    static final ResponseMapper[] MAPPERS =
        {new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"snapshot_id\":\"rows[0][0]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Snapshot Id", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder().withBody().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(PLAYLIST_ID_KEY, playlistId);
        settings.addInt(POSITION_KEY, position);
        settings.addBoolean(POSITION_ENABLED_KEY, positionEnabled);
        settings.addString(URIS_KEY, uris);
        settings.addBoolean(URIS_ENABLED_KEY, urisEnabled);
        settings.addString(BODY_KEY, body);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each missing key falls back to the default above, except result format, which falls back to
     * a fixed identifier string.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        playlistId = settings.getString(PLAYLIST_ID_KEY, PLAYLIST_ID_DEFAULT_VALUE);
        position = settings.getInt(POSITION_KEY, POSITION_DEFAULT_VALUE);
        positionEnabled = settings.getBoolean(POSITION_ENABLED_KEY, false);
        uris = settings.getString(URIS_KEY, URIS_DEFAULT_VALUE);
        urisEnabled = settings.getBoolean(URIS_ENABLED_KEY, false);
        body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in this order and stop at the first failure: playlist id present, body present,
     * body valid against the schema, result format present. Position and uris are not checked.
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

    void playlistId(final String value) {
        playlistId = value;
    }

    int position() {
        return position;
    }

    void position(final int value) {
        position = value;
    }

    boolean positionEnabled() {
        return positionEnabled;
    }

    void positionEnabled(final boolean value) {
        positionEnabled = value;
    }

    String uris() {
        return uris;
    }

    void uris(final String value) {
        uris = value;
    }

    boolean urisEnabled() {
        return urisEnabled;
    }

    void urisEnabled(final boolean value) {
        urisEnabled = value;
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
     * Returns the first mapper whose identifier equals the stored result format. If none matches,
     * orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
