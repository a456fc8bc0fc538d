/*
 * Holds the node's request options and result format, and reads and writes them under fixed keys.
 * Each optional query parameter pairs a value with an enable flag that starts as false, so a fresh
 * node sends no parameters. MAPPERS is the one list of result formats: the dialog offers it, the
 * stored string names an entry by identifier, and getResponseMapper resolves that string for both
 * configure and execute.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserstopartists;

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

class GetUsersTopArtistsNodeSettings {

    private static final String TIME_RANGE_KEY = "timeRange";
    /**
     * Used as the initial and fallback text. It reaches the request only after the time range flag
     * is enabled.
     */
    private static final String TIME_RANGE_DEFAULT_VALUE = "medium_term";
    private String timeRange = TIME_RANGE_DEFAULT_VALUE;

    private static final String TIME_RANGE_ENABLED_KEY = "timeRangeEnabled";
    private boolean timeRangeEnabled = false;

    private static final String LIMIT_KEY = "limit";
    /**
     * Package-visible so the dialog's spinner shares this default and the 1 to 50 range. Only the
     * spinner applies the range; validateSettings does not check it.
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
     * Null bounds leave the dialog's offset spinner unbounded.
     */
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    /**
     * Index 0 is the default result format, and the dialog lists the mappers in this order. The
     * first mapper's Jolt shift moves the top-level fields href, limit, next, offset, previous,
     * total and items into row 0, columns 0 to 6. That order must match the addBodyColumn calls.
     * For example, a body with limit 20 yields 20 in the Limit column, and items stays one JSON
     * cell.
     */
    static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"href\":\"rows[0][0]\",\"limit\":\"rows[0][1]\",\"next\":\"rows[0][2]\",\"offset\":\"rows[0][3]\",\"previous\":\"rows[0][4]\",\"total\":\"rows[0][5]\",\"items\":\"rows[0][6]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Href",
                            StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Limit",
                            LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Next",
                            StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Offset",
                            LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Previous",
                            StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Total",
                            LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Items",
                            JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static initialisers run in textual order, so MAPPERS must stay declared above this line or
     * this call would see null.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(TIME_RANGE_KEY, timeRange);
        settings.addBoolean(TIME_RANGE_ENABLED_KEY, timeRangeEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read falls back to a default when its key is absent, so settings saved without a key
     * still load. The result format falls back to the literal raw_response.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        timeRange = settings.getString(TIME_RANGE_KEY, TIME_RANGE_DEFAULT_VALUE);
        timeRangeEnabled = settings.getBoolean(TIME_RANGE_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked. Limit, offset and time range are accepted as they are.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String timeRange() {
        return timeRange;
    }

    void timeRange(String value) {
        timeRange = value;
    }

    boolean timeRangeEnabled() {
        return timeRangeEnabled;
    }

    void timeRangeEnabled(boolean value) {
        timeRangeEnabled = value;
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
     * Returns the first mapper whose identifier equals the stored string. orElseThrow raises
     * NoSuchElementException when no mapper matches.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
