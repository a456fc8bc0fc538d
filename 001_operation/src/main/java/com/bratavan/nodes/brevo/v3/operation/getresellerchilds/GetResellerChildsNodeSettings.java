/*
 * Holds the node's five options, their storage keys and defaults, and copies them to and from
 * KNIME NodeSettings. Limit and offset are each stored together with an enabled flag. resultFormat
 * keeps a mapper identifier, which getResponseMapper resolves against MAPPERS. The dialog and the
 * model each own a separate instance and share values only through the saved NodeSettings.
 */
package com.bratavan.nodes.brevo.v3.operation.getresellerchilds;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetResellerChildsNodeSettings {
    private final static String LIMIT_KEY = "limit";
    /**
     * The dialog spinner uses these bounds (0 to 20, default 10); nothing in this class clamps a
     * stored or loaded value to them.
     */
    final static Integer LIMIT_DEFAULT_VALUE = Integer.valueOf(10);
    final static Integer LIMIT_MINIMUM_VALUE = Integer.valueOf(0);
    final static Integer LIMIT_MAXIMUM_VALUE = Integer.valueOf(20);

    private int limit = GetResellerChildsNodeSettings.LIMIT_DEFAULT_VALUE.intValue();

    private final static String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;

    private final static String OFFSET_KEY = "offset";
    final static Integer OFFSET_DEFAULT_VALUE = Integer.valueOf(0);
    /**
     * Null bounds make the dialog's offset spinner unbounded.
     */
    final static Integer OFFSET_MINIMUM_VALUE = null;
    final static Integer OFFSET_MAXIMUM_VALUE = null;

    private int offset = GetResellerChildsNodeSettings.OFFSET_DEFAULT_VALUE.intValue();

    private final static String OFFSET_ENABLED_KEY = "offsetEnabled";

    private boolean offsetEnabled = false;

    /**
     * There is a single mapper, built with withBody(); its identifier is the default result format
     * and the only choice in the dialog.
     */
    final static ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    private final static String RESULT_FORMAT_KEY = "resultFormat";
    private final static String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = GetResellerChildsNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(LIMIT_KEY, this.limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, this.limitEnabled);

        settings.addInt(OFFSET_KEY, this.offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, this.offsetEnabled);

        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Keys that are missing fall back to defaults: limit to 10, offset to 0, and both flags to
        // false.
        this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);

        this.offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        this.offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);

        // A missing result format becomes "raw_response", which getResponseMapper then resolves
        // against MAPPERS like any stored value.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; limit and offset are accepted whatever their values.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    int limit() {
        return this.limit;
    }

    void limit(int value) {
        this.limit = value;
    }

    boolean limitEnabled() {
        return this.limitEnabled;
    }

    void limitEnabled(boolean value) {
        this.limitEnabled = value;
    }

    int offset() {
        return this.offset;
    }

    void offset(int value) {
        this.offset = value;
    }

    boolean offsetEnabled() {
        return this.offsetEnabled;
    }

    void offsetEnabled(boolean value) {
        this.offsetEnabled = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Returns the first MAPPERS entry whose identifier equals the stored string; when none
     * matches, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
       String resultFormat = resultFormat();

       return Arrays.stream(MAPPERS)
               .filter(m -> m.identifier().equals(resultFormat))
               .findFirst()
               .orElseThrow();
    }
}
