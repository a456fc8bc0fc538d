/*
 * Holds the settings of a node that sends a paged list request, and moves them between its fields
 * and a KNIME settings store. saveSettingsTo and loadSettingsFrom use the same keys, so a value
 * written by one is read back by the other. Loading falls back to a default for any absent key
 * instead of throwing. Each optional parameter has a value plus a separate enabled flag, and the
 * value is kept even while its flag is off. getResponseMapper turns the stored result-format
 * identifier into one of the MAPPERS entries that shape the response.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsscimmembers;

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

class ListAnOrganizationsScimMembersNodeSettings {

    /**
     * The key strings are the names values are saved under; renaming one makes earlier saved
     * settings load with the default instead.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * A null default means a fresh instance fails validateSettings until an identifier or slug is
     * set.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String START_INDEX_KEY = "startIndex";
    /**
     * These bounds are package-visible constants and validateSettings never checks them, so a
     * value set through the setter is stored and saved unchanged even if it lies outside them. A
     * null maximum means no upper bound when passed to a SpinnerNumberModel.
     */
    static final Integer START_INDEX_DEFAULT_VALUE = 1;
    static final Integer START_INDEX_MINIMUM_VALUE = 1;
    static final Integer START_INDEX_MAXIMUM_VALUE = null;
    private int startIndex = START_INDEX_DEFAULT_VALUE;

    private static final String START_INDEX_ENABLED_KEY = "startIndexEnabled";
    /**
     * Starts off, so a fresh instance carries a start index value without it being enabled.
     */
    private boolean startIndexEnabled = false;

    private static final String COUNT_KEY = "count";
    static final Integer COUNT_DEFAULT_VALUE = 100;
    static final Integer COUNT_MINIMUM_VALUE = 0;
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
     * The default is a one-element array whose single entry is null, not an empty array, and the
     * same array instance is assigned to every new instance until it is loaded or replaced.
     */
    private static final String[] EXCLUDED_ATTRIBUTES_DEFAULT_VALUE = new String[1];
    private String[] excludedAttributes = EXCLUDED_ATTRIBUTES_DEFAULT_VALUE;

    private static final String EXCLUDED_ATTRIBUTES_ENABLED_KEY = "excludedAttributesEnabled";
    private boolean excludedAttributesEnabled = false;

    /**
     * The first mapper uses a Jolt shift to move five top-level response fields into row 0,
     * columns 0 to 4, and the body columns are added in that same order. For example totalResults
     * lands in rows[0][1] and becomes the "Total Results" long cell, so reordering either list
     * without the other puts values under the wrong header. The second mapper is built with body
     * output enabled.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new TransformToTableMapper.Builder()
        .useJoltMapping(
            "[{\"operation\":\"shift\",\"spec\":{\"schemas\":\"rows[0][0]\",\"totalResults\":\"rows[0][1]\",\"startIndex\":\"rows[0][2]\",\"itemsPerPage\":\"rows[0][3]\",\"Resources\":\"rows[0][4]\"}}]")
        .addBodyColumn(new DataColumnSpecCreator("Schemas", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Total Results", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Start Index", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Items Per Page", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Resources", JSONCellFactory.TYPE).createSpec()).build(),
        new SimpleResponseMapper.Builder().withBody().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is the table mapper's identifier, read during static initialization, so MAPPERS
     * must be declared above this line.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, including values whose enabled flag is off, so a later load restores
     * them exactly.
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
        // A missing key here falls back to the literal "raw_response" rather than to the field's
        // default; getResponseMapper resolves it only if one mapper's identifier equals that
        // string.
        resultFormat =
            settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the two required strings are checked, and null and empty both fail; the optional
     * parameters and their bounds are not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if ((organizationIdOrSlug == null) || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    int startIndex() {
        return startIndex;
    }

    void startIndex(final int value) {
        startIndex = value;
    }

    boolean startIndexEnabled() {
        return startIndexEnabled;
    }

    void startIndexEnabled(final boolean value) {
        startIndexEnabled = value;
    }

    int count() {
        return count;
    }

    void count(final int value) {
        count = value;
    }

    boolean countEnabled() {
        return countEnabled;
    }

    void countEnabled(final boolean value) {
        countEnabled = value;
    }

    String filter() {
        return filter;
    }

    void filter(final String value) {
        filter = value;
    }

    boolean filterEnabled() {
        return filterEnabled;
    }

    void filterEnabled(final boolean value) {
        filterEnabled = value;
    }

    String[] excludedAttributes() {
        return excludedAttributes;
    }

    void excludedAttributes(final String[] value) {
        excludedAttributes = value;
    }

    boolean excludedAttributesEnabled() {
        return excludedAttributesEnabled;
    }

    void excludedAttributesEnabled(final boolean value) {
        excludedAttributesEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Searches MAPPERS in order and returns the first mapper whose identifier equals the stored
     * one. If none matches, including when resultFormat is null, orElseThrow raises
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String identifier = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(identifier)).findFirst().orElseThrow();
    }
}
