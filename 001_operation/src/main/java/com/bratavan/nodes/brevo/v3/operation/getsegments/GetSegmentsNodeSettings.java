/*
 * Holds the options for a segments request (limit, offset and sort, each with its own enabled
 * flag) plus the chosen result format. saveSettingsTo writes them to node settings under fixed
 * keys, and loadSettingsFrom reads them back, falling back to defaults for absent keys.
 * getResponseMapper turns the stored format identifier back into one of the MAPPERS instances. The
 * enabled flags are only stored here; nothing in this class makes a value depend on its flag.
 */
package com.bratavan.nodes.brevo.v3.operation.getsegments;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetSegmentsNodeSettings {

    // Limit
    private static final String LIMIT_KEY = "limit";
    /**
     * Default 10 and bounds 0 to 50 are package-visible constants, but this class never clamps
     * limit to them, so any int given to the setter is saved and loaded unchanged.
     */
    final static Integer LIMIT_DEFAULT_VALUE = 10;
    final static Integer LIMIT_MINIMUM_VALUE = 0;
    final static Integer LIMIT_MAXIMUM_VALUE = 50;

    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;

    // Offset
    private static final String OFFSET_KEY = "offset";
    final static Integer OFFSET_DEFAULT_VALUE = 0;
    /**
     * Null Integer bounds mean no minimum or maximum is declared for offset.
     */
    final static Integer OFFSET_MINIMUM_VALUE = null;
    final static Integer OFFSET_MAXIMUM_VALUE = null;

    private int offset = OFFSET_DEFAULT_VALUE;
    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";

    private boolean offsetEnabled = false;

    // Sort
    final static String[] SORT_VALUES = new String[] { "asc", "desc" };

    private static final String SORT_KEY = "sort";
    /**
     * Used both as the field's initial value and as the load fallback, so a missing sort key
     * yields "desc".
     */
    private static final String SORT_DEFAULT_VALUE = "desc";

    private String sort = SORT_DEFAULT_VALUE;
    private static final String SORT_ENABLED_KEY = "sortEnabled";

    private boolean sortEnabled = false;

    // Result format
    final static ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static fields initialize in textual order, so MAPPERS must stay above this line or this
     * would dereference null; the default is the identifier of the first and only mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Every value is written regardless of its enabled flag, so unticking an option keeps its last
     * value for when it is ticked again.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each key is read with a fallback, so settings saved without some key still load instead of
     * throwing; note resultFormat falls back to the literal "raw_response", not to
     * RESULT_FORMAT_DEFAULT_VALUE.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is required; limit range, offset and sort values are not checked
     * here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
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
        this.limitEnabled = value;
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
        this.offsetEnabled = value;
    }

    String sort() {
        return sort;
    }

    void sort(final String value) {
        sort = value;
    }

    boolean sortEnabled() {
        return sortEnabled;
    }

    void sortEnabled(final boolean value) {
        this.sortEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Linear search of MAPPERS by identifier; a stored format that matches none, including null,
     * makes orElseThrow throw NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
