/*
 * Holds the configuration of a request that reads a playlist's tracks. It has a required playlist
 * id, five optional parameters (market, fields, limit, offset, additional types), each paired with
 * an enabled flag, and a choice of how the response becomes a table. The constructor sets
 * defaults. saveSettingsTo and loadSettingsFrom move every value to and from KNIME settings under
 * fixed keys. validateSettings checks the two required values, and getResponseMapper resolves the
 * stored format string to one of the MAPPERS.
 */
package com.bratavan.nodes.spotify.v1.operation.getplayliststracks;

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

/**
 * Mutable holder read and changed through the paired getter and setter methods below, each named
 * after its field.
 */
class GetPlaylistsTracksNodeSettings {

    private static final String PLAYLIST_ID_KEY = "playlistId";
    private static final String PLAYLIST_ID_DEFAULT_VALUE = null;
    /**
     * Unlike the optional values, this has no enabled flag, and it is one of only two values
     * validateSettings requires.
     */
    private String playlistId;

    private static final String MARKET_KEY = "market";
    private static final String MARKET_DEFAULT_VALUE = null;
    private String market;

    private static final String MARKET_ENABLED_KEY = "marketEnabled";
    /**
     * Flags like this start false in both the constructor and loadSettingsFrom, so an optional
     * value is off unless enabled. The value itself is kept and saved even while its flag is off.
     */
    private boolean marketEnabled;

    private static final String FIELDS_KEY = "fields";
    private static final String FIELDS_DEFAULT_VALUE = null;
    private String fields;

    private static final String FIELDS_ENABLED_KEY = "fieldsEnabled";
    private boolean fieldsEnabled;

    private static final String LIMIT_KEY = "limit";
    /**
     * The default of 20 and the bounds of 1 to 100 are package-visible. validateSettings does not
     * read them, so the setter and loadSettingsFrom accept any int.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 20;
    static final Integer LIMIT_MINIMUM_VALUE = 1;
    static final Integer LIMIT_MAXIMUM_VALUE = 100;
    private int limit;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled;

    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    /**
     * Both bounds are null, so offset has no declared minimum or maximum. Its default is 0.
     */
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled;

    private static final String ADDITIONAL_TYPES_KEY = "additionalTypes";
    private static final String ADDITIONAL_TYPES_DEFAULT_VALUE = null;
    private String additionalTypes;

    private static final String ADDITIONAL_TYPES_ENABLED_KEY = "additionalTypesEnabled";
    private boolean additionalTypesEnabled;

    /**
     * Order matters because index 0 becomes the default result format below. The Jolt shift sends
     * each top-level response key to one cell of row 0, and column indices 0 to 6 match the order
     * of the addBodyColumn calls. For example, a body with total 42 and an items array gives a
     * single row with 42 in Total and the array as JSON in Items. The second entry is a simple
     * mapper built withBody().
     */
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"href\":\"rows[0][0]\",\"limit\":\"rows[0][1]\",\"next\":\"rows[0][2]\",\"offset\":\"rows[0][3]\",\"previous\":\"rows[0][4]\",\"total\":\"rows[0][5]\",\"items\":\"rows[0][6]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Limit", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Next", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Offset", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Previous", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Total", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Items", JSONCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static fields initialise in textual order, so MAPPERS must stay declared above this line or
     * MAPPERS[0] would throw a NullPointerException during class initialisation.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    /**
     * Initialised at declaration rather than in the constructor. loadSettingsFrom overwrites it.
     */
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Sets every value to its declared default, and all five enabled flags start false.
     */
    GetPlaylistsTracksNodeSettings() {
        playlistId = PLAYLIST_ID_DEFAULT_VALUE;
        market = MARKET_DEFAULT_VALUE;
        marketEnabled = false;
        fields = FIELDS_DEFAULT_VALUE;
        fieldsEnabled = false;
        limit = LIMIT_DEFAULT_VALUE;
        limitEnabled = false;
        offset = OFFSET_DEFAULT_VALUE;
        offsetEnabled = false;
        additionalTypes = ADDITIONAL_TYPES_DEFAULT_VALUE;
        additionalTypesEnabled = false;
    }

    /**
     * Writes all twelve values, including null strings and values whose flag is off, so a later
     * load restores the same state.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(PLAYLIST_ID_KEY, playlistId);
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addString(FIELDS_KEY, fields);
        settings.addBoolean(FIELDS_ENABLED_KEY, fieldsEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(ADDITIONAL_TYPES_KEY, additionalTypes);
        settings.addBoolean(ADDITIONAL_TYPES_ENABLED_KEY, additionalTypesEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each missing key falls back to its default, so settings saved without a key still load, and
     * booleans fall back to false.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        playlistId = settings.getString(PLAYLIST_ID_KEY, PLAYLIST_ID_DEFAULT_VALUE);
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        fields = settings.getString(FIELDS_KEY, FIELDS_DEFAULT_VALUE);
        fieldsEnabled = settings.getBoolean(FIELDS_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        additionalTypes = settings.getString(ADDITIONAL_TYPES_KEY, ADDITIONAL_TYPES_DEFAULT_VALUE);
        additionalTypesEnabled = settings.getBoolean(ADDITIONAL_TYPES_ENABLED_KEY, false);
        // A missing result format becomes the literal raw_response rather than the constructor's
        // default, and getResponseMapper must then find a mapper with that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only playlistId and resultFormat are checked, and null or empty throws. The optional values
     * and the limit range are not examined.
     */
    void validateSettings() throws InvalidSettingsException {
        if (playlistId == null || playlistId.isEmpty())
            throw new InvalidSettingsException("Value for “Playlist Id” is required.");
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    String playlistId() {
        return playlistId;
    }

    void playlistId(final String value) {
        playlistId = value;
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

    String fields() {
        return fields;
    }

    void fields(final String value) {
        fields = value;
    }

    boolean fieldsEnabled() {
        return fieldsEnabled;
    }

    void fieldsEnabled(final boolean value) {
        fieldsEnabled = value;
    }

    int limit() {
        return limit;
    }

    void limit(final int value) {
        limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(final boolean value) {
        limitEnabled = value;
    }

    int offset() {
        return offset;
    }

    void offset(final int value) {
        offset = value;
    }

    boolean offsetEnabled() {
        return offsetEnabled;
    }

    void offsetEnabled(final boolean value) {
        offsetEnabled = value;
    }

    String additionalTypes() {
        return additionalTypes;
    }

    void additionalTypes(final String value) {
        additionalTypes = value;
    }

    boolean additionalTypesEnabled() {
        return additionalTypesEnabled;
    }

    void additionalTypesEnabled(final boolean value) {
        additionalTypesEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Returns the first MAPPERS entry whose identifier equals the stored format exactly. With no
     * match, including a null format since equals(null) is false, orElseThrow throws
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
