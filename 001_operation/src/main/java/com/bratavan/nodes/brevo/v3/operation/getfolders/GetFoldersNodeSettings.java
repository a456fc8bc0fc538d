/*
 * Holds the node's five options with their defaults, bounds and the fixed choice lists the dialog
 * offers. It reads and writes them under string keys in the node settings. The dialog and the
 * model each keep their own instance and exchange values only through saved settings.
 * getResponseMapper turns the stored result-format identifier back into one of MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getfolders;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetFoldersNodeSettings {

    private static final String LIMIT_KEY = "limit";

    static final Integer LIMIT_DEFAULT_VALUE = 10;

    /**
     * Limit bounds are enforced only by the dialog spinner; validateSettings does not check them.
     */
    static final Integer LIMIT_MINIMUM_VALUE = 0;

    static final Integer LIMIT_MAXIMUM_VALUE = 50;

    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String OFFSET_KEY = "offset";

    static final Integer OFFSET_DEFAULT_VALUE = 0;

    /**
     * Null bounds leave the offset spinner unlimited in both directions.
     */
    static final Integer OFFSET_MINIMUM_VALUE = null;

    static final Integer OFFSET_MAXIMUM_VALUE = null;

    private int offset = OFFSET_DEFAULT_VALUE;

    static final String[] SORT_VALUES = new String[]{"asc", "desc"};

    private static final String SORT_KEY = "sort";

    private static final String SORT_DEFAULT_VALUE = "desc";

    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";

    private boolean sortEnabled = false;

    /**
     * With a single entry, this mapper is also the default result format. Identifiers here must be
     * unique because lookup takes the first match.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder().withBody().build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(LIMIT_KEY, limit);
        settings.addInt(OFFSET_KEY, offset);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each missing key falls back to a default, so settings lacking a key still load without
        // error.
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the result format is checked; limit, offset and sort are accepted as stored.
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

    int offset() {
        return offset;
    }

    void offset(final int value) {
        offset = value;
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
        sortEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Linear search by identifier; orElseThrow raises NoSuchElementException when no mapper
        // matches the stored value.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
