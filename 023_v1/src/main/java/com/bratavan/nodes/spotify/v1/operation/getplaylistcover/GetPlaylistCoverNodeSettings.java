/*
 * Holds the node's two settings, the playlist id and a result-format identifier, and reads and
 * writes them under fixed keys. Validation requires both to be non-empty. getResponseMapper
 * resolves the identifier against MAPPERS, the same array the dialog shows. The model and the
 * dialog each keep their own instance.
 */
package com.bratavan.nodes.spotify.v1.operation.getplaylistcover;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Holds the settings for the "GetPlaylistCover" node.
 * Get the cover image associated with a playlist.
 *
 */
class GetPlaylistCoverNodeSettings {

    private static final String PLAYLIST_ID_KEY = "playlistId";
    /**
     * A null default means a freshly created node fails validateSettings until an id is entered.
     */
    private static final String PLAYLIST_ID_DEFAULT_VALUE = null;
    private String playlistId = PLAYLIST_ID_DEFAULT_VALUE;

    /**
     * The first mapper uses a Jolt shift to turn each array element into a row, placing url,
     * height and width in positions 0, 1 and 2. These positions match the three body columns added
     * in that order. The second mapper returns the body as is.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder() //
                    .useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"*\":{\"url\":\"rows[#2][0]\",\"height\":\"rows[#2][1]\",\"width\":\"rows[#2][2]\"}}}]") //
                    .addBodyColumn(new DataColumnSpecCreator("Url", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Height", LongCell.LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Width", LongCell.LongCellFactory.TYPE).createSpec()) //
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build(), //
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The first mapper's identifier is the format a new node starts with.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;




    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(PLAYLIST_ID_KEY, playlistId);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }


    void loadSettingsFrom(final NodeSettingsRO settings) {
        playlistId = settings.getString(PLAYLIST_ID_KEY, PLAYLIST_ID_DEFAULT_VALUE);
        // If the key is absent, resultFormat becomes the literal "raw_response"; getResponseMapper
        // then throws unless some mapper has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }


    void validateSettings() throws InvalidSettingsException {
        // An empty string is rejected the same way as null.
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
        this.playlistId = value;
    }


    String resultFormat() {
        return resultFormat;
    }


    void resultFormat(String value) {
        this.resultFormat = value;
    }


    /**
     * Searches MAPPERS in order and returns the first whose identifier equals the stored string.
     * orElseThrow raises NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst().orElseThrow();
    }

}
