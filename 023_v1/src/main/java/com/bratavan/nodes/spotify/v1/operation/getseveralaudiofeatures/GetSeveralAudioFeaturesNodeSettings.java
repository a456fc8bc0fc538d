/*
 * Holds the node's two options, the ids text and the result format identifier, and defines the
 * mappers that can turn a response into a table. The dialog and the model each keep their own
 * instance and exchange values only through NodeSettings, under the keys "ids" and "resultFormat".
 * The result format is stored as a mapper identifier and resolved to one of MAPPERS when
 * getResponseMapper is called.
 */
package com.bratavan.nodes.spotify.v1.operation.getseveralaudiofeatures;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetSeveralAudioFeaturesNodeSettings {

    private static final String IDS_KEY = "ids";
    /**
     * A null default means a new instance fails validateSettings until ids is set, which is why
     * configure reports missing configuration for an unconfigured node.
     */
    private static final String IDS_DEFAULT_VALUE = null;
    private String ids = IDS_DEFAULT_VALUE;
    
    /**
     * The first mapper's Jolt shift spec puts each element of audio_features into the row given by
     * its array index (#2) and places its eighteen fields at fixed column indices 0 to 17. The
     * addBodyColumn calls must follow that same order: acousticness goes to column 0,
     * "Acousticness", as a double, and duration_ms goes to column 3, "Duration Ms", as a long. The
     * second mapper is built with withBody only.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"audio_features\":{\"*\":{\"acousticness\":\"rows[#2][0]\",\"analysis_url\":\"rows[#2][1]\",\"danceability\":\"rows[#2][2]\",\"duration_ms\":\"rows[#2][3]\",\"energy\":\"rows[#2][4]\",\"id\":\"rows[#2][5]\",\"instrumentalness\":\"rows[#2][6]\",\"key\":\"rows[#2][7]\",\"liveness\":\"rows[#2][8]\",\"loudness\":\"rows[#2][9]\",\"mode\":\"rows[#2][10]\",\"speechiness\":\"rows[#2][11]\",\"tempo\":\"rows[#2][12]\",\"time_signature\":\"rows[#2][13]\",\"track_href\":\"rows[#2][14]\",\"type\":\"rows[#2][15]\",\"uri\":\"rows[#2][16]\",\"valence\":\"rows[#2][17]\"}}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Acousticness", DoubleCell.DoubleCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Analysis Url", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Danceability", DoubleCell.DoubleCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Duration Ms", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Energy", DoubleCell.DoubleCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Instrumentalness", DoubleCell.DoubleCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Key", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Liveness", DoubleCell.DoubleCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Loudness", DoubleCell.DoubleCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Mode", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Speechiness", DoubleCell.DoubleCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Tempo", DoubleCell.DoubleCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Time Signature", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Track Href", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Valence", DoubleCell.DoubleCellFactory.TYPE).createSpec())
        .build(),
        new SimpleResponseMapper.Builder()
        .withBody()
        .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Defaults to the first mapper's identifier, so a new instance selects the table-transforming
     * mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(IDS_KEY, ids);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // getString with a default returns that default when the key is absent, so settings
        // without "ids" leave ids null.
        ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        // When the key is missing the fallback is the literal identifier "raw_response";
        // getResponseMapper throws later if no mapper in MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // An empty string is treated the same as a missing value.
        if (ids == null || ids.isEmpty()) {
            throw new InvalidSettingsException("Value for “Ids” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String ids() { return ids; }

    void ids(final String value) { ids = value; }

    String resultFormat() { return resultFormat; }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order and returns the first mapper whose identifier equals the stored
     * string; orElseThrow throws NoSuchElementException when none matches. The local variable
     * shadows the field but holds the same value.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();            
    }
}
