/*
 * Holds the user-listing node's options: an optional limit and an optional after cursor, each with
 * its own on/off flag, and the result format. The node model and the dialog each own an instance
 * and exchange values through saveSettingsTo and loadSettingsFrom, which must use the same keys.
 * Only the result format is required.
 */
package com.bratavan.nodes.openai.v1.operation.listusers;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListUsersNodeSettings {

    private static final String LIMIT_KEY = "limit";
    static final Integer LIMIT_DEFAULT_VALUE = 20;
    /**
     * Null bounds give the dialog's spinner no limits, and nothing here checks the limit's range.
     */
    static final Integer LIMIT_MINIMUM_VALUE = null;
    static final Integer LIMIT_MAXIMUM_VALUE = null;
    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    /**
     * The model sends the limit only when this flag is set; the value is kept either way.
     */
    private boolean limitEnabled = false;

    private static final String AFTER_KEY = "after";
    /**
     * Null means no cursor by default; the model adds "after" to the query only when afterEnabled
     * is set.
     */
    private static final String AFTER_DEFAULT_VALUE = null;
    private String after = AFTER_DEFAULT_VALUE;
    private static final String AFTER_ENABLED_KEY = "afterEnabled";
    private boolean afterEnabled = false;

    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder().withBody().build(),
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier of the only mapper, the one built with withBody.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, disabled ones included, so reloading restores the dialog exactly.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(AFTER_KEY, after);
        settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
        afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
        // A missing key falls back to the literal "raw_response", not to
        // RESULT_FORMAT_DEFAULT_VALUE, so getResponseMapper succeeds only if a mapper has that
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the format is checked; limit and after may hold any value, because their flags decide
     * whether they are used.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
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
        limitEnabled = value;
    }

    String after() {return after;}

    void after(final String value) {
        after = value;
    }

    boolean afterEnabled() {
        return afterEnabled;
    }

    void afterEnabled(final boolean value) {
        afterEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Matches the stored identifier against MAPPERS. If nothing matches, orElseThrow throws
     * NoSuchElementException, which reaches both the model's configure and the dialog's load.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
}
