/*
 * Holds the options of a node that lists admin API keys and moves them to and from KNIME's
 * settings store. Each optional query value (after, order, limit) is paired with an enabled flag,
 * so a value can be kept while it is switched off. saveSettingsTo and loadSettingsFrom use the
 * same keys. Loading falls back to defaults for missing keys, which leaves every enabled flag
 * false. The result format is kept as a mapper identifier string, and getResponseMapper turns it
 * back into a mapper by searching MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeyslist;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AdminApiKeysListNodeSettings {

    private static final String AFTER_KEY = "after";

    /**
     * No default cursor, so after starts as null; a null value is written as-is on save and
     * returned again when the key is absent on load.
     */
    private static final String AFTER_DEFAULT_VALUE = null;

    private String after = AFTER_DEFAULT_VALUE;

    private static final String AFTER_ENABLED_KEY = "afterEnabled";

    private boolean afterEnabled = false;

    /**
     * Choices offered for order; loadSettingsFrom does not check a stored value against this list.
     */
    static final String[] ORDER_VALUES = new String[]{ "asc", "desc" };

    private static final String ORDER_KEY = "order";

    private static final String ORDER_DEFAULT_VALUE = "asc";

    private String order = ORDER_DEFAULT_VALUE;

    private static final String ORDER_ENABLED_KEY = "orderEnabled";

    private boolean orderEnabled = false;

    private static final String LIMIT_KEY = "limit";

    static final Integer LIMIT_DEFAULT_VALUE = 20;

    /**
     * Both bounds are null, so no range is set here and limit accepts any int.
     */
    static final Integer LIMIT_MINIMUM_VALUE = null;

    static final Integer LIMIT_MAXIMUM_VALUE = null;

    /**
     * Unboxed from LIMIT_DEFAULT_VALUE, so a fresh instance starts with limit 20.
     */
    private int limit = LIMIT_DEFAULT_VALUE;

    private static final String LIMIT_ENABLED_KEY = "limitEnabled";

    private boolean limitEnabled = false;

    /**
     * Only one mapper, which maps the response body; its identifier becomes
     * RESULT_FORMAT_DEFAULT_VALUE.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build(),
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(AFTER_KEY, after);
        settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
        settings.addString(ORDER_KEY, order);
        settings.addBoolean(ORDER_ENABLED_KEY, orderEnabled);
        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read has a fallback, so settings lacking a key still load. The result format falls back
     * to the literal "raw_response", which getResponseMapper must find among the MAPPERS
     * identifiers.
     */
    void loadSettingsFrom(NodeSettingsRO settings) {
        after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
        afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
        order = settings.getString(ORDER_KEY, ORDER_DEFAULT_VALUE);
        orderEnabled = settings.getBoolean(ORDER_ENABLED_KEY, false);
        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is required. after, order and limit are not checked, so an empty
     * after or an order outside ORDER_VALUES passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    String after() {
        return after;
    }

    void after(String value) {
        after = value;
    }

    boolean afterEnabled() {
        return afterEnabled;
    }

    void afterEnabled(boolean value) {
        afterEnabled = value;
    }

    String order() {
        return order;
    }

    void order(String value) {
        order = value;
    }

    boolean orderEnabled() {
        return orderEnabled;
    }

    void orderEnabled(boolean value) {
        orderEnabled = value;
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

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals the stored format. If none matches,
     * including when the format is null, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(AdminApiKeysListNodeSettings.MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
