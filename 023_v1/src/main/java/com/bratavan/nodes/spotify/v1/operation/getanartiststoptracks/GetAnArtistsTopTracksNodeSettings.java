/*
 * Holds the node's four options, stores them under fixed keys, and picks the response mapper by
 * the stored result-format identifier. The dialog and the model each keep their own instance and
 * move values through the accessors, saveSettingsTo and loadSettingsFrom. validateSettings gates
 * both the dialog's save and the model's configure. The MAPPERS array is shared by the dialog's
 * combo box and the lookup, so the stored value is always one of its entries' identifiers.
 */
package com.bratavan.nodes.spotify.v1.operation.getanartiststoptracks;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetAnArtistsTopTracksNodeSettings {

    private static final String ID_KEY = "id";
    /**
     * A null default means a new node fails validation until an Id is entered.
     */
    private static final String ID_DEFAULT_VALUE = null;
    private String id = ID_DEFAULT_VALUE;
    private static final String MARKET_KEY = "market";
    private static final String MARKET_DEFAULT_VALUE = null;
    private String market = MARKET_DEFAULT_VALUE;
    private static final String MARKET_ENABLED_KEY = "marketEnabled";
    /**
     * Off by default, so no market query parameter is sent unless the user ticks the box.
     */
    private boolean marketEnabled = false;
    /**
     * Order matters: the first entry is the default result format, and the dialog lists the
     * entries in this order. The Jolt shift sends each element of the reply's tracks array to
     * rows[i][k], where k is the position of the matching column added below. For example,
     * tracks[3].name goes to rows[3][13], the fourteenth column, Name.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"tracks\":{\"*\":{\"album\":\"rows[#2][0]\",\"artists\":\"rows[#2][1]\",\"available_markets\":\"rows[#2][2]\",\"disc_number\":\"rows[#2][3]\",\"duration_ms\":\"rows[#2][4]\",\"explicit\":\"rows[#2][5]\",\"external_ids\":\"rows[#2][6]\",\"external_urls\":\"rows[#2][7]\",\"href\":\"rows[#2][8]\",\"id\":\"rows[#2][9]\",\"is_playable\":\"rows[#2][10]\",\"linked_from\":\"rows[#2][11]\",\"restrictions\":\"rows[#2][12]\",\"name\":\"rows[#2][13]\",\"popularity\":\"rows[#2][14]\",\"preview_url\":\"rows[#2][15]\",\"track_number\":\"rows[#2][16]\",\"type\":\"rows[#2][17]\",\"uri\":\"rows[#2][18]\",\"is_local\":\"rows[#2][19]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Album", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Artists", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Available Markets", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Disc Number", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Duration Ms", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Explicit", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("External Ids", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Is Playable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Linked From", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Restrictions", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Popularity", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Preview Url", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Track Number", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Is Local", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default identifier is taken from the first mapper, the JSON-to-table one.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        // These keys must match the ones read in loadSettingsFrom; renaming one loses the values
        // saved in existing workflows under the old key.
        settings.addString(ID_KEY, id);
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        // Unlike the other keys, a missing result format falls back to the literal raw_response
        // rather than RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only Id and result format are required; market may be empty or null even when it is enabled.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }

    }

    String id() {
        return id;
    }

    void id(String value) {
        id = value;
    }

    String market() {
        return market;
    }

    void market(String value) {
        market = value;
    }

    boolean marketEnabled() {
        return marketEnabled;
    }

    void marketEnabled(boolean value) {
        marketEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Matches on the identifier string and returns the first mapper found. An identifier with
        // no match makes orElseThrow raise NoSuchElementException, which reaches the dialog's load
        // as well as configure and execute.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
