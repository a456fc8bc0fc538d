/*
 * Holds the node's four settings: track id, market, the market toggle and the result format. It
 * also holds their storage keys, their defaults, and the list of response mappers offered as
 * result formats. The dialog and the model each own an instance and exchange values through
 * saveSettingsTo and loadSettingsFrom, which use the same keys. The result format is stored as a
 * mapper identifier string and resolved back to a mapper object by getResponseMapper.
 */
package com.bratavan.nodes.spotify.v1.operation.gettrack;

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

class GetTrackNodeSettings {
    private static final String ID_KEY = "id";
    /**
     * A null default means an unconfigured node fails validateSettings with the "Id" message.
     */
    private static 	final String ID_DEFAULT_VALUE = null;
    private String id = ID_DEFAULT_VALUE;

    private static final String MARKET_KEY = "market";
    /**
     * Null until set; it affects the request only when marketEnabled is true.
     */
    private static 	final String MARKET_DEFAULT_VALUE = null;
    private String market = MARKET_DEFAULT_VALUE;
    private static final String MARKET_ENABLED_KEY = "marketEnabled";
    private boolean marketEnabled = false;

    /**
     * Order matters: index 0 is the default result format, and the dialog lists the mappers in
     * this order. The first mapper's Jolt shift places each top-level track field into row 0 at a
     * fixed index, and those indices follow the order of the addBodyColumn calls. For example,
     * "duration_ms" goes to rows[0][4], and the fifth added column is "Duration Ms". Adding or
     * reordering a field means changing both lists together. The second mapper is built with
     * withBody().
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"album\":\"rows[0][0]\",\"artists\":\"rows[0][1]\",\"available_markets\":\"rows[0][2]\",\"disc_number\":\"rows[0][3]\",\"duration_ms\":\"rows[0][4]\",\"explicit\":\"rows[0][5]\",\"external_ids\":\"rows[0][6]\",\"external_urls\":\"rows[0][7]\",\"href\":\"rows[0][8]\",\"id\":\"rows[0][9]\",\"is_playable\":\"rows[0][10]\",\"linked_from\":\"rows[0][11]\",\"restrictions\":\"rows[0][12]\",\"name\":\"rows[0][13]\",\"popularity\":\"rows[0][14]\",\"preview_url\":\"rows[0][15]\",\"track_number\":\"rows[0][16]\",\"type\":\"rows[0][17]\",\"uri\":\"rows[0][18]\",\"is_local\":\"rows[0][19]\"}}]")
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
            new SimpleResponseMapper.Builder().withBody().build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * MAPPERS must be declared above this field, because a static initializer can't read a
     * later-declared static field by its simple name.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        // Values are written as they are, including null id or market, and validation is not run
        // here.
        settings.addString(ID_KEY, id);
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each getter with a default returns that default when the key is absent, so older or
        // partial settings still load without throwing.
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);

        // A missing key yields the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
        // That string must equal some mapper's identifier for getResponseMapper to succeed.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Both null and "" count as missing.
        if(id == null || id.isEmpty()) throw new InvalidSettingsException("Value for “Id” is required.");

        // The market is not checked here, whether or not it is enabled.
        if(resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    /**
     * Each setting uses an overloaded pair of methods: the no-argument form reads the value, and
     * the one-argument form replaces it.
     */
    String id() { return id; }

    void id(final String value) { this.id = value; }

    String market() { return market; }

    void market(final String value) { this.market = value; }

    boolean marketEnabled() { return this.marketEnabled; }

    void marketEnabled(final boolean value) { this.marketEnabled = value; }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // A linear search by identifier. When nothing matches, including a null resultFormat,
        // orElseThrow throws NoSuchElementException; both configure and the dialog's load reach
        // this call.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
