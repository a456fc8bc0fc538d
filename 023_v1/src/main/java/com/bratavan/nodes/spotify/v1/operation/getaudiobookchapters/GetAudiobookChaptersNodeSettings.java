/*
 * Holds the node's configuration values, their defaults and bounds, and the persistence keys. It
 * also defines the list of response mappers that the result format chooses from. The dialog and
 * the model each own an instance and exchange values through NodeSettings. They use saveSettingsTo
 * and loadSettingsFrom to move the values, validateSettings to check them, and getResponseMapper
 * to turn the stored format identifier into a mapper.
 */
package com.bratavan.nodes.spotify.v1.operation.getaudiobookchapters;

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

class GetAudiobookChaptersNodeSettings {

    private static final String ID_KEY = "id";
    /**
     * Id defaults to null, so validateSettings fails until a value is entered.
     */
    private static final String ID_DEFAULT_VALUE = null;
    private String id = ID_DEFAULT_VALUE;

    private static final String MARKET_KEY = "market";
    private static final String MARKET_DEFAULT_VALUE = null;
    private String market = MARKET_DEFAULT_VALUE;

    private static final String MARKET_ENABLED_KEY = "marketEnabled";
    private boolean marketEnabled = false;

    private static final String LIMIT_KEY = "limit";
    /**
     * These bounds are used only by the dialog's spinner; validateSettings does not check limit or
     * offset.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 20;
    static final Integer LIMIT_MINIMUM_VALUE = 1;
    static final Integer LIMIT_MAXIMUM_VALUE = 50;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    /**
     * The first mapper applies a Jolt shift that moves the top-level fields href, limit, next,
     * offset, previous, total and items into row 0, cells 0 to 6. The body columns declared after
     * it follow the same order and types, so the Jolt cell indexes and the column order must
     * change together. The second mapper works from the raw response body.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"href\":\"rows[0][0]\","
            + "\"limit\":\"rows[0][1]\",\"next\":\"rows[0][2]\",\"offset\":\"rows[0][3]\",\"previous\":\"rows["
            + "0][4]\",\"total\":\"rows[0][5]\",\"items\":\"rows[0][6]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Limit", LongCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Next", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Offset", LongCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Previous", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Total", LongCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Items", JSONCellFactory.TYPE).createSpec())
                .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * A new instance starts with the first mapper's identifier, so its table layout is the
     * default.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        // Every field is written, including disabled optional values, so their values survive a
        // round trip.
        settings.addString(ID_KEY, id);
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        // When the key is absent, the fallback is the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper fails unless some mapper has that
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only Id and result format are required. Market may stay null even while marketEnabled is
     * true.
     */
    void validateSettings() throws InvalidSettingsException {
        if ((id == null) || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }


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
     * Searches MAPPERS in order for the first mapper whose identifier equals the stored string. If
     * none matches, it throws NoSuchElementException, which surfaces in configure, execute and the
     * dialog's loadSettingsFrom.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
