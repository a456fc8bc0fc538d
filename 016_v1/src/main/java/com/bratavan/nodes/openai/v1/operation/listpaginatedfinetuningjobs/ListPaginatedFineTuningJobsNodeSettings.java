/*
 * Holds the settings for listing paginated fine-tuning jobs: the after cursor and the limit, each
 * with an enable flag, plus the result format identifier. saveSettingsTo and loadSettingsFrom move
 * these to and from KNIME settings under fixed keys. validateSettings checks only the result
 * format, and getResponseMapper turns the stored identifier back into a mapper from MAPPERS. The
 * dialog and the node model each keep their own instance.
 */
package com.bratavan.nodes.openai.v1.operation.listpaginatedfinetuningjobs;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListPaginatedFineTuningJobsNodeSettings {

    private static final String AFTER_KEY = "after";
    /**
     * With a null default, after loads as null whenever its key is missing.
     */
    private static final String AFTER_DEFAULT_VALUE = null;
    private String after = AFTER_DEFAULT_VALUE;

    private static final String AFTER_ENABLED_KEY = "afterEnabled";

    /**
     * Off by default, so no after parameter is sent until it is switched on.
     */
    private boolean afterEnabled = false;

    private static final String LIMIT_KEY = "limit";
    /**
     * Also the spinner's starting value and the initial value of the int field below, which
     * unboxes it.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 20;

    /**
     * This null, like the maximum, is passed to the dialog's spinner and leaves the limit without
     * a bound there.
     */
    static final Integer LIMIT_MINIMUM_VALUE = null;

    static final Integer LIMIT_MAXIMUM_VALUE = null;

    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;

    /**
     * Single mapper; its identifier is the field default for the result format, and the dialog's
     * combo box lists this array.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new SimpleResponseMapper.Builder().withBody().build()};


    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves the node's settings to the given NodeSettings object.
     *
     * @param settings The NodeSettings object where the node's settings will be saved.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {

        // All five values are written even when a flag is off, so a disabled value survives a save
        // and reload.
        settings.addString(AFTER_KEY, after);
        settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Loads the node's settings from the given NodeSettings object.
     *
     * @param settings The NodeSettings object from which the node's settings will be loaded.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {

        after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
        afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        // A missing key falls back to the literal raw_response rather than to
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates the node's settings.
     *
     * @throws InvalidSettingsException when the result format is missing.
     */
    void validateSettings() throws InvalidSettingsException {

        // Only the result format is checked; after and limit pass through as stored, including a
        // null after.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String after() {
        return this.after;
    }

    void after(final String after) {
        this.after = after;
    }

    boolean afterEnabled() {
        return this.afterEnabled;
    }

    void afterEnabled(final boolean afterEnabled) {
        this.afterEnabled = afterEnabled;
    }

    int limit() {
        return this.limit;
    }

    void limit(final int limit) {
        this.limit = limit;
    }

    boolean limitEnabled() {
        return this.limitEnabled;
    }

    void limitEnabled(final boolean limitEnabled) {
        this.limitEnabled = limitEnabled;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored value; with no match,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
