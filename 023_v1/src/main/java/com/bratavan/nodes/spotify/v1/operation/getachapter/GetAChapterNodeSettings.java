/*
 * Holds the four node settings (id, market, market flag, and result-format identifier) and reads
 * and writes them under fixed keys. It also defines the two response mappers the user can choose
 * from, and resolves the stored identifier back to one of them. The dialog and the model each keep
 * their own instance.
 */
package com.bratavan.nodes.spotify.v1.operation.getachapter;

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

class GetAChapterNodeSettings {

    private static final String ID_KEY = "id";

    /**
     * A null default means a fresh node fails validateSettings until an Id is entered.
     */
    private static final String ID_DEFAULT_VALUE = null;

    private String id = ID_DEFAULT_VALUE;

    private static final String MARKET_KEY = "market";

    private static final String MARKET_DEFAULT_VALUE = null;

    private String market = MARKET_DEFAULT_VALUE;

    private static final String MARKET_ENABLED_KEY = "marketEnabled";

    /**
     * The market parameter is off by default, so no market is sent unless enabled.
     */
    private boolean marketEnabled = false;

    /**
     * First entry: a Jolt shift moves each top-level field of the chapter JSON into one cell of
     * row 0. The index n in rows[0][n] must match the position of the body column added below; for
     * example, chapter_number maps to rows[0][2], the third column, "Chapter Number", of long
     * type. Any reordering must change both together across all 21 columns. Second entry: a mapper
     * that returns the response body.
     */
    static final ResponseMapper[] MAPPERS = {new TransformToTableMapper.Builder().useJoltMapping(
            "[{\"operation\":\"shift\",\"spec\":{\"audio_preview_url\":\"rows[0][0]\",\"available_markets\":\"rows[0][1]\",\"chapter_number\":\"rows[0][2]\",\"description\":\"rows[0][3]\",\"html_description\":\"rows[0][4]\",\"duration_ms\":\"rows[0][5]\",\"explicit\":\"rows[0][6]\",\"external_urls\":\"rows[0][7]\",\"href\":\"rows[0][8]\",\"id\":\"rows[0][9]\",\"images\":\"rows[0][10]\",\"is_playable\":\"rows[0][11]\",\"languages\":\"rows[0][12]\",\"name\":\"rows[0][13]\",\"release_date\":\"rows[0][14]\",\"release_date_precision\":\"rows[0][15]\",\"resume_point\":\"rows[0][16]\",\"type\":\"rows[0][17]\",\"uri\":\"rows[0][18]\",\"restrictions\":\"rows[0][19]\",\"audiobook\":\"rows[0][20]\"}}]").addBodyColumn(
            new DataColumnSpecCreator("Audio Preview Url", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Available Markets", JSONCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Chapter Number", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Html Description", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Duration Ms", LongCell.LongCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Explicit", BooleanCell.BooleanCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Is Playable", BooleanCell.BooleanCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Languages", JSONCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Release Date", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Release Date Precision", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Resume Point", JSONCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Uri", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Restrictions", JSONCellFactory.TYPE).createSpec()).addBodyColumn(
            new DataColumnSpecCreator("Audiobook", JSONCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * A new node starts on the first mapper, the column mapping.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Keys are written even when their values are null.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(ID_KEY, id);
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        // When the key is missing, the fallback is the literal "raw_response" rather than the
        // field default; getResponseMapper must find that string among the MAPPERS identifiers.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only Id and Result Format are required; Market is not checked, even when enabled.
     */
    void validateSettings() throws InvalidSettingsException {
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
        final String identifier = resultFormat();
        // Returns the first mapper whose identifier equals resultFormat. When none matches,
        // orElseThrow throws NoSuchElementException, and a null resultFormat never matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(identifier)).findFirst().orElseThrow();
    }

}
