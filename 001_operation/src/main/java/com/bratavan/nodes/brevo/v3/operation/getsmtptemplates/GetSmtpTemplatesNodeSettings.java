/*
 * Holds every option of the node as a plain field with its settings key and default value, and
 * writes them to and reads them from KNIME NodeSettings. The dialog and the model each keep their
 * own instance, so they agree only through the keys. Each optional parameter pairs a value with an
 * enable flag, and the value is kept even while disabled. The result format is stored as a mapper
 * identifier and resolved to a ResponseMapper from MAPPERS on demand.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmtptemplates;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetSmtpTemplatesNodeSettings {

    // Options
    private static final String TEMPLATE_STATUS_KEY = "templateStatus";
    private static final boolean TEMPLATE_STATUS_DEFAULT_VALUE = false;
    private boolean templateStatus = TEMPLATE_STATUS_DEFAULT_VALUE;
    private static final String TEMPLATE_STATUS_ENABLED_KEY = "templateStatusEnabled";
    /**
     * Every enable flag defaults to false, so a freshly created node sends no optional parameters.
     */
    private boolean templateStatusEnabled = false;

    private static final String LIMIT_KEY = "limit";
    /**
     * These are Integer rather than int because the dialog passes them straight into
     * SpinnerNumberModel, where a null bound is allowed.
     */
    static final Integer LIMIT_DEFAULT_VALUE = 50;
    static final Integer LIMIT_MINIMUM_VALUE = 0;
    static final Integer LIMIT_MAXIMUM_VALUE = 1000;
    private int limit = LIMIT_DEFAULT_VALUE;
    private static final String LIMIT_ENABLED_KEY = "limitEnabled";
    private boolean limitEnabled = false;

    private static final String OFFSET_KEY = "offset";
    static final Integer OFFSET_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the offset spinner unbounded. Nothing else limits the stored offset.
     */
    static final Integer OFFSET_MINIMUM_VALUE = null;
    static final Integer OFFSET_MAXIMUM_VALUE = null;
    private int offset = OFFSET_DEFAULT_VALUE;
    private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
    private boolean offsetEnabled = false;

    /**
     * The dialog's sort combo lists these values. loadSettingsFrom does not check a stored value
     * against them.
     */
    static final String[] SORT_VALUES = new String[]{ "asc", "desc" };
    private static final String SORT_KEY = "sort";
    private static final String SORT_DEFAULT_VALUE = "desc";
    private String sort = SORT_DEFAULT_VALUE;
    private static final String SORT_ENABLED_KEY = "sortEnabled";
    private boolean sortEnabled = false;

    /**
     * MAPPERS holds a single mapper, and its identifier serves as the default result format.
     */
    static final ResponseMapper[] MAPPERS =
        new ResponseMapper[]{new SimpleResponseMapper.Builder().withBody().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


    /**
     * Keys written here must match those read in loadSettingsFrom, or saved values silently fall
     * back to defaults when loaded.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {

        settings.addBoolean(TEMPLATE_STATUS_KEY, templateStatus);
        settings.addBoolean(TEMPLATE_STATUS_ENABLED_KEY, templateStatusEnabled);

        settings.addInt(LIMIT_KEY, limit);
        settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);

        settings.addInt(OFFSET_KEY, offset);
        settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);

        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {

        // Each getter takes a default, so a missing key yields the default instead of an
        // exception.
        templateStatus = settings.getBoolean(TEMPLATE_STATUS_KEY, TEMPLATE_STATUS_DEFAULT_VALUE);
        templateStatusEnabled = settings.getBoolean(TEMPLATE_STATUS_ENABLED_KEY, false);

        limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
        limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);

        offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
        offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);

        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);

        // Falls back to the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
        // getResponseMapper resolves it only if a mapper in MAPPERS has that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only resultFormat is checked. Limit, offset and sort are not range-checked here.
     */
    void validateSettings() throws InvalidSettingsException {

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    boolean templateStatus() {
        return templateStatus;
    }

    void templateStatus(boolean value) {
        templateStatus = value;
    }

    boolean templateStatusEnabled() {
        return templateStatusEnabled;
    }

    void templateStatusEnabled(boolean value) {
        templateStatusEnabled = value;
    }

    int limit() {
        return limit;
    }

    void limit(int value) {
        this.limit = value;
    }

    boolean limitEnabled() {
        return limitEnabled;
    }

    void limitEnabled(boolean value) {
        this.limitEnabled = value;
    }

    int offset() {
        return offset;
    }

    void offset(int value) {
        this.offset = value;
    }

    boolean offsetEnabled() {
        return offsetEnabled;
    }

    void offsetEnabled(boolean value) {
        this.offsetEnabled = value;
    }

    String sort() {
        return sort;
    }

    void sort(String value) {
        this.sort = value;
    }

    boolean sortEnabled() {
        return sortEnabled;
    }

    void sortEnabled(boolean value) {
        this.sortEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // A linear search of MAPPERS by identifier. orElseThrow with no argument throws
        // NoSuchElementException when nothing matches. The dialog's load, configure and execute
        // all call this.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
