/*
 * Holds the settings for a request that counts an organization's events: a required organization
 * id or slug, group-by keys and an aggregate field, optional filters each paired with an enabled
 * flag, and a result format. saveSettingsTo and loadSettingsFrom write and read every value under
 * the same fixed keys, so a key added to one must be added to the other. validateSettings checks
 * only the required values. getResponseMapper turns the stored result format into one of the
 * MAPPERS entries. Optional values are saved whether or not their flag is on, so turning a filter
 * off keeps its last value.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveeventcountsforanorganizationv2;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveEventCountsForAnOrganizationV2NodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
    /**
     * Choices offered for grouping; GROUP_BY_DEFAULT_VALUE takes its single entry from index 0, so
     * reordering this array changes the default grouping.
     */
    static final String[] GROUP_BY_VALUES = {
            "outcome",
            "category",
            "reason",
            "project"
    };
    private static final String GROUP_BY_KEY = "groupBy";
    /**
     * A one-element array, so a fresh instance groups by "outcome" alone and passes the non-empty
     * check in validateSettings.
     */
    private static final String[] GROUP_BY_DEFAULT_VALUE = {
            GROUP_BY_VALUES[0]
    };
    /**
     * Starts out as the shared default array itself; the setter and loadSettingsFrom replace the
     * reference rather than filling the existing array.
     */
    private String[] groupBy = GROUP_BY_DEFAULT_VALUE;
    static final String[] FIELD_VALUES = {
            "sum(quantity)",
            "sum(times_seen)"
    };
    private static final String FIELD_KEY = "field";
    /**
     * Defaults to the first listed field, "sum(quantity)".
     */
    private static final String FIELD_DEFAULT_VALUE = FIELD_VALUES[0];
    private String field = FIELD_DEFAULT_VALUE;
    private static final String STATS_PERIOD_KEY = "statsPeriod";
    private static final String STATS_PERIOD_DEFAULT_VALUE = null;
    private String statsPeriod = STATS_PERIOD_DEFAULT_VALUE;
    private static final String STATS_PERIOD_ENABLED_KEY = "statsPeriodEnabled";
    /**
     * Each optional value has a flag like this one, false by default; the flag and the value are
     * stored independently, so a value can be set while its flag stays off.
     */
    private boolean statsPeriodEnabled = false;
    private static final String INTERVAL_KEY = "interval";
    private static final String INTERVAL_DEFAULT_VALUE = null;
    private String interval = INTERVAL_DEFAULT_VALUE;
    private static final String INTERVAL_ENABLED_KEY = "intervalEnabled";
    private boolean intervalEnabled = false;
    private static final String START_KEY = "start";
    private static final String START_DEFAULT_VALUE = null;
    private String start = START_DEFAULT_VALUE;
    private static final String START_ENABLED_KEY = "startEnabled";
    private boolean startEnabled = false;
    private static final String END_KEY = "end";
    private static final String END_DEFAULT_VALUE = null;
    private String end = END_DEFAULT_VALUE;
    private static final String END_ENABLED_KEY = "endEnabled";
    private boolean endEnabled = false;
    private static final String PROJECT_KEY = "project";
    /**
     * One slot holding null, not an empty array, so saving an untouched instance writes a project
     * array of length one whose only entry is null.
     */
    private static final String[] PROJECT_DEFAULT_VALUE = new String[1];
    private String[] project = PROJECT_DEFAULT_VALUE;
    private static final String PROJECT_ENABLED_KEY = "projectEnabled";
    private boolean projectEnabled = false;
    static final String[] CATEGORY_VALUES = {
            "error",
            "transaction",
            "attachment",
            "replay",
            "profile",
            "monitor"
    };
    private static final String CATEGORY_KEY = "category";
    /**
     * Defaults to "error"; the filter stays off until categoryEnabled is set.
     */
    private static final String CATEGORY_DEFAULT_VALUE = CATEGORY_VALUES[0];
    private String category = CATEGORY_DEFAULT_VALUE;
    private static final String CATEGORY_ENABLED_KEY = "categoryEnabled";
    private boolean categoryEnabled = false;
    static final String[] OUTCOME_VALUES = {
            "accepted",
            "filtered",
            "rate_limited",
            "invalid",
            "abuse",
            "client_discard",
            "cardinality_limited"
    };
    private static final String OUTCOME_KEY = "outcome";
    /**
     * Defaults to "accepted"; like category, it takes effect only through its flag.
     */
    private static final String OUTCOME_DEFAULT_VALUE = OUTCOME_VALUES[0];
    private String outcome = OUTCOME_DEFAULT_VALUE;
    private static final String OUTCOME_ENABLED_KEY = "outcomeEnabled";
    private boolean outcomeEnabled = false;
    private static final String REASON_KEY = "reason";
    private static final String REASON_DEFAULT_VALUE = null;
    private String reason = REASON_DEFAULT_VALUE;
    private static final String REASON_ENABLED_KEY = "reasonEnabled";
    private boolean reasonEnabled = false;
    /**
     * Order matters: the default result format is the identifier of entry 0, and getResponseMapper
     * returns the first entry whose identifier matches. The first mapper's Jolt shift moves the
     * response's top-level start, end, intervals and groups into row 0 at columns 0 to 3, matching
     * the four body columns added in that same order; Start and End become strings, Intervals and
     * Groups stay JSON. The second mapper keeps the body as it is.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"start\":\"rows[0][0]\",\"end\":\"rows[0][1]\",\"intervals\":\"rows[0][2]\",\"groups\":\"rows[0][3]\"}}]")
                    .addBodyColumn(
                            new DataColumnSpecCreator("Start", StringCell.StringCellFactory.TYPE)
                                    .createSpec()
                    )
                    .addBodyColumn(
                            new DataColumnSpecCreator("End", StringCell.StringCellFactory.TYPE)
                                    .createSpec()
                    )
                    .addBodyColumn(
                            new DataColumnSpecCreator("Intervals", JSONCellFactory.TYPE)
                                    .createSpec()
                    )
                    .addBodyColumn(
                            new DataColumnSpecCreator("Groups", JSONCellFactory.TYPE)
                                    .createSpec()
                    )
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Static initializers run in textual order, so MAPPERS is already built when this reads its
     * first identifier; moving this above MAPPERS would fail at class initialization.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every field, nulls and disabled filters included, so a load after a save restores the
     * exact state, flags and values alike.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
        settings.addStringArray(GROUP_BY_KEY, this.groupBy);
        settings.addString(FIELD_KEY, this.field);
        settings.addString(STATS_PERIOD_KEY, this.statsPeriod);
        settings.addBoolean(STATS_PERIOD_ENABLED_KEY, this.statsPeriodEnabled);
        settings.addString(INTERVAL_KEY, this.interval);
        settings.addBoolean(INTERVAL_ENABLED_KEY, this.intervalEnabled);
        settings.addString(START_KEY, this.start);
        settings.addBoolean(START_ENABLED_KEY, this.startEnabled);
        settings.addString(END_KEY, this.end);
        settings.addBoolean(END_ENABLED_KEY, this.endEnabled);
        settings.addStringArray(PROJECT_KEY, this.project);
        settings.addBoolean(PROJECT_ENABLED_KEY, this.projectEnabled);
        settings.addString(CATEGORY_KEY, this.category);
        settings.addBoolean(CATEGORY_ENABLED_KEY, this.categoryEnabled);
        settings.addString(OUTCOME_KEY, this.outcome);
        settings.addBoolean(OUTCOME_ENABLED_KEY, this.outcomeEnabled);
        settings.addString(REASON_KEY, this.reason);
        settings.addBoolean(REASON_ENABLED_KEY, this.reasonEnabled);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    /**
     * Each key missing from the stored settings falls back to the default declared above, so
     * settings written before a key existed still load without error.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        this.groupBy = settings.getStringArray(GROUP_BY_KEY, GROUP_BY_DEFAULT_VALUE);
        this.field = settings.getString(FIELD_KEY, FIELD_DEFAULT_VALUE);
        this.statsPeriod = settings.getString(STATS_PERIOD_KEY, STATS_PERIOD_DEFAULT_VALUE);
        this.statsPeriodEnabled = settings.getBoolean(STATS_PERIOD_ENABLED_KEY, false);
        this.interval = settings.getString(INTERVAL_KEY, INTERVAL_DEFAULT_VALUE);
        this.intervalEnabled = settings.getBoolean(INTERVAL_ENABLED_KEY, false);
        this.start = settings.getString(START_KEY, START_DEFAULT_VALUE);
        this.startEnabled = settings.getBoolean(START_ENABLED_KEY, false);
        this.end = settings.getString(END_KEY, END_DEFAULT_VALUE);
        this.endEnabled = settings.getBoolean(END_ENABLED_KEY, false);
        this.project = settings.getStringArray(PROJECT_KEY, PROJECT_DEFAULT_VALUE);
        this.projectEnabled = settings.getBoolean(PROJECT_ENABLED_KEY, false);
        this.category = settings.getString(CATEGORY_KEY, CATEGORY_DEFAULT_VALUE);
        this.categoryEnabled = settings.getBoolean(CATEGORY_ENABLED_KEY, false);
        this.outcome = settings.getString(OUTCOME_KEY, OUTCOME_DEFAULT_VALUE);
        this.outcomeEnabled = settings.getBoolean(OUTCOME_ENABLED_KEY, false);
        this.reason = settings.getString(REASON_KEY, REASON_DEFAULT_VALUE);
        this.reasonEnabled = settings.getBoolean(REASON_ENABLED_KEY, false);
        // settings saved without a result format fall back to the raw response
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks run in this order and stop at the first failure; for example, a null organization
     * together with an empty group-by reports only the organization message. Optional filters,
     * enabled flags and membership in the value lists are not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        // Only a null or zero-length array is rejected; an array whose entries are null or empty
        // still passes.
        if (this.groupBy == null || this.groupBy.length == 0) {
            throw new InvalidSettingsException("Value for “Group By” is required.");
        }
        if (this.field == null || this.field.isEmpty()) {
            throw new InvalidSettingsException("Value for “Field” is required.");
        }
        // A non-empty result format that matches no mapper passes here and fails only later, in
        // getResponseMapper.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return this.organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        this.organizationIdOrSlug = value;
    }

    /**
     * Returns the stored array itself, so changing its entries through the result changes these
     * settings.
     */
    String[] groupBy() {
        return this.groupBy;
    }

    void groupBy(final String[] value) {
        this.groupBy = value;
    }

    String field() {
        return this.field;
    }

    void field(final String value) {
        this.field = value;
    }

    String statsPeriod() {
        return this.statsPeriod;
    }

    void statsPeriod(final String value) {
        this.statsPeriod = value;
    }

    boolean statsPeriodEnabled() {
        return this.statsPeriodEnabled;
    }

    void statsPeriodEnabled(final boolean value) {
        this.statsPeriodEnabled = value;
    }

    String interval() {
        return this.interval;
    }

    void interval(final String value) {
        this.interval = value;
    }

    boolean intervalEnabled() {
        return this.intervalEnabled;
    }

    void intervalEnabled(final boolean value) {
        this.intervalEnabled = value;
    }

    String start() {
        return this.start;
    }

    void start(final String value) {
        this.start = value;
    }

    boolean startEnabled() {
        return this.startEnabled;
    }

    void startEnabled(final boolean value) {
        this.startEnabled = value;
    }

    String end() {
        return this.end;
    }

    void end(final String value) {
        this.end = value;
    }

    boolean endEnabled() {
        return this.endEnabled;
    }

    void endEnabled(final boolean value) {
        this.endEnabled = value;
    }

    /**
     * Like groupBy(), hands back the stored array without copying it.
     */
    String[] project() {
        return this.project;
    }

    void project(final String[] value) {
        this.project = value;
    }

    boolean projectEnabled() {
        return this.projectEnabled;
    }

    void projectEnabled(final boolean value) {
        this.projectEnabled = value;
    }

    String category() {
        return this.category;
    }

    void category(final String value) {
        this.category = value;
    }

    boolean categoryEnabled() {
        return this.categoryEnabled;
    }

    void categoryEnabled(final boolean value) {
        this.categoryEnabled = value;
    }

    String outcome() {
        return this.outcome;
    }

    void outcome(final String value) {
        this.outcome = value;
    }

    boolean outcomeEnabled() {
        return this.outcomeEnabled;
    }

    void outcomeEnabled(final boolean value) {
        this.outcomeEnabled = value;
    }

    String reason() {
        return this.reason;
    }

    void reason(final String value) {
        this.reason = value;
    }

    boolean reasonEnabled() {
        return this.reasonEnabled;
    }

    void reasonEnabled(final boolean value) {
        this.reasonEnabled = value;
    }

    String resultFormat() {
        return this.resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    /**
     * Searches MAPPERS in order for an identifier equal to the stored result format. When none
     * matches, orElseThrow raises NoSuchElementException; a null format also ends there, since
     * equals(null) is false for every identifier. The local copy shadows the field so the lambda
     * captures one fixed value.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

}
