/*
 * Holds the four options of the chapters request: the ids text, the market text with its enable
 * flag, and the result-format identifier, each stored under its own key. MAPPERS lists the ways a
 * response can become a table, and getResponseMapper resolves the stored identifier to one of
 * them. The dialog and the model each own an instance and exchange values only through
 * saveSettingsTo and loadSettingsFrom.
 */
package com.bratavan.nodes.spotify.v1.operation.getseveralchapters;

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
 * Handles the settings of the Get_Several_Chapters operation.
 */

class GetSeveralChaptersNodeSettings {

    /*
     * IDS
     */
    private static final String IDS_KEY = "ids";
    /**
     * Ids has no default. validateSettings rejects null and empty values, so a new node stays
     * unconfigured until ids are given.
     */
    private static final String IDS_DEFAULT_VALUE = null;
    private String ids = IDS_DEFAULT_VALUE;


    /*
     * MARKET
     */
    private static final String MARKET_KEY = "market";
    /**
     * Market is optional. It is sent only while marketEnabled is true, and validateSettings never
     * checks it.
     */
    private static final String MARKET_DEFAULT_VALUE = null;
    private String market = MARKET_DEFAULT_VALUE;
    private static final String MARKET_ENABLED_KEY = "marketEnabled";
    private boolean marketEnabled = false;


    /*
     * RESPONSE MAPPER
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { 
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"chapters\":{\"*\":{\"audio_preview_url\":\"rows[#2][0]\",\"available_markets\":\"rows[#2][1]\",\"chapter_number\":\"rows[#2][2]\",\"description\":\"rows[#2][3]\",\"html_description\":\"rows[#2][4]\",\"duration_ms\":\"rows[#2][5]\",\"explicit\":\"rows[#2][6]\",\"external_urls\":\"rows[#2][7]\",\"href\":\"rows[#2][8]\",\"id\":\"rows[#2][9]\",\"images\":\"rows[#2][10]\",\"is_playable\":\"rows[#2][11]\",\"languages\":\"rows[#2][12]\",\"name\":\"rows[#2][13]\",\"release_date\":\"rows[#2][14]\",\"release_date_precision\":\"rows[#2][15]\",\"resume_point\":\"rows[#2][16]\",\"type\":\"rows[#2][17]\",\"uri\":\"rows[#2][18]\",\"restrictions\":\"rows[#2][19]\",\"audiobook\":\"rows[#2][20]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Audio Preview Url", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Available Markets", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Chapter Number", LongCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Html Description", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Duration Ms", LongCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Explicit", BooleanCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Is Playable", BooleanCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Languages", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Release Date", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Release Date Precision", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Resume Point", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Restrictions", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Audiobook", JSONCellFactory.TYPE).createSpec())
                .build(), 
            new SimpleResponseMapper.Builder()
                .withBody()
                .build(),
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * New instances default to the first entry of MAPPERS, the table mapper. Its Jolt shift places
     * each element of the response's chapters array in its own row, indexed by the element's
     * position. It puts that element's fields at column indices 0 to 20, in the same order as the
     * 21 body columns declared after it. The dialog lists the MAPPERS entries in array order.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * All four values are written, including a null ids or market when unset.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(IDS_KEY, this.ids);
        settings.addString(MARKET_KEY, this.market);
        settings.addBoolean(MARKET_ENABLED_KEY, this.marketEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Missing keys fall back to the defaults above. A missing result-format key yields the
     * identifier "raw_response", which getResponseMapper then looks up in MAPPERS.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        this.market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        this.marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY,
                "raw_response");
    }

    /**
     * Only ids and result format are required, and each fails only when null or empty, so a single
     * space passes. Market and its flag are not checked.
     */
    void validateSettings() throws InvalidSettingsException {

        if (this.ids == null || this.ids.isEmpty()) {
            throw new InvalidSettingsException("Value for “Ids” is required.");
        }

        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    String ids() {
        return this.ids;
    }

    void ids(final String value) {
        this.ids = value;
    }

    String market() {
        return this.market;
    }

    void market(final String value) {
        this.market = value;
    }

    boolean marketEnabled() {
        return this.marketEnabled;
    }

    void marketEnabled(final boolean value) {
        this.marketEnabled = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * This is a linear search over MAPPERS by identifier, and the first match wins. An identifier
     * matching no entry makes orElseThrow throw NoSuchElementException, which configure and
     * execute let propagate.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }

}
