/*
 * Holds the node's five options, two optional strings each paired with an enable flag plus a
 * result-format identifier, and reads and writes them under fixed keys. MAPPERS lists the
 * available result formats: a Jolt-based mapper that flattens the response into one seven-column
 * row, and a simple mapper that keeps the body. Only the format's identifier string is stored, and
 * getResponseMapper resolves it against MAPPERS. The dialog and the model each keep their own
 * instance.
 */
package com.bratavan.nodes.spotify.v1.operation.gettheuserscurrentlyplayingtrack;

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

class GetTheUsersCurrentlyPlayingTrackNodeSettings {

    /**
     * Keys are the persisted names; renaming one makes previously saved workflows fall back to the
     * load defaults.
     */
    private static final String MARKET_KEY = "market";

    /**
     * A null default means no value has been entered yet.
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
     * The order of entries sets the combo box order and the default, since index 0 is used below.
     * The Jolt shift places each top-level field in row 0 at the index of its column, for example
     * "progress_ms" goes to rows[0][2], which is the third column, "Progress Ms".
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"context\":\"rows[0][0]\",\"timestamp\":\"rows[0][1]\",\"progress_ms\":\"rows[0][2]\",\"is_playing\":\"rows[0][3]\",\"item\":\"rows[0][4]\",\"currently_playing_type\":\"rows[0][5]\",\"actions\":\"rows[0][6]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Context", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Timestamp", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Progress Ms", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Is Playing", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Item", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Currently Playing Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Actions", JSONCellFactory.TYPE).createSpec())
                    .build(), new SimpleResponseMapper.Builder().withBody().build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * A fresh instance defaults to the first mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        // Strings are saved even when their checkbox is off, so text survives toggling the option.
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addString(ADDITIONAL_TYPES_KEY, additionalTypes);
        settings.addBoolean(ADDITIONAL_TYPES_ENABLED_KEY, additionalTypesEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        additionalTypes = settings.getString(ADDITIONAL_TYPES_KEY, ADDITIONAL_TYPES_DEFAULT_VALUE);
        additionalTypesEnabled = settings.getBoolean(ADDITIONAL_TYPES_ENABLED_KEY, false);
        // When the key is absent, this falls back to "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE, so a fresh instance and a load without the key can end up
        // with different formats.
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
        return this.market;
    }

    void market(final String value) {
        this.market = value;
    }

    boolean marketEnabled() {
        return this.marketEnabled;
    }

    void marketEnabled(final boolean value) {
        this.marketEnabled = value;
    }

    String additionalTypes() {
        return this.additionalTypes;
    }

    void additionalTypes(final String value) {
        this.additionalTypes = value;
    }

    boolean additionalTypesEnabled() {
        return this.additionalTypesEnabled;
    }

    void additionalTypesEnabled(final boolean value) {
        this.additionalTypesEnabled = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        // Linear search by identifier where the first match wins; an identifier that matches no
        // mapper makes orElseThrow throw NoSuchElementException.
        return Arrays.stream(GetTheUsersCurrentlyPlayingTrackNodeSettings.MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
