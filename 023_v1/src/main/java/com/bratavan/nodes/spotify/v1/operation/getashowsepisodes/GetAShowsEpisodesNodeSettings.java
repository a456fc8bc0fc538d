/*
 * Holds the episodes request parameters with their defaults, bounds and storage keys, plus the
 * list of output formats. The dialog and the model each own an instance, and values pass between
 * them only through saveSettingsTo and loadSettingsFrom, using the key constants. Market, limit
 * and offset are each stored with a separate enabled flag. The result format is kept as a mapper
 * identifier that getResponseMapper resolves against MAPPERS.
 */
package com.bratavan.nodes.spotify.v1.operation.getashowsepisodes;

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
 * This class holds the settings of the "GetAShowsEpisodes" node.
 *
 */
class GetAShowsEpisodesNodeSettings {

    private static final String ID_KEY = "id";
    /**
     * A null default makes validateSettings reject a fresh instance until an id is set.
     */
    private static final String ID_DEFAULT_VALUE = null;
    private String id = ID_DEFAULT_VALUE;

    private static final String MARKET_KEY = "market";
    private static final String MARKET_DEFAULT_VALUE = null;
    private String market = MARKET_DEFAULT_VALUE;

    private static final String MARKET_ENABLED_KEY = "marketEnabled";
    /**
     * Off by default, so market is not sent unless enabled.
     */
    private boolean marketEnabled = false;

    private static final String LIMIT_KEY = "limit";
    /**
     * Limit ranges from 1 to 50 with a default of 20; only the dialog spinner applies these
     * bounds.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 20;
    static final Integer LIMIT_MINIMUM_VALUE = 1;
    static final Integer LIMIT_MAXIMUM_VALUE = 50;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the offset spinner unbounded in both directions.
     */
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    /**
     * Order sets the result-format list order and the default, which is index 0.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder() //
                .useJoltMapping("[{\"operation\":\"shift\","
                    + "\"spec\":{" //
                    + "\"href\":\"rows[0][0]\"," + "\"limit\":\"rows[0][1]\","
                    + "\"next\":\"rows[0][2]\"," + "\"offset\":\"rows[0][3]\","
                    + "\"previous\":\"rows[0][4]\"," + "\"total\":\"rows[0][5]\","
                    + "\"items\":\"rows[0][6]\"}" //
                    + "}]")
                .addBodyColumn(
                    new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE)
                            .createSpec()) //
                .addBodyColumn(
                    new DataColumnSpecCreator("Limit", LongCell.LongCellFactory.TYPE)
                            .createSpec()) //
                .addBodyColumn(
                    new DataColumnSpecCreator("Next", StringCell.StringCellFactory.TYPE)
                            .createSpec()) //
                .addBodyColumn(
                    new DataColumnSpecCreator("Offset", LongCell.LongCellFactory.TYPE)
                            .createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Previous",
                    StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(
                    new DataColumnSpecCreator("Total", LongCell.LongCellFactory.TYPE)
                            .createSpec()) //
                .addBodyColumn(
                    new DataColumnSpecCreator("Items", JSONCellFactory.TYPE).createSpec()) //
                .build(),
        new SimpleResponseMapper.Builder() //
                .withBody() //
                .build(),};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Taken from the first mapper, so a new instance defaults to the table format.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including values of disabled parameters, so turning a toggle off and on
     * brings back the earlier value.
     */
    void saveSettingsTo(NodeSettingsWO settings) {

        settings.addString(ID_KEY, id);
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        // An absent key yields the identifier "raw_response", which getResponseMapper must then
        // find in MAPPERS.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only id and result format are checked, each for null or empty; market, limit and offset are
     * not checked here.
     */
    void validateSettings() throws InvalidSettingsException {

        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Getter and setter pairs share a name and differ only by parameter; setters store values
     * without any checks.
     */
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

    int limit() {
        return limit;
    }

    void limit(int value) {
        limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(boolean value) {
        limitEnabled = value;
    }

    int offset() {
        return offset;
    }

    void offset(int value) {
        offset = value;
    }

    boolean offsetEnabled() {
        return offsetEnabled;
    }

    void offsetEnabled(boolean value) {
        offsetEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order by identifier; when nothing matches, orElseThrow raises
     * NoSuchElementException, so configure, execute and the dialog's load fail on an unknown
     * format.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst().orElseThrow();
    }

}
