/*
 * Holds the options of a search request (query text, one or more item types, and optional market,
 * limit, offset and include-external values each paired with an enabled flag) plus the choice of
 * how the response becomes a table. saveSettingsTo and loadSettingsFrom move the values between
 * these fields and a KNIME settings object by key, and validateSettings checks the required ones.
 * The result format is stored as an identifier that getResponseMapper resolves against MAPPERS, so
 * it must equal the identifier of one of them.
 */
package com.bratavan.nodes.spotify.v1.operation.search;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchNodeSettings {

    private static final String Q_KEY = "q";
    private static final String Q_DEFAULT_VALUE = null;
    private String q = Q_DEFAULT_VALUE;

    static final String[] TYPE_VALUES = {"album", "artist", "playlist", "track", "show", "episode", "audiobook"};
    private static final String TYPE_KEY = "type";
    /**
     * The default is a one-element array holding the first allowed type, so an unconfigured
     * instance searches albums only.
     */
    private static final String[] TYPE_DEFAULT_VALUE = {TYPE_VALUES[0]};
    private String[] type = TYPE_DEFAULT_VALUE;

    private static final String MARKET_KEY = "market";
    private static final String MARKET_DEFAULT_VALUE = null;
    private String market = MARKET_DEFAULT_VALUE;
    private static final String MARKET_ENABLED_KEY = "marketEnabled";
    /**
     * Each optional value is stored apart from its enabled flag, so clearing the flag keeps the
     * last value; both are saved and loaded under their own keys.
     */
    private boolean marketEnabled = false;

    private static final String LIMIT_KEY = "limit";
    static final Integer LIMIT_DEFAULT_VALUE = 20;
    static final Integer LIMIT_MINIMUM_VALUE = 1;
    /**
     * Inclusive bounds of 1 to 50 with a default of 20, visible to the package; validateSettings
     * here does not compare limit or offset against them.
     */
    static final Integer LIMIT_MAXIMUM_VALUE = 50;
    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    static final Integer OFFSET_MINIMUM_VALUE = 0;
    /**
     * Same pattern as limit: offset runs from 0 to 1000 and starts at 0.
     */
    static final Integer OFFSET_MAXIMUM_VALUE = 1000;
    private int offset = OFFSET_DEFAULT_VALUE;
    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    static final String[] INCLUDE_EXTERNAL_VALUES = {"audio"};
    private static final String INCLUDE_EXTERNAL_KEY = "includeExternal";
    private static final String INCLUDE_EXTERNAL_DEFAULT_VALUE = INCLUDE_EXTERNAL_VALUES[0];
    private String includeExternal = INCLUDE_EXTERNAL_DEFAULT_VALUE;
    private static final String INCLUDE_EXTERNAL_ENABLED_KEY = "includeExternalEnabled";
    private boolean includeExternalEnabled = false;

    /**
     * The first mapper's Jolt shift moves each top-level result list into a column index of row 0,
     * and the body columns are added in the same order, so the two must stay aligned: tracks goes
     * to index 0 and the first column is Tracks, albums goes to index 2 and the third column is
     * Albums. The second mapper keeps the body only.
     */
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"tracks\":\"rows[0][0]\",\"artists\":\"rows[0][1]\",\"albums\":\"rows[0][2]\",\"playlists\":\"rows[0][3]\",\"shows\":\"rows[0][4]\",\"episodes\":\"rows[0][5]\",\"audiobooks\":\"rows[0][6]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Tracks", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Artists", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Albums", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Playlists", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Shows", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Episodes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Audiobooks", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * A fresh instance therefore uses the first mapper, the seven-column table form.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(Q_KEY, q);
        settings.addStringArray(TYPE_KEY, type);
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(INCLUDE_EXTERNAL_KEY, includeExternal);
        settings.addBoolean(INCLUDE_EXTERNAL_ENABLED_KEY, includeExternalEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Every read supplies a fallback, so settings saved without a key still load, restoring
        // the field defaults declared above.
        q = settings.getString(Q_KEY, Q_DEFAULT_VALUE);
        type = settings.getStringArray(TYPE_KEY, TYPE_DEFAULT_VALUE);
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        includeExternal = settings.getString(INCLUDE_EXTERNAL_KEY, INCLUDE_EXTERNAL_DEFAULT_VALUE);
        includeExternalEnabled = settings.getBoolean(INCLUDE_EXTERNAL_ENABLED_KEY, false);
        // Unlike the field default, a missing key falls back to the literal "raw_response", which
        // getResponseMapper must then find among the identifiers of MAPPERS.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the query, at least one type and a non-empty result format are required, and the first
     * failing check throws; optional values, their flags and the limit and offset ranges are not
     * checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (q == null || q.isEmpty()) {
            throw new InvalidSettingsException("Value for “Q” is required.");
        }
        if (type == null || type.length == 0) {
            throw new InvalidSettingsException("Value for “Type” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String q() {
        return q;
    }

    void q(final String value) {
        this.q = value;
    }

    /**
     * Returns the stored array itself, and the setter stores the caller's array, so later changes
     * to either array change these settings.
     */
    String[] type() {
        return type;
    }

    void type(final String[] value) {
        this.type = value;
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

    void marketEnabled(final boolean enabled) {
        this.marketEnabled = enabled;
    }

    int limit() {
        return limit;
    }

    void limit(final int value) {
        this.limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(final boolean enabled) {
        this.limitEnabled = enabled;
    }

    int offset() {
        return offset;
    }

    void offset(final int value) {
        this.offset = value;
    }

    boolean offsetEnabled() {
        return offsetEnabled;
    }

    void offsetEnabled(final boolean enabled) {
        this.offsetEnabled = enabled;
    }

    String includeExternal() {
        return includeExternal;
    }

    void includeExternal(final String value) {
        this.includeExternal = value;
    }

    boolean includeExternalEnabled() {
        return includeExternalEnabled;
    }

    void includeExternalEnabled(final boolean enabled) {
        this.includeExternalEnabled = enabled;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Linear search of MAPPERS for the first entry whose identifier equals resultFormat;
     * Optional.orElseThrow() raises NoSuchElementException when none matches, and a null
     * resultFormat never matches because equals is called on the mapper's identifier.
     */
    ResponseMapper getResponseMapper() {
        String identifier = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(identifier)).findFirst().orElseThrow();
    }

}
