/*
 * Holds the node's four settings and writes and reads them under fixed keys. The dialog and the
 * model each hold a separate instance. Defaults are null playlist id and ids, ids disabled, and
 * the first mapper's identifier as result format. validateSettings requires a playlist id and a
 * result format. getResponseMapper resolves the stored identifier against MAPPERS.
 */
package com.bratavan.nodes.spotify.v1.operation.checkifuserfollowsplaylist;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CheckIfUserFollowsPlaylistNodeSettings {

    // playlistId
    private static final String PLAYLIST_ID_KEY = "playlistId";
    /**
     * A null default means a fresh node fails validation until the user enters a playlist id.
     */
    private static final String PLAYLIST_ID_DEFAULT_VALUE = null;
    private String playlistId = PLAYLIST_ID_DEFAULT_VALUE;

    // ids
    private static final String IDS_KEY = "ids";
    private static final String IDS_DEFAULT_VALUE = null;
    private String ids = IDS_DEFAULT_VALUE;

    // idsEnabled
    private static final String IDS_ENABLED_KEY = "idsEnabled";
    private boolean idsEnabled = false;

    // result format / mapper
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new SimpleResponseMapper.Builder().withBody().
            build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(PLAYLIST_ID_KEY, playlistId);
        settings.addString(IDS_KEY, ids);
        settings.addBoolean(IDS_ENABLED_KEY, idsEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        playlistId = settings.getString(PLAYLIST_ID_KEY, PLAYLIST_ID_DEFAULT_VALUE);
        ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        idsEnabled = settings.getBoolean(IDS_ENABLED_KEY, false);
        // A missing result-format key yields the literal identifier "raw_response".
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Ids are not checked here, even when enabled, so an empty ids value passes.
        if (playlistId == null || playlistId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Playlist Id” is required.");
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

    String ids() {
        return ids;
    }

    void ids(String value) {
        ids = value;
    }

    boolean idsEnabled() {
        return idsEnabled;
    }

    void idsEnabled(boolean value) {
        idsEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Linear search by identifier; orElseThrow throws NoSuchElementException when no mapper's
        // identifier equals the stored one.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
