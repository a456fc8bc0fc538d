/*
 * Holds the node's four settings: ids, market, the market flag and the result format. It also
 * stores, reloads and checks them under fixed keys, and maps the format identifier to a response
 * mapper. The dialog and the model each keep their own instance and exchange values only through
 * KNIME settings objects. MAPPERS lists the selectable result formats, and the dialog's combo box
 * shows them in the same order.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultiplealbums;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetMultipleAlbumsNodeSettings {

    private static final String IDS_KEY = "ids";
    private static final String IDS_DEFAULT_VALUE = null;
    private String ids = IDS_DEFAULT_VALUE;

    private static final String MARKET_KEY = "market";
    private static final String MARKET_DEFAULT_VALUE = null;
    private String market = MARKET_DEFAULT_VALUE;

    private static final String MARKET_ENABLED_KEY = "marketEnabled";
    private boolean marketEnabled = false;

    /**
     * The Jolt shift sends each element i of the response's albums array to rows[i], with one
     * fixed slot per field. The slot numbers follow the order of addBodyColumn: for
     * albums[1].name, slot 7 lands in rows[1][7], which is the eighth column, "Name". The second
     * mapper, built with withBody, uses no field mapping.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder() //
        .useJoltMapping(
            "[{\"operation\":\"shift\",\"spec\":{\"albums\":{\"*\":{\"album_type\":\"rows[#2][0]\",\"total_tracks\":\"rows[#2][1]\",\"available_markets\":\"rows[#2][2]\",\"external_urls\":\"rows[#2][3]\",\"href\":\"rows[#2][4]\",\"id\":\"rows[#2][5]\",\"images\":\"rows[#2][6]\",\"name\":\"rows[#2][7]\",\"release_date\":\"rows[#2][8]\",\"release_date_precision\":\"rows[#2][9]\",\"restrictions\":\"rows[#2][10]\",\"type\":\"rows[#2][11]\",\"uri\":\"rows[#2][12]\",\"artists\":\"rows[#2][13]\",\"tracks\":\"rows[#2][14]\",\"copyrights\":\"rows[#2][15]\",\"external_ids\":\"rows[#2][16]\",\"genres\":\"rows[#2][17]\",\"label\":\"rows[#2][18]\",\"popularity\":\"rows[#2][19]\"}}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Album Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Total Tracks", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Available Markets", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Release Date", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Release Date Precision", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Restrictions", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Artists", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Tracks", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Copyrights", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("External Ids", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Genres", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Label", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Popularity", LongCell.LongCellFactory.TYPE).createSpec()) //
        .build(),
        new SimpleResponseMapper.Builder() //
        .withBody() //
        .build(), //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * A new instance starts with the first mapper in MAPPERS as its result format.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(IDS_KEY, ids);
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        // When the key is absent, the format falls back to the literal identifier "raw_response",
        // and getResponseMapper then looks for it among MAPPERS.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only ids and resultFormat are required. market is not checked, even when marketEnabled
        // is true.
        if (ids == null || ids.isEmpty()) {
            throw new InvalidSettingsException("Value for “Ids” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String ids() {
        return ids;
    }

    void ids(String value) {
        ids = value;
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
        final String resultFormat = resultFormat();
        // This is a linear search, and the first identifier that matches wins. The no-argument
        // orElseThrow throws NoSuchElementException when no mapper matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
