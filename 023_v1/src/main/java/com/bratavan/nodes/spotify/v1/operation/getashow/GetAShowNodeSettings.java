/*
 * Holds the node's four options and persists them under fixed keys in KNIME settings: market text,
 * whether market is sent, show id and result-format identifier. It also defines the two response
 * mappers offered to the user. One reshapes the JSON reply into a single row of eighteen typed
 * columns; the other is a SimpleResponseMapper built withBody. The result format is stored as a
 * mapper identifier string, and getResponseMapper resolves it to a mapper for both the dialog and
 * the model.
 */
package com.bratavan.nodes.spotify.v1.operation.getashow;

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
 * Settings of the GetAShow node.
 *
 */
class GetAShowNodeSettings {

    private static final String MARKET_KEY = "market";
    /**
     * Null default; saveSettingsTo writes it as a null string, and loading an absent key yields
     * null again.
     */
    private static final String MARKET_DEFAULT_VALUE = null;
    private String market = MARKET_DEFAULT_VALUE;

    private static final String MARKET_ENABLED_KEY = "marketEnabled";
    /**
     * Off by default, so a fresh node sends no market parameter.
     */
    private boolean marketEnabled = false;

    private static final String ID_KEY = "id";
    private static final String ID_DEFAULT_VALUE = null;
    private String id = ID_DEFAULT_VALUE;

    /**
     * Array order sets the combo box order, and the first entry is the default format. In the
     * first mapper, the Jolt shift copies each top-level field of the reply into rows[0][n], and
     * index n must match the position of the nth addBodyColumn. For example, "name" goes to
     * rows[0][12], which is the thirteenth column, "Name", a string. A new field therefore needs
     * both a new index and a column at that same position. Arrays and objects such as images or
     * episodes are kept as JSON cells.
     */
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[" +
                            "{\n" +
                            "  \"operation\": \"shift\",\n" +
                            "  \"spec\": {\n" +
                            "    \"available_markets\": \"rows[0][0]\",\n" +
                            "\"copyrights\": \"rows[0][1]\",\n" +
                            "\"description\": \"rows[0][2]\",\n" +
                            "\"html_description\": \"rows[0][3]\",\n" +
                            "\"explicit\": \"rows[0][4]\",\n" +
                            "\"external_urls\": \"rows[0][5]\",\n" +
                            "\"href\": \"rows[0][6]\",\n" +
                            "\"id\": \"rows[0][7]\",\n" +
                            "\"images\": \"rows[0][8]\",\n" +
                            "\"is_externally_hosted\": \"rows[0][9]\",\n" +
                            "\"languages\": \"rows[0][10]\",\n" +
                            "\"media_type\": \"rows[0][11]\",\n" +
                            "\"name\": \"rows[0][12]\",\n" +
                            "\"publisher\": \"rows[0][13]\",\n" +
                            "\"type\": \"rows[0][14]\",\n" +
                            "\"uri\": \"rows[0][15]\",\n" +
                            "\"total_episodes\": \"rows[0][16]\",\n" +
                            "\"episodes\": \"rows[0][17]\"\n" +
                            "  }\n" +
                            "}" +
                            "]")
                    .addBodyColumn(new DataColumnSpecCreator("Available Markets", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Copyrights", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Html Description", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Explicit", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Is Externally Hosted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Languages", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Media Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Publisher", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Total Episodes", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Episodes", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must stay below MAPPERS: static initializers run in textual order, and this reads the first
     * mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current parameters to settings object.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // All four keys are always written, including null market or id, so a later load finds
        // every key present.
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addString(ID_KEY, id);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads the parameters from the NodeSettings object, using defaults for missing entries.
     *
     * @param settings The settings to be loaded.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back to defaults: null for market and id, false for marketEnabled, and
        // the literal identifier "raw_response" for the result format.
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only id and result format are required; market is not checked even when enabled, so an empty
     * market can be sent as an empty query value.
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
     * Each option has a getter and a same-named one-argument setter; setters store the value as
     * given, and checks happen only in validateSettings.
     */
    String market() {
        return market;
    }

    void market(final String value) {
        this.market = value;
    }

    boolean marketEnabled() {
        return marketEnabled;
    }

    void marketEnabled(final boolean value) {
        this.marketEnabled = value;
    }

    String id() {
        return id;
    }

    void id(final String value) {
        this.id = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Linear search over MAPPERS comparing identifiers; the first match wins. When no mapper has
     * the stored identifier, orElseThrow raises NoSuchElementException, which reaches the dialog's
     * load or the model's configure and execute.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = this.resultFormat();
        return Arrays.stream(GetAShowNodeSettings.MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
                .orElseThrow();
    }

}
