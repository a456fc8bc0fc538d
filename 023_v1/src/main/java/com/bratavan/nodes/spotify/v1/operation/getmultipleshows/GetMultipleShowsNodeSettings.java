/*
 * Holds the four user choices for the shows request (market text, market flag, ids text and result
 * format identifier) and saves or loads them under fixed keys. The dialog and the model each own
 * an instance and copy values in and out through the paired getter and setter methods. The result
 * format is stored as a string identifier and resolved to a ResponseMapper from MAPPERS on demand,
 * so both the output spec and the parsed table come from the same mapper object.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultipleshows;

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

/**
 * Class to save and load the "GetMultipleShows" node settings.
 * Get Spotify catalog information for several shows based on their Spotify IDs.
 *
 */
class GetMultipleShowsNodeSettings {

    private static final String MARKET_KEY = "market";
    private static final String MARKET_DEFAULT_VALUE = null;
    private String market = MARKET_DEFAULT_VALUE;

    private static final String MARKET_ENABLED_KEY = "marketEnabled";
    private boolean marketEnabled = false;

    private static final String IDS_KEY = "ids";
    private static final String IDS_DEFAULT_VALUE = null;
    private String ids = IDS_DEFAULT_VALUE;

    /**
     * Two output formats: the first reshapes each show into a row of seventeen typed columns, and
     * the second puts the raw response body into the table. The Jolt shift spec sends each field
     * of every element of the shows array to rows[i][n], where #2 gives the element's array
     * position. For example, the name of the third show lands at rows[2][12]. The n indices follow
     * the order of the addBodyColumn calls below, where index 12 is Name, so both lists must
     * change together.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        // jolt mapping result stored in rows JSONObject
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"shows\":{\"*\":{\"available_markets\":\"rows[#2][0]\",\"copyrights\":\"rows[#2][1]\",\"description\":\"rows[#2][2]\",\"html_description\":\"rows[#2][3]\",\"explicit\":\"rows[#2][4]\",\"external_urls\":\"rows[#2][5]\",\"href\":\"rows[#2][6]\",\"id\":\"rows[#2][7]\",\"images\":\"rows[#2][8]\",\"is_externally_hosted\":\"rows[#2][9]\",\"languages\":\"rows[#2][10]\",\"media_type\":\"rows[#2][11]\",\"name\":\"rows[#2][12]\",\"publisher\":\"rows[#2][13]\",\"type\":\"rows[#2][14]\",\"uri\":\"rows[#2][15]\",\"total_episodes\":\"rows[#2][16]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Available Markets", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Copyrights", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Html Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Explicit", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Is Externally Hosted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Languages", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Media Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Publisher", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Total Episodes", LongCell.LongCellFactory.TYPE).createSpec())
            .build(),
        // raw response in table
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * A fresh instance defaults to the identifier of the first mapper, the seventeen-column table.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        // All four keys are written on every save, so a later load finds each key present.
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addString(IDS_KEY, ids);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each getter falls back to its default when a key is absent, so settings lacking a key
        // still load.
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        // When this key is absent the format becomes raw_response, which differs from the
        // MAPPERS[0] default used by a fresh instance.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only ids and result format are required. Market may be empty or null even when its flag is
     * on.
     */
    void validateSettings() throws InvalidSettingsException {
        // parameter not null or empty
        if (ids == null || ids.isEmpty()) {
            throw new InvalidSettingsException("Value for “Ids” is required.");
        }

        // parameter not null or empty
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String market() {
        return market;
    }

    void market(final String value) {
        market = value;
    }

    boolean marketEnabled() {
        return marketEnabled;
    }

    void marketEnabled(final boolean value) {
        marketEnabled = value;
    }

    String ids() {
        return ids;
    }

    void ids(final String value) {
        ids = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored string. orElseThrow raises
     * NoSuchElementException when none matches, for example when the format is null or unknown.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
