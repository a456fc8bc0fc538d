/*
 * Holds the node's five settings: the market and additional-types values, each with an enable
 * flag, plus a result-format identifier. It saves and loads them under fixed keys and resolves the
 * identifier to one of MAPPERS. The dialog and the model each keep their own instance and exchange
 * values only through NodeSettings.
 */
package com.bratavan.nodes.spotify.v1.operation.getinformationabouttheuserscurrentplayback;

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

class GetInformationAboutTheUsersCurrentPlaybackNodeSettings {

    private static final String MARKET_KEY = "market";
    /**
     * Default is null, so a fresh instance or a config lacking the key yields a null market.
     */
    private static final String MARKET_DEFAULT_VALUE = null;
    private String market = MARKET_DEFAULT_VALUE;
    private static final String MARKET_ENABLED_KEY = "marketEnabled";
    private boolean marketEnabled = false;

    private static final String ADDITIONAL_TYPES_KEY = "additionalTypes";
    private static final String ADDITIONAL_TYPES_DEFAULT_VALUE = null;
    private String additionalTypes = ADDITIONAL_TYPES_DEFAULT_VALUE;
    private static final String ADDITIONAL_TYPES_ENABLED_KEY = "additionalTypesEnabled";
    private boolean additionalTypesEnabled = false;

    /**
     * The first mapper's Jolt shift moves each top-level response field to rows[0][i], where i is
     * its column's position in the addBodyColumn order. For example, "progress_ms" goes to
     * rows[0][5], the sixth column "Progress Ms" of type Long. Reordering either list breaks that
     * match. The second mapper is built with only withBody.
     */
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"device\":\"rows[0][0]\",\"repeat_state\":\"rows[0][1]\",\"shuffle_state\":\"rows[0][2]\",\"context\":\"rows[0][3]\",\"timestamp\":\"rows[0][4]\",\"progress_ms\":\"rows[0][5]\",\"is_playing\":\"rows[0][6]\",\"item\":\"rows[0][7]\",\"currently_playing_type\":\"rows[0][8]\",\"actions\":\"rows[0][9]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Device", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Repeat State", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Shuffle State", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Context", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Timestamp", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Progress Ms", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Is Playing", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Item", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Currently Playing Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Actions", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * A new instance defaults to the first mapper's identifier, so fresh nodes use the ten-column
     * table.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        // Null strings are stored as they are, so loadSettingsFrom gets null back.
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addString(ADDITIONAL_TYPES_KEY, additionalTypes);
        settings.addBoolean(ADDITIONAL_TYPES_ENABLED_KEY, additionalTypesEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        // Each key has a fallback, so loading an older or partial config fills defaults instead of
        // throwing.
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        additionalTypes = settings.getString(ADDITIONAL_TYPES_KEY, ADDITIONAL_TYPES_DEFAULT_VALUE);
        additionalTypesEnabled = settings.getBoolean(ADDITIONAL_TYPES_ENABLED_KEY, false);
        // A config lacking this key gets "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE;
        // getResponseMapper resolves it only if some mapper reports that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; market and additional types may be null or empty even
        // when enabled.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String market() {
        return market;
    }

    void market(String value) {
        this.market = value;
    }

    boolean marketEnabled() {
        return marketEnabled;
    }

    void marketEnabled(boolean value) {
        marketEnabled = value;
    }

    String additionalTypes() {
        return additionalTypes;
    }

    void additionalTypes(String value) {
        this.additionalTypes = value;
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
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Linear search by identifier where the first match wins; if none matches, including when
        // resultFormat is null, orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
