/*
 * Holds the node's parameters (limit, offset and market, each with an enable flag, plus a
 * result-format identifier) and moves them to and from node settings under fixed keys. The dialog
 * and the model each keep their own instance, and saveSettingsTo and loadSettingsFrom are the only
 * bridge between them. The result format is stored as a string and resolved against the two
 * mappers in MAPPERS by getResponseMapper.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserssavedalbums;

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
 * Settings for the GetUsersSavedAlbums node.
 *
 */
class GetUsersSavedAlbumsNodeSettings {

    // The limit key.
    private static final String LIMIT_KEY = "limit";

    // The limit default value.
    static final Integer LIMIT_DEFAULT_VALUE = 20;
    /**
     * These bounds only configure the dialog's spinner; this class never checks limit against
     * them.
     */
    static final Integer LIMIT_MINIMUM_VALUE = 1;
    static final Integer LIMIT_MAXIMUM_VALUE = 50;

    // The limit.
    private int limit = LIMIT_DEFAULT_VALUE;

    // The limit enabled key.
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    // The limit enabled status.
    private boolean limitEnabled = false;

    // The offset key.
    private static final String OFFSET_KEY = "offset";

    // The offset default value.
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the offset spinner unbounded.
     */
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;

    // The offset.
    private int offset = OFFSET_DEFAULT_VALUE;

    // The offset enabled key.
    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";

    // The offset enabled status.
    private boolean offsetEnabled = false;

    // The market key.
    private static final String MARKET_KEY = "market";

    // The market default value.
    private static final String MARKET_DEFAULT_VALUE = null;

    // The market.
    private String market = MARKET_DEFAULT_VALUE;

    // The market enabled key.
    private static final String MARKET_ENABLED_KEY = "marketEnabled";

    // The market enabled status.
    private boolean marketEnabled = false;

    // The result format mappers.
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{" +
                        "\"operation\":\"shift\"," +
                        "\"spec\":{" +
                          "\"href\":\"rows[0][0]\"," +
                          "\"limit\":\"rows[0][1]\"," +
                          "\"next\":\"rows[0][2]\"," +
                          "\"offset\":\"rows[0][3]\"," +
                          "\"previous\":\"rows[0][4]\"," +
                          "\"total\":\"rows[0][5]\"," +
                          "\"items\":\"rows[0][6]\"" +
                        "}" +
                      "}]")

                .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Limit", LongCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Next", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Offset", LongCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Previous", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Total", LongCell.TYPE).createSpec())


                .addBodyColumn(new DataColumnSpecCreator("Items", JSONCellFactory.TYPE).createSpec())


                .build(),

            new SimpleResponseMapper.Builder().withBody().build()

    };

    // The result format key.
    private static final String RESULT_FORMAT_KEY = "resultFormat";

    // The result format default value.
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    // The result format.
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every value, enabled or not, so a disabled parameter keeps its last value; the keys
     * must match those read in loadSettingsFrom.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Missing keys fall back to limit 20, offset 0, false flags and a null market, and the result
     * format falls back to the literal "raw_response", which getResponseMapper then has to find
     * among MAPPERS.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is required; limit, offset and market are not range- or
     * format-checked here, so their bounds come only from the dialog widgets.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    /**
     * Plain accessor pairs: the no-argument form reads a field and the one-argument form
     * overwrites it without any check.
     */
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
     * Returns the first mapper whose identifier equals the stored string; if none matches,
     * orElseThrow raises NoSuchElementException. The first mapper's Jolt shift moves the top-level
     * href, limit, next, offset, previous, total and items fields into cells 0 to 6 of row 0, in
     * the same order as its seven body columns, with items kept as a single JSON cell. The second
     * is a simple mapper built with the body enabled.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(GetUsersSavedAlbumsNodeSettings.MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
