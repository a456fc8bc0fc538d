/*
 * Holds the node's four settings (ids, market, the market toggle and the result-format identifier)
 * and persists them under fixed keys. MAPPERS fixes the available response mappers: a table mapper
 * that spreads each episode into one row of typed columns, and a simple mapper built withBody. The
 * dialog and the model each own an instance, and they exchange values only through saveSettingsTo
 * and loadSettingsFrom. getResponseMapper turns the stored identifier back into one of the MAPPERS
 * entries.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultipleepisodes;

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
 * Settings class for the node.
 *
 */
class GetMultipleEpisodesNodeSettings {

    // fields

    
    private static final String IDS_KEY = "ids";

    /**
     * A null default means a fresh instance fails validateSettings until ids are set.
     */
    private static final String IDS_DEFAULT_VALUE = null;
    
    private String ids = IDS_DEFAULT_VALUE;

    
    private static final String MARKET_KEY = "market";

    /**
     * Market has no default and is never validated; it matters only while marketEnabled is true.
     */
    private static final String MARKET_DEFAULT_VALUE = null;
    
    private String market = MARKET_DEFAULT_VALUE;

    private static final String MARKET_ENABLED_KEY = "marketEnabled";

    /**
     * Off by default, so market is not sent unless the user enables it.
     */
    private boolean marketEnabled = false;



    /**
     * The Jolt shift spec moves each field of every element of "episodes" to rows[n][k], where n
     * is the element's position in that array and k is a fixed column index. Index k must line up
     * with the k-th addBodyColumn call. For example, "duration_ms" goes to column 3, "Duration Ms"
     * as a LongCell, and "show" goes to column 20, "Show" as JSON. Reordering one list without the
     * other would put values under the wrong headers.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"episodes\":{\"*\":{\"audio_preview_url\":\"rows[#2][0]\",\"description\":\"rows[#2][1]\",\"html_description\":\"rows[#2][2]\",\"duration_ms\":\"rows[#2][3]\",\"explicit\":\"rows[#2][4]\",\"external_urls\":\"rows[#2][5]\",\"href\":\"rows[#2][6]\",\"id\":\"rows[#2][7]\",\"images\":\"rows[#2][8]\",\"is_externally_hosted\":\"rows[#2][9]\",\"is_playable\":\"rows[#2][10]\",\"language\":\"rows[#2][11]\",\"languages\":\"rows[#2][12]\",\"name\":\"rows[#2][13]\",\"release_date\":\"rows[#2][14]\",\"release_date_precision\":\"rows[#2][15]\",\"resume_point\":\"rows[#2][16]\",\"type\":\"rows[#2][17]\",\"uri\":\"rows[#2][18]\",\"restrictions\":\"rows[#2][19]\",\"show\":\"rows[#2][20]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Audio Preview Url", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Html Description", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Duration Ms", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Explicit", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Is Externally Hosted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Is Playable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Language", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Languages", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Release Date", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Release Date Precision", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Resume Point", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Restrictions", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Show", JSONCellFactory.TYPE).createSpec())
                .build(),
        new SimpleResponseMapper.Builder()
                .withBody()
                .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Resolves to the first mapper's identifier; this works because static initializers run in
     * text order, so MAPPERS is already built here.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    /**
     * A new instance therefore selects the table mapper until settings are loaded.
     */
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all four values under their keys, including a market value while its toggle is off.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addString(IDS_KEY, ids);
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys fall back to null for ids and market, to false for the toggle, and to the
     * literal "raw_response" for the result format, not to RESULT_FORMAT_DEFAULT_VALUE.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {

        ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);

        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only ids and resultFormat are checked, and an empty string counts as missing. For example,
     * ids "" throws "Value for “Ids” is required." Market is not checked even when enabled.
     */
    void validateSettings() throws InvalidSettingsException {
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

    void ids(final String value) {
        ids = value;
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



    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in array order, comparing each identifier with equals. The first match
     * wins, and no match makes orElseThrow throw NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        // The local copy shadows the field so the lambda can capture it.
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
