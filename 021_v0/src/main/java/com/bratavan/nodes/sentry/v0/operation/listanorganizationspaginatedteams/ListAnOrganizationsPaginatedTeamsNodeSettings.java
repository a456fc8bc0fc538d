/*
 * Holds the parameters of a request node that lists an organization's teams, and moves them to and
 * from the node framework's settings store. Callers fill the fields through the paired getter and
 * setter methods. saveSettingsTo writes every field under its key, and loadSettingsFrom reads them
 * back, using defaults for keys that are absent. Each optional query value has an enabled flag,
 * and both are stored whatever the flag's state, so a disabled value survives a save and load.
 * getResponseMapper turns the stored result format string back into one of the mappers in MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationspaginatedteams;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAnOrganizationsPaginatedTeamsNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String START_INDEX_KEY = "startIndex";
    /**
     * The start index defaults to 1 and count to 100, and these are unboxed into the int fields
     * below. The minimum and maximum constants are package-visible and are not read inside this
     * class.
     */
    static final Integer START_INDEX_DEFAULT_VALUE = 1;
    static final Integer START_INDEX_MINIMUM_VALUE = 1;
    static final Integer START_INDEX_MAXIMUM_VALUE = null;
    private int startIndex = START_INDEX_DEFAULT_VALUE;
    private static final String START_INDEX_ENABLED_KEY = "startIndexEnabled";
    private boolean startIndexEnabled = false;

    private static final String COUNT_KEY = "count";
    static final Integer COUNT_DEFAULT_VALUE = 100;
    static final Integer COUNT_MINIMUM_VALUE = Integer.valueOf(0);
    static final Integer COUNT_MAXIMUM_VALUE = null;
    private int count = COUNT_DEFAULT_VALUE;
    private static final String COUNT_ENABLED_KEY = "countEnabled";
    private boolean countEnabled = false;

    private static final String FILTER_KEY = "filter";
    private static final String FILTER_DEFAULT_VALUE = null;
    private String filter = FILTER_DEFAULT_VALUE;
    private static final String FILTER_ENABLED_KEY = "filterEnabled";
    private boolean filterEnabled = false;

    private static final String EXCLUDED_ATTRIBUTES_KEY = "excludedAttributes";
    /**
     * The default array has length one and holds a null element. loadSettingsFrom returns this
     * same array instance when the key is absent.
     */
    private static final String[] EXCLUDED_ATTRIBUTES_DEFAULT_VALUE = new String[1];
    private String[] excludedAttributes = EXCLUDED_ATTRIBUTES_DEFAULT_VALUE;
    private static final String EXCLUDED_ATTRIBUTES_ENABLED_KEY = "excludedAttributesEnabled";
    private boolean excludedAttributesEnabled = false;

    /**
     * The first mapper uses a Jolt shift to place five top-level fields of the response body into
     * a single row. Cell indices 0 to 4 follow the order of the body columns added below. For a
     * body such as {"totalResults": 42, "Resources": [...]}, the 42 lands in cell 1, the "Total
     * Results" long column, and the array lands in cell 4 as JSON. The second mapper is built with
     * only the body included.
     */
    static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"schemas\":\"rows[0][0]\",\"totalResults\":\"rows[0][1]\",\"startIndex\":\"rows[0][2]\",\"itemsPerPage\":\"rows[0][3]\",\"Resources\":\"rows[0][4]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Schemas", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Total Results", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Start Index", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Items Per Page", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Resources", JSONCellFactory.TYPE).createSpec()).build(),
        new SimpleResponseMapper.Builder().withBody().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * This line must stay below MAPPERS, because static fields initialize in source order and
     * reading MAPPERS[0] earlier would hit a null array and fail class initialization. The default
     * format is therefore the identifier of the table-transforming mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes all ten values, whether or not their flags are enabled. Each key must match the one
     * read in loadSettingsFrom, otherwise the value silently falls back to its default on load.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addInt(START_INDEX_KEY, startIndex);
        settings.addBoolean(START_INDEX_ENABLED_KEY, startIndexEnabled);
        settings.addInt(COUNT_KEY, count);
        settings.addBoolean(COUNT_ENABLED_KEY, countEnabled);
        settings.addString(FILTER_KEY, filter);
        settings.addBoolean(FILTER_ENABLED_KEY, filterEnabled);
        settings.addStringArray(EXCLUDED_ATTRIBUTES_KEY, excludedAttributes);
        settings.addBoolean(EXCLUDED_ATTRIBUTES_ENABLED_KEY, excludedAttributesEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Every read passes a default, so settings saved before a key existed still load without an
     * exception. The result format falls back to the literal "raw_response", so a missing key
     * selects whichever mapper carries that identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        startIndex = settings.getInt(START_INDEX_KEY, START_INDEX_DEFAULT_VALUE);
        startIndexEnabled = settings.getBoolean(START_INDEX_ENABLED_KEY, false);
        count = settings.getInt(COUNT_KEY, COUNT_DEFAULT_VALUE);
        countEnabled = settings.getBoolean(COUNT_ENABLED_KEY, false);
        filter = settings.getString(FILTER_KEY, FILTER_DEFAULT_VALUE);
        filterEnabled = settings.getBoolean(FILTER_ENABLED_KEY, false);
        excludedAttributes = settings.getStringArray(EXCLUDED_ATTRIBUTES_KEY, EXCLUDED_ATTRIBUTES_DEFAULT_VALUE);
        excludedAttributesEnabled = settings.getBoolean(EXCLUDED_ATTRIBUTES_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the organization and the result format are checked, and for each, null and the empty
     * string both fail. The optional values and their bounds are not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String organizationIdOrSlug) {
        this.organizationIdOrSlug = organizationIdOrSlug;
    }

    int startIndex() {
        return startIndex;
    }

    void startIndex(final int startIndex) {
        this.startIndex = startIndex;
    }

    boolean startIndexEnabled() {
        return startIndexEnabled;
    }

    void startIndexEnabled(final boolean startIndexEnabled) {
        this.startIndexEnabled = startIndexEnabled;
    }

    int count() {
        return count;
    }

    void count(final int count) {
        this.count = count;
    }

    boolean countEnabled() {
        return countEnabled;
    }

    void countEnabled(final boolean countEnabled) {
        this.countEnabled = countEnabled;
    }

    String filter() {
        return filter;
    }

    void filter(final String filter) {
        this.filter = filter;
    }

    boolean filterEnabled() {
        return filterEnabled;
    }

    void filterEnabled(final boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to its elements alter these
     * settings.
     */
    String[] excludedAttributes() {
        return excludedAttributes;
    }

    void excludedAttributes(final String[] excludedAttributes) {
        this.excludedAttributes = excludedAttributes;
    }

    boolean excludedAttributesEnabled() {
        return excludedAttributesEnabled;
    }

    void excludedAttributesEnabled(final boolean excludedAttributesEnabled) {
        this.excludedAttributesEnabled = excludedAttributesEnabled;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Scans MAPPERS in order and returns the first whose identifier equals the stored format. If
     * none matches, orElseThrow raises NoSuchElementException. A null format matches nothing,
     * because equals(null) is false, so it takes the same path.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
