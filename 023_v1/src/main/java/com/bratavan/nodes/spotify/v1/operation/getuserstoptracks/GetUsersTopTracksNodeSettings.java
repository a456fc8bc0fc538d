/*
 * Holds the options for the top-tracks request, namely time range, limit and offset with their
 * enable flags, plus the result format identifier. It reads and writes them as KNIME settings
 * under fixed keys. The dialog and the model each own an instance, and values pass between the two
 * only through saveSettingsTo and loadSettingsFrom. Values are kept whether or not their flag is
 * on; the model reads the flag to decide whether to send the parameter.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserstoptracks;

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
 * Node settings for the "Get User's Top Tracks" node.
 */
class GetUsersTopTracksNodeSettings {

    // Time Range
    private static final String TIME_RANGE_KEY = "timeRange";
    private static final String TIME_RANGE_DEFAULT_VALUE = "medium_term";
    private String timeRange = TIME_RANGE_DEFAULT_VALUE;

    private static final String TIME_RANGE_ENABLED_KEY = "timeRangeEnabled";
    private boolean timeRangeEnabled = false;

    // Limit
    private static final String LIMIT_KEY = "limit";
    /**
     * These constants also set the dialog spinner's range: 1 to 50, default 20.
     */
    final static Integer LIMIT_DEFAULT_VALUE = 20;
    final static Integer LIMIT_MINIMUM_VALUE = 1;
    final static Integer LIMIT_MAXIMUM_VALUE = 50;
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    // Offset
    private static final String OFFSET_KEY = "offset";
    final static Integer OFFSET_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the offset spinner unbounded, and no range check is made on offset here
     * either.
     */
    final static Integer OFFSET_MINIMUM_VALUE = null;
    final static Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE;

    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    // Result Format
    final static ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"href\":\"rows[0][0]\",\"limit\":\"rows[0][1]\",\"next\":\"rows[0][2]\",\"offset\":\"rows[0][3]\",\"previous\":\"rows[0][4]\",\"total\":\"rows[0][5]\",\"items\":\"rows[0][6]\"}}]")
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
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * MAPPERS[0] applies a Jolt shift that moves href, limit, next, offset, previous, total and
     * items into columns 0 to 6 of a single row. For example, a response with total 37 gives one
     * row whose Total cell is 37 and whose Items cell holds the items array as JSON. MAPPERS[1] is
     * built withBody. The default is the identifier of MAPPERS[0].
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every value is written whatever its enable flag. The keys must stay identical to those in
     * loadSettingsFrom, or saved workflows lose their values.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addString(TIME_RANGE_KEY, this.timeRange);
        settings.addBoolean(TIME_RANGE_ENABLED_KEY, this.timeRangeEnabled);

        settings.addInt(LIMIT_KEY, this.limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, this.limitEnabled);

        settings.addInt(OFFSET_KEY, this.offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, this.offsetEnabled);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each getter returns its default when the key is absent. The result format instead falls back
     * to the literal "raw_response", which getResponseMapper must later resolve to a mapper.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {

        this.timeRange =
                settings.getString(TIME_RANGE_KEY, TIME_RANGE_DEFAULT_VALUE);
        this.timeRangeEnabled =
                settings.getBoolean(TIME_RANGE_ENABLED_KEY, false);

        this.limit =
                settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        this.limitEnabled =
                settings.getBoolean(LIMIT_ENABLED_KEY, false);

        this.offset =
                settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        this.offsetEnabled =
                settings.getBoolean(OFFSET_ENABLED_KEY, false);

        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked here; limit and offset are not range-checked.
     */
    void validateSettings()
            throws InvalidSettingsException {

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    String timeRange() {

        return this.timeRange;
    }

    void timeRange(final String value) {

        this.timeRange = value;
    }

    boolean timeRangeEnabled() {

        return this.timeRangeEnabled;
    }

    void timeRangeEnabled(final boolean value) {

        this.timeRangeEnabled = value;
    }

    int limit() {

        return this.limit;
    }

    void limit(final int value) {

        this.limit = value;
    }

    boolean limitEnabled() {

        return this.limitEnabled;
    }

    void limitEnabled(final boolean value) {

        this.limitEnabled = value;
    }

    int offset() {

        return this.offset;
    }

    void offset(final int value) {

        this.offset = value;
    }

    boolean offsetEnabled() {

        return this.offsetEnabled;
    }

    void offsetEnabled(final boolean value) {

        this.offsetEnabled = value;
    }

    String resultFormat() { return resultFormat; }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // A linear search returns the first mapper whose identifier equals the stored string.
        // Optional.orElseThrow throws NoSuchElementException when no mapper matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
