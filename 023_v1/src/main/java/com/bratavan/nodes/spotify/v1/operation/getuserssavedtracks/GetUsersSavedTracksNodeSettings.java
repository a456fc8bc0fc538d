/*
 * Holds the node's options and persists them under fixed keys. Market, limit and offset each have
 * their own enable flag, and the result format is stored as a mapper identifier. The dialog and
 * the model each keep their own instance and exchange values only through saveSettingsTo and
 * loadSettingsFrom. MAPPERS lists the available result formats, and getResponseMapper turns the
 * stored identifier back into one of them. Every enable flag starts false, so a fresh node sends
 * none of the optional query parameters.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserssavedtracks;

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

class GetUsersSavedTracksNodeSettings {

    // Options

    private static final String MARKET_KEY = "market";

    /**
     * Market stays null until set; the dialog then stores the text field's content, which is an
     * empty string when the field is blank.
     */
    private static final String MARKET_DEFAULT_VALUE = null;

    private String market = GetUsersSavedTracksNodeSettings.MARKET_DEFAULT_VALUE;

    private static final String MARKET_ENABLED_KEY = "marketEnabled";

    private boolean marketEnabled = false;

    private static final String LIMIT_KEY = "limit";

    /**
     * The limit default and the 1..50 range are enforced only by the dialog spinner;
     * loadSettingsFrom and the setter accept any int.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 20;

    static final Integer LIMIT_MINIMUM_VALUE = 1;

    static final Integer LIMIT_MAXIMUM_VALUE = 50;

    private int limit = GetUsersSavedTracksNodeSettings.LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";

    static final Integer OFFSET_DEFAULT_VALUE = 0;

    /**
     * Null bounds make the dialog's offset spinner unbounded, and these settings do no range check
     * either.
     */
    static final Integer OFFSET_MINIMUM_VALUE = null;

    static final Integer OFFSET_MAXIMUM_VALUE = null;

    private int offset = GetUsersSavedTracksNodeSettings.OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";

    private boolean offsetEnabled = false;

    /**
     * Index 0 is the default format. The Jolt shift spec moves each top-level response field into
     * row 0 at a fixed column, and the seven body columns are declared in the same order. For
     * example, a body with limit 20, offset 0, total 3 and an items array becomes one row with
     * Limit 20, Offset 0, Total 3 and Items as a JSON cell. The second mapper returns the response
     * body as received.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[" //
                            + "{" //
                            + "\"operation\":\"shift\"," //
                            + "\"spec\":{" //
                            + "\"href\":\"rows[0][0]\"," //
                            + "\"limit\":\"rows[0][1]\"," //
                            + "\"next\":\"rows[0][2]\"," //
                            + "\"offset\":\"rows[0][3]\"," //
                            + "\"previous\":\"rows[0][4]\"," //
                            + "\"total\":\"rows[0][5]\"," //
                            + "\"items\":\"rows[0][6]\"" //
                            + "}" //
                            + "}" //
                            + "]") //
                    .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Limit", LongCell.LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Next", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Offset", LongCell.LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Previous", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Total", LongCell.LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Items", JSONCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder().withBody().build() //
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Must stay below MAPPERS, because static fields initialise in textual order and MAPPERS would
     * otherwise still be null here, so class initialisation would fail.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = GetUsersSavedTracksNodeSettings.MAPPERS[0].identifier();

    private String resultFormat = GetUsersSavedTracksNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all seven keys, including values whose enable flag is off, so toggling a flag back on
     * restores the earlier value.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(GetUsersSavedTracksNodeSettings.MARKET_KEY, this.market);
        settings.addBoolean(GetUsersSavedTracksNodeSettings.MARKET_ENABLED_KEY, this.marketEnabled);
        settings.addInt(GetUsersSavedTracksNodeSettings.LIMIT_KEY, this.limit);
        settings.addBoolean(GetUsersSavedTracksNodeSettings.LIMIT_ENABLED_KEY, this.limitEnabled);
        settings.addInt(GetUsersSavedTracksNodeSettings.OFFSET_KEY, this.offset);
        settings.addBoolean(GetUsersSavedTracksNodeSettings.OFFSET_ENABLED_KEY, this.offsetEnabled);
        settings.addString(GetUsersSavedTracksNodeSettings.RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Every key has a fallback, so settings missing some keys still load without throwing. No
     * range checks are done. The result-format fallback is the literal "raw_response" rather than
     * RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper accepts it only if one of MAPPERS has
     * that identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.market = settings.getString(GetUsersSavedTracksNodeSettings.MARKET_KEY,
                                         GetUsersSavedTracksNodeSettings.MARKET_DEFAULT_VALUE);
        this.marketEnabled = settings.getBoolean(GetUsersSavedTracksNodeSettings.MARKET_ENABLED_KEY, false);
        this.limit = settings.getInt(GetUsersSavedTracksNodeSettings.LIMIT_KEY,
                                     GetUsersSavedTracksNodeSettings.LIMIT_DEFAULT_VALUE);
        this.limitEnabled = settings.getBoolean(GetUsersSavedTracksNodeSettings.LIMIT_ENABLED_KEY, false);
        this.offset = settings.getInt(GetUsersSavedTracksNodeSettings.OFFSET_KEY,
                                      GetUsersSavedTracksNodeSettings.OFFSET_DEFAULT_VALUE);
        this.offsetEnabled = settings.getBoolean(GetUsersSavedTracksNodeSettings.OFFSET_ENABLED_KEY, false);
        this.resultFormat = settings.getString(GetUsersSavedTracksNodeSettings.RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only checks that a result format is present. A non-empty identifier that matches no mapper
     * passes here and fails later in getResponseMapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.resultFormat == null || this.resultFormat.isEmpty()) { throw new InvalidSettingsException(
                "Value for “Result Format” is required."); }
    }

    String market() { return this.market; }

    void market(final String value) { this.market = value; }

    boolean marketEnabled() { return this.marketEnabled; }

    void marketEnabled(final boolean value) { this.marketEnabled = value; }

    int limit() { return this.limit; }

    void limit(final int value) { this.limit = value; }

    boolean limitEnabled() { return this.limitEnabled; }

    void limitEnabled(final boolean value) { this.limitEnabled = value; }

    int offset() { return this.offset; }

    void offset(final int value) { this.offset = value; }

    boolean offsetEnabled() { return this.offsetEnabled; }

    void offsetEnabled(final boolean value) { this.offsetEnabled = value; }

    String resultFormat() { return this.resultFormat; }

    void resultFormat(final String value) { this.resultFormat = value; }

    /**
     * Linear search through MAPPERS returning the first identifier match; orElseThrow throws
     * NoSuchElementException when none matches. The dialog's load, configure and execute all
     * depend on it.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(GetUsersSavedTracksNodeSettings.MAPPERS).filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }

}
