/*
 * Holds the node's four options (market, its enable flag, ids and the result format identifier)
 * and stores them in KNIME settings under fixed keys. It also defines the two mappers the result
 * format can pick from. The first splits the tracks array into one row per track with twenty typed
 * columns; the second is built with withBody. The dialog and the model each own an instance and
 * exchange values only through saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.spotify.v1.operation.getseveraltracks;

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

class GetSeveralTracksNodeSettings {

    private static final String MARKET_KEY = "market";

    private static final String MARKET_DEFAULT_VALUE = null;

    private String market = MARKET_DEFAULT_VALUE;

    private static final String MARKET_ENABLED_KEY = "marketEnabled";

    /**
     * Off by default, so a freshly created node sends no market parameter.
     */
    private boolean marketEnabled = false;

    private static final String IDS_KEY = "ids";

    private static final String IDS_DEFAULT_VALUE = null;

    private String ids = IDS_DEFAULT_VALUE;

    /**
     * Index 0 is the default result format, and the dialog lists the mappers in this order. The
     * Jolt shift sends each field of every tracks element to rows[i][n], where [#2] is the
     * element's position in the array and n is the column index. For example, the second track's
     * name lands in rows[1][13], which is the fourteenth body column, Name. The addBodyColumn
     * calls must keep the same order as these indices.
     */
    static final ResponseMapper MAPPERS[] = {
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
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * A new settings object starts with the first mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Null strings are written as they are; loadSettingsFrom reads them back with null defaults.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addString(IDS_KEY, ids);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        // When the key is missing, loading falls back to the literal raw_response rather than
        // RESULT_FORMAT_DEFAULT_VALUE, so the field default and the load default can differ.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only ids and result format are required, and both null and empty strings fail. market is not
     * checked, even when it is enabled.
     */
    void validateSettings() throws InvalidSettingsException {
        if(ids == null || ids.isEmpty()) {
            throw new InvalidSettingsException("Value for “Ids” is required.");
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String market() {
        return market;
    }

    void market(final String value) {
        this.market = value;
    }

    boolean marketEnabled() {
        return marketEnabled;
    }

    void marketEnabled(final boolean value) {
        this.marketEnabled = value;
    }

    String ids() {
        return ids;
    }

    void ids(final String value) {
        this.ids = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        // Searches MAPPERS in order and returns the first one with a matching identifier. If none
        // matches, orElseThrow raises NoSuchElementException, which then surfaces from configure,
        // execute or the dialog's load.
        final String resultFormat = resultFormat();
        return Arrays.stream(GetSeveralTracksNodeSettings.MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
