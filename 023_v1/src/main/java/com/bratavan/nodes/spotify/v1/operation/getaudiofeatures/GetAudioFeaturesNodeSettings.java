/*
 * Holds the node's two settings, the Id and a result format identifier, and persists both as
 * strings under fixed keys. The result format is kept as an identifier. Each getResponseMapper
 * call resolves it against MAPPERS, so the dialog, configure and execute all pick the mapper by
 * that string. Loading does not validate; values are checked only when validateSettings is called.
 */
package com.bratavan.nodes.spotify.v1.operation.getaudiofeatures;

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

class GetAudioFeaturesNodeSettings {

    private static final String ID_KEY = "id";

    private static final String ID_DEFAULT_VALUE = null;

    private String id = ID_DEFAULT_VALUE;

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * The first mapper uses a Jolt shift spec to copy each top-level field of the JSON reply into
     * a single row. For example, acousticness goes to rows[0][0], the first added column
     * "Acousticness" as a double. duration_ms goes to rows[0][3], the fourth column "Duration Ms"
     * as a long. The indices in the spec must follow the order of the addBodyColumn calls. The
     * second mapper is built from the response body alone.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"acousticness\":\"rows[0][0]\",\"analysis_url\":\"rows[0][1]\",\"danceability\":\"rows[0][2]\",\"duration_ms\":\"rows[0][3]\",\"energy\":\"rows[0][4]\",\"id\":\"rows[0][5]\",\"instrumentalness\":\"rows[0][6]\",\"key\":\"rows[0][7]\",\"liveness\":\"rows[0][8]\",\"loudness\":\"rows[0][9]\",\"mode\":\"rows[0][10]\",\"speechiness\":\"rows[0][11]\",\"tempo\":\"rows[0][12]\",\"time_signature\":\"rows[0][13]\",\"track_href\":\"rows[0][14]\",\"type\":\"rows[0][15]\",\"uri\":\"rows[0][16]\",\"valence\":\"rows[0][17]\"}}]").addBodyColumn(new DataColumnSpecCreator("Acousticness", DoubleCell.DoubleCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Analysis Url", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Danceability", DoubleCell.DoubleCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Duration Ms", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Energy", DoubleCell.DoubleCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Instrumentalness", DoubleCell.DoubleCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Key", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Liveness", DoubleCell.DoubleCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Loudness", DoubleCell.DoubleCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Mode", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Speechiness", DoubleCell.DoubleCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Tempo", DoubleCell.DoubleCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Time Signature", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Track Href", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Valence", DoubleCell.DoubleCellFactory.TYPE).createSpec()).build(),
        new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * The default is the identifier of the first, column-mapping entry; the order of MAPPERS is
     * also the order shown in the dialog's combo box.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        // The Id is written even when null, which is its default.
        settings.addString(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        // Missing keys fall back to a null Id and to the identifier raw_response, which
        // getResponseMapper then looks up in MAPPERS.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Null and empty strings are both rejected, so a new node fails validation until an Id is
        // entered.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String id() {
        return id;
    }

    void id(String value) {
        id = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored string; if none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
