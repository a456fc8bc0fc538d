/*
 * Holds the Get Playlist parameters, stores them under string keys, checks required values, and
 * defines the result formats. The dialog and the model each own an instance and exchange values
 * through KNIME settings objects via saveSettingsTo and loadSettingsFrom. Each query parameter has
 * a text value plus an enabled flag, and the model sends it only when the flag is true. The result
 * format is kept as a mapper identifier string and turned back into one of MAPPERS by
 * getResponseMapper.
 */
package com.bratavan.nodes.spotify.v1.operation.getplaylist;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetPlaylistNodeSettings {

    // Path parameters

    private static final String PLAYLIST_ID_KEY = "playlistId";

    /**
     * A null default means there is no playlist id until one is set, and validateSettings rejects
     * that state.
     */
    private static final String PLAYLIST_ID_DEFAULT_VALUE = null;

    private String playlistId = PLAYLIST_ID_DEFAULT_VALUE;

    // Query parameters

    private static final String MARKET_KEY = "market";

    private static final String MARKET_DEFAULT_VALUE = null;

    private String market = MARKET_DEFAULT_VALUE;

    private static final String MARKET_ENABLED_KEY = "marketEnabled";

    /**
     * Flags default to false, so a new node sends no query parameters.
     */
    private boolean marketEnabled = false;

    private static final String FIELDS_KEY = "fields";

    private static final String FIELDS_DEFAULT_VALUE = null;

    private String fields = FIELDS_DEFAULT_VALUE;

    private static final String FIELDS_ENABLED_KEY = "fieldsEnabled";

    private boolean fieldsEnabled = false;

    private static final String ADDITIONAL_TYPES_KEY = "additionalTypes";

    private static final String ADDITIONAL_TYPES_DEFAULT_VALUE = null;

    private String additionalTypes = ADDITIONAL_TYPES_DEFAULT_VALUE;

    private static final String ADDITIONAL_TYPES_ENABLED_KEY = "additionalTypesEnabled";

    private boolean additionalTypesEnabled = false;

    // Result

    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"collaborative\":\"rows[0][0]\",\"description\":\"rows[0][1]\",\"external_urls\":\"rows[0][2]\",\"followers\":\"rows[0][3]\",\"href\":\"rows[0][4]\",\"id\":\"rows[0][5]\",\"images\":\"rows[0][6]\",\"name\":\"rows[0][7]\",\"owner\":\"rows[0][8]\",\"public\":\"rows[0][9]\",\"snapshot_id\":\"rows[0][10]\",\"tracks\":\"rows[0][11]\",\"type\":\"rows[0][12]\",\"uri\":\"rows[0][13]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Collaborative", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Followers", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Owner", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Public", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Snapshot Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Tracks", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * The stored value is a mapper identifier, not an index, so reordering MAPPERS keeps saved
     * choices.
     */
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * MAPPERS order sets both the combo box order and this default: index 0 is the table mapper.
     * Its Jolt shift puts each top-level response field into row 0 at a fixed column index, e.g.
     * name goes to rows[0][7], which matches Name, the eighth added column. The index list and the
     * addBodyColumn order must change together.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every value under the keys above, including null strings and the text of disabled
     * parameters; loadSettingsFrom must read the same keys.
     */
    void saveSettingsTo(NodeSettingsWO settings) {
        // Path parameters

        settings.addString(PLAYLIST_ID_KEY, playlistId);

        // Query parameters

        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);

        settings.addString(FIELDS_KEY, fields);
        settings.addBoolean(FIELDS_ENABLED_KEY, fieldsEnabled);

        settings.addString(ADDITIONAL_TYPES_KEY, additionalTypes);
        settings.addBoolean(ADDITIONAL_TYPES_ENABLED_KEY, additionalTypesEnabled);

        // Result

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read has a fallback, so settings that lack a key still load. When the result format key
     * is missing it falls back to the literal raw_response rather than
     * RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper resolves that only if some mapper has
     * that identifier.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        // Path parameters

        playlistId = settings.getString(PLAYLIST_ID_KEY, PLAYLIST_ID_DEFAULT_VALUE);

        // Query parameters

        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);

        fields = settings.getString(FIELDS_KEY, FIELDS_DEFAULT_VALUE);
        fieldsEnabled = settings.getBoolean(FIELDS_ENABLED_KEY, false);

        additionalTypes = settings.getString(ADDITIONAL_TYPES_KEY, ADDITIONAL_TYPES_DEFAULT_VALUE);
        additionalTypesEnabled = settings.getBoolean(ADDITIONAL_TYPES_ENABLED_KEY, false);

        // Result

        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the playlist id and the result format are required, and both null and empty are
     * rejected. Query values are not checked, and whether the format names an existing mapper
     * shows only when getResponseMapper runs.
     */
    void validateSettings() throws InvalidSettingsException {
        if (playlistId == null || playlistId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cPlaylist Id\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Accessors are named after their field: the form with no argument reads and the form with one
     * argument writes, with no checks.
     */
    String playlistId() {
        return playlistId;
    }

    void playlistId(String value) {
        playlistId = value;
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

    String fields() {
        return fields;
    }

    void fields(String value) {
        fields = value;
    }

    boolean fieldsEnabled() {
        return fieldsEnabled;
    }

    void fieldsEnabled(boolean value) {
        fieldsEnabled = value;
    }

    String additionalTypes() {
        return additionalTypes;
    }

    void additionalTypes(String value) {
        additionalTypes = value;
    }

    boolean additionalTypesEnabled() {
        return additionalTypesEnabled;
    }

    void additionalTypesEnabled(boolean value) {
        additionalTypesEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Returns the first of MAPPERS whose identifier equals the stored format. orElseThrow throws
     * NoSuchElementException when none matches, which would surface in configure, execute or the
     * dialog's load.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
