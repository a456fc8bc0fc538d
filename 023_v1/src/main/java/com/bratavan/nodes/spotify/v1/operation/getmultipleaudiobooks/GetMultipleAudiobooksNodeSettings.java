/*
 * Holds the four node options, their storage keys and defaults, and the response mappers a user
 * can pick from. The dialog and the model each keep their own instance, filled through the
 * package-private accessors or loadSettingsFrom and written back with saveSettingsTo.
 * validateSettings is the check both rely on, and getResponseMapper ties the stored resultFormat
 * string back to an entry of MAPPERS by identifier.
 */
package com.bratavan.nodes.spotify.v1.operation.getmultipleaudiobooks;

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

class GetMultipleAudiobooksNodeSettings {

    private static final String IDS_KEY = "ids";

    /**
     * A null default means a fresh node has no ids and fails validation until some are entered.
     */
    private static final String IDS_DEFAULT_VALUE = null;

    private String ids = IDS_DEFAULT_VALUE;

    private static final String MARKET_KEY = "market";

    private static final String MARKET_DEFAULT_VALUE = null;

    private String market = MARKET_DEFAULT_VALUE;

    private static final String MARKET_ENABLED_KEY = "marketEnabled";

    /**
     * Off by default, so requests leave out the market query parameter.
     */
    private boolean marketEnabled = false;

    /**
     * Index 0 turns the JSON reply into one row per audiobook. Its Jolt shift sends each field of
     * each element of the audiobooks array to rows[n][k], where n is the element's position and k
     * a column index. k must therefore follow the order of the addBodyColumn calls; for example,
     * the name of the second audiobook lands in row 1, column 13, "Name". Index 1 keeps the
     * response body, and the dialog lists the mappers in this order.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"audiobooks\":{\"*\":{\"authors\":\"rows[#2][0]\",\"available_markets\":\"rows[#2][1]\",\"copyrights\":\"rows[#2][2]\",\"description\":\"rows[#2][3]\",\"html_description\":\"rows[#2][4]\",\"edition\":\"rows[#2][5]\",\"explicit\":\"rows[#2][6]\",\"external_urls\":\"rows[#2][7]\",\"href\":\"rows[#2][8]\",\"id\":\"rows[#2][9]\",\"images\":\"rows[#2][10]\",\"languages\":\"rows[#2][11]\",\"media_type\":\"rows[#2][12]\",\"name\":\"rows[#2][13]\",\"narrators\":\"rows[#2][14]\",\"publisher\":\"rows[#2][15]\",\"type\":\"rows[#2][16]\",\"uri\":\"rows[#2][17]\",\"total_chapters\":\"rows[#2][18]\",\"chapters\":\"rows[#2][19]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Authors", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Available Markets", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Copyrights", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Html Description", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Edition", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Explicit", BooleanCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Languages", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Media Type", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Narrators", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Publisher", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Total Chapters", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Chapters", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Must be declared after MAPPERS: static fields initialize in textual order, and reading
     * MAPPERS[0] before it is set would fail class initialization with a NullPointerException.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        // All four keys are written on every save, null values included.
        settings.addString(IDS_KEY, ids);
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        // Each value falls back to a default when its key is absent; for resultFormat the fallback
        // is the literal identifier raw_response, and getResponseMapper needs it to equal one of
        // the mappers' identifiers.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only ids and resultFormat are required; market may stay empty even when enabled.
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
        String resultFormat = resultFormat();
        // Linear search that returns the first mapper whose identifier equals the stored one; when
        // none matches, orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
