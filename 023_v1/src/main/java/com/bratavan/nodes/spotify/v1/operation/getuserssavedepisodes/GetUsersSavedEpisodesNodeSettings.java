/*
 * Holds the request options for the saved-episodes node: market, limit and offset, each with its
 * own enabled flag. It also holds a result format identifier that names one of the response
 * mappers. The dialog and the model each keep their own instance and move values through
 * saveSettingsTo and loadSettingsFrom under fixed string keys. getResponseMapper turns the stored
 * identifier back into a mapper from MAPPERS.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserssavedepisodes;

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

class GetUsersSavedEpisodesNodeSettings {

    //--------------------------------------------------------------------------
    // Market

    private static final String MARKET_KEY = "market";

    /**
     * With a null default, a new node stores no market text until one is entered.
     */
    private static final String MARKET_DEFAULT_VALUE = null;

    private String market = MARKET_DEFAULT_VALUE;

    private static final String MARKET_ENABLED_KEY = "marketEnabled";

    private boolean marketEnabled = false;

    //--------------------------------------------------------------------------
    // Limit

    private static final String LIMIT_KEY = "limit";

    /**
     * Package-visible so the dialog can use them as its spinner's start value and bounds. The
     * limit field itself is not clamped to them.
     */
    static final Integer LIMIT_DEFAULT_VALUE = Integer.valueOf(20);
    static final Integer LIMIT_MINIMUM_VALUE = Integer.valueOf(1);
    static final Integer LIMIT_MAXIMUM_VALUE = Integer.valueOf(50);

    private int limit = LIMIT_DEFAULT_VALUE.intValue();

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;

    //--------------------------------------------------------------------------
    // Offset

    private static final String OFFSET_KEY = "offset";

    static final Integer OFFSET_DEFAULT_VALUE = Integer.valueOf(0);
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;

    private int offset = OFFSET_DEFAULT_VALUE.intValue();

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";

    private boolean offsetEnabled = false;

    //--------------------------------------------------------------------------

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"href\":\"rows[0][0]\",\"limit\":\"rows[0][1]\",\"next\":\"rows[0][2]\",\"offset\":\"rows[0][3]\",\"previous\":\"rows[0][4]\",\"total\":\"rows[0][5]\",\"items\":\"rows[0][6]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Limit", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Next", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Offset", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Previous", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Total", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Items", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Defaults to the first entry of MAPPERS, the table mapper. Its Jolt shift moves each
     * top-level field of the reply into one column of a single row, in column order. For example,
     * total goes to rows[0][5], the Long column Total, and items stays JSON in the last column.
     * The second entry is built with withBody only.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    //--------------------------------------------------------------------------

    void saveSettingsTo(final NodeSettingsWO settings) {
        // Every value is written whether or not its parameter is enabled, so turning a flag back
        // on restores the earlier value.
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each key falls back to a default when absent, so settings saved without some key still
        // load.
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE.intValue());
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE.intValue());
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked here; market, limit and offset are accepted as stored.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * In the fluent accessors below, the no-argument form reads a field and the one-argument form
     * replaces it without any check.
     */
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

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        // Searches MAPPERS in order by identifier and returns the first match. If no mapper
        // matches, orElseThrow throws NoSuchElementException.
        final var resultFormat = resultFormat();
        return Arrays
            .stream(GetUsersSavedEpisodesNodeSettings.MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
