/*
 * Holds the request parameters and the result-format choice for the session statistics node,
 * writes them to KNIME settings and picks the response mapper. Each optional query parameter is
 * kept as a value plus an enabled flag. The node model reads both through the accessor pairs and
 * sends a parameter only when its flag is true. saveSettingsTo and loadSettingsFrom use the same
 * key constants, so a key renamed in one must be renamed in the other. The model's configure calls
 * validateSettings, and getResponseMapper resolves resultFormat against MAPPERS in both configure
 * and execute.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievereleasehealthsessionstatistics;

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

class RetrieveReleaseHealthSessionStatisticsNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

    /**
     * A null default leaves the organization unset, so validateSettings rejects the node until a
     * value is entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

    private static final String FIELD_KEY = "field";

    /**
     * The default is a one-element array whose element is null, so its length is 1, not 0.
     */
    private static final String[] FIELD_DEFAULT_VALUE = new String[1];

    /**
     * Always sent, with no enabled flag, so execute adds one "field" parameter per element.
     */
    private String[] field = FIELD_DEFAULT_VALUE;

    private static final String START_KEY = "start";

    private static final String START_DEFAULT_VALUE = null;

    private String start = START_DEFAULT_VALUE;

    private static final String START_ENABLED_KEY = "startEnabled";

    /**
     * Each enabled flag starts false, so a fresh node sends only the organization path and the
     * field parameters.
     */
    private boolean startEnabled = false;

    private static final String END_KEY = "end";

    private static final String END_DEFAULT_VALUE = null;

    private String end = END_DEFAULT_VALUE;

    private static final String END_ENABLED_KEY = "endEnabled";

    private boolean endEnabled = false;

    private static final String ENVIRONMENT_KEY = "environment";

    private static final String[] ENVIRONMENT_DEFAULT_VALUE = new String[1];

    private String[] environment = ENVIRONMENT_DEFAULT_VALUE;

    private static final String ENVIRONMENT_ENABLED_KEY = "environmentEnabled";

    private boolean environmentEnabled = false;

    private static final String STATS_PERIOD_KEY = "statsPeriod";

    private static final String STATS_PERIOD_DEFAULT_VALUE = null;

    private String statsPeriod = STATS_PERIOD_DEFAULT_VALUE;

    private static final String STATS_PERIOD_ENABLED_KEY = "statsPeriodEnabled";

    private boolean statsPeriodEnabled = false;

    private static final String PROJECT_KEY = "project";

    private static final String[] PROJECT_DEFAULT_VALUE = new String[1];

    private String[] project = PROJECT_DEFAULT_VALUE;

    private static final String PROJECT_ENABLED_KEY = "projectEnabled";

    private boolean projectEnabled = false;

    private static final String PER_PAGE_KEY = "perPage";

    /**
     * Parsed from the text "0" to an Integer and unboxed into the int field below.
     */
    static final Integer PER_PAGE_DEFAULT_VALUE = Integer.valueOf("0");

    static final Integer PER_PAGE_MINIMUM_VALUE = null;

    static final Integer PER_PAGE_MAXIMUM_VALUE = null;

    private int perPage = PER_PAGE_DEFAULT_VALUE;

    private static final String PER_PAGE_ENABLED_KEY = "perPageEnabled";

    private boolean perPageEnabled = false;

    private static final String INTERVAL_KEY = "interval";

    private static final String INTERVAL_DEFAULT_VALUE = null;

    private String interval = INTERVAL_DEFAULT_VALUE;

    private static final String INTERVAL_ENABLED_KEY = "intervalEnabled";

    private boolean intervalEnabled = false;

    private static final String GROUP_BY_KEY = "groupBy";

    private static final String GROUP_BY_DEFAULT_VALUE = null;

    private String groupBy = GROUP_BY_DEFAULT_VALUE;

    private static final String GROUP_BY_ENABLED_KEY = "groupByEnabled";

    private boolean groupByEnabled = false;

    private static final String ORDER_BY_KEY = "orderBy";

    private static final String ORDER_BY_DEFAULT_VALUE = null;

    private String orderBy = ORDER_BY_DEFAULT_VALUE;

    private static final String ORDER_BY_ENABLED_KEY = "orderByEnabled";

    private boolean orderByEnabled = false;

    private static final String INCLUDE_TOTALS_KEY = "includeTotals";

    static final Integer INCLUDE_TOTALS_DEFAULT_VALUE = Integer.valueOf("0");

    static final Integer INCLUDE_TOTALS_MINIMUM_VALUE = null;

    static final Integer INCLUDE_TOTALS_MAXIMUM_VALUE = null;

    /**
     * Stored as an int and sent as its decimal text, e.g. 1 becomes "includeTotals=1".
     */
    private int includeTotals = INCLUDE_TOTALS_DEFAULT_VALUE;

    private static final String INCLUDE_TOTALS_ENABLED_KEY = "includeTotalsEnabled";

    private boolean includeTotalsEnabled = false;

    private static final String INCLUDE_SERIES_KEY = "includeSeries";

    static final Integer INCLUDE_SERIES_DEFAULT_VALUE = Integer.valueOf("0");

    static final Integer INCLUDE_SERIES_MINIMUM_VALUE = null;

    static final Integer INCLUDE_SERIES_MAXIMUM_VALUE = null;

    private int includeSeries = INCLUDE_SERIES_DEFAULT_VALUE;

    private static final String INCLUDE_SERIES_ENABLED_KEY = "includeSeriesEnabled";

    private boolean includeSeriesEnabled = false;

    private static final String QUERY_KEY = "query";

    private static final String QUERY_DEFAULT_VALUE = null;

    private String query = QUERY_DEFAULT_VALUE;

    private static final String QUERY_ENABLED_KEY = "queryEnabled";

    private boolean queryEnabled = false;

    /**
     * Lists the result formats the node can produce, in order, and getResponseMapper looks them up
     * by identifier. The first entry runs a Jolt shift that moves the top-level start, end,
     * intervals, groups and query of the reply into row 0, columns 0 to 4. The five body columns
     * below are declared in that same order, so {"start":"s","end":"e",...} becomes one row with
     * Start="s" and End="e", and intervals and groups kept as JSON. The second entry keeps the
     * whole body.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder() //
                    .useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"start\":\"rows[0][0]\",\"end\":\"rows[0][1]\",\"intervals\":\"rows[0][2]\",\"groups\":\"rows[0][3]\",\"query\":\"rows[0][4]\"}}]") //
                    .addBodyColumn(new DataColumnSpecCreator("Start", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("End", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Intervals", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Groups", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Query", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .build(),
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build()//
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * Derived from the first mapper, so reordering MAPPERS changes the default format of a new
     * node.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Writes every value, including those whose enabled flag is off, so turning a flag back on
     * restores the earlier entry.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addStringArray(FIELD_KEY, field);
        settings.addString(START_KEY, start);
        settings.addBoolean(START_ENABLED_KEY, startEnabled);
        settings.addString(END_KEY, end);
        settings.addBoolean(END_ENABLED_KEY, endEnabled);
        settings.addStringArray(ENVIRONMENT_KEY, environment);
        settings.addBoolean(ENVIRONMENT_ENABLED_KEY, environmentEnabled);
        settings.addString(STATS_PERIOD_KEY, statsPeriod);
        settings.addBoolean(STATS_PERIOD_ENABLED_KEY, statsPeriodEnabled);
        settings.addStringArray(PROJECT_KEY, project);
        settings.addBoolean(PROJECT_ENABLED_KEY, projectEnabled);
        settings.addInt(PER_PAGE_KEY, perPage);
        settings.addBoolean(PER_PAGE_ENABLED_KEY, perPageEnabled);
        settings.addString(INTERVAL_KEY, interval);
        settings.addBoolean(INTERVAL_ENABLED_KEY, intervalEnabled);
        settings.addString(GROUP_BY_KEY, groupBy);
        settings.addBoolean(GROUP_BY_ENABLED_KEY, groupByEnabled);
        settings.addString(ORDER_BY_KEY, orderBy);
        settings.addBoolean(ORDER_BY_ENABLED_KEY, orderByEnabled);
        settings.addInt(INCLUDE_TOTALS_KEY, includeTotals);
        settings.addBoolean(INCLUDE_TOTALS_ENABLED_KEY, includeTotalsEnabled);
        settings.addInt(INCLUDE_SERIES_KEY, includeSeries);
        settings.addBoolean(INCLUDE_SERIES_ENABLED_KEY, includeSeriesEnabled);
        settings.addString(QUERY_KEY, query);
        settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Each read falls back to a default when its key is missing, so settings saved without a newer
     * key still load without an exception.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        field = settings.getStringArray(FIELD_KEY, FIELD_DEFAULT_VALUE);
        start = settings.getString(START_KEY, START_DEFAULT_VALUE);
        startEnabled = settings.getBoolean(START_ENABLED_KEY, false);
        end = settings.getString(END_KEY, END_DEFAULT_VALUE);
        endEnabled = settings.getBoolean(END_ENABLED_KEY, false);
        environment = settings.getStringArray(ENVIRONMENT_KEY, ENVIRONMENT_DEFAULT_VALUE);
        environmentEnabled = settings.getBoolean(ENVIRONMENT_ENABLED_KEY, false);
        statsPeriod = settings.getString(STATS_PERIOD_KEY, STATS_PERIOD_DEFAULT_VALUE);
        statsPeriodEnabled = settings.getBoolean(STATS_PERIOD_ENABLED_KEY, false);
        project = settings.getStringArray(PROJECT_KEY, PROJECT_DEFAULT_VALUE);
        projectEnabled = settings.getBoolean(PROJECT_ENABLED_KEY, false);
        perPage = settings.getInt(PER_PAGE_KEY, PER_PAGE_DEFAULT_VALUE);
        perPageEnabled = settings.getBoolean(PER_PAGE_ENABLED_KEY, false);
        interval = settings.getString(INTERVAL_KEY, INTERVAL_DEFAULT_VALUE);
        intervalEnabled = settings.getBoolean(INTERVAL_ENABLED_KEY, false);
        groupBy = settings.getString(GROUP_BY_KEY, GROUP_BY_DEFAULT_VALUE);
        groupByEnabled = settings.getBoolean(GROUP_BY_ENABLED_KEY, false);
        orderBy = settings.getString(ORDER_BY_KEY, ORDER_BY_DEFAULT_VALUE);
        orderByEnabled = settings.getBoolean(ORDER_BY_ENABLED_KEY, false);
        includeTotals = settings.getInt(INCLUDE_TOTALS_KEY, INCLUDE_TOTALS_DEFAULT_VALUE);
        includeTotalsEnabled = settings.getBoolean(INCLUDE_TOTALS_ENABLED_KEY, false);
        includeSeries = settings.getInt(INCLUDE_SERIES_KEY, INCLUDE_SERIES_DEFAULT_VALUE);
        includeSeriesEnabled = settings.getBoolean(INCLUDE_SERIES_ENABLED_KEY, false);
        query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
        queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
        // A missing result-format key loads the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper then needs a mapper with that
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only the organization, the field array and the result format, because these have no
     * enabled flag. Optional parameters are not checked, and their flags decide whether they are
     * used.
     */
    void validateSettings() throws InvalidSettingsException {
        if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        // Only a null or zero-length array fails. The default one-element array passes even though
        // its element is null.
        if (field == null || field.length==0) {
            throw new InvalidSettingsException("Value for “Field” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    /**
     * The setters store the given reference as is, including null or an array the caller still
     * holds.
     */
    void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
    }

    String[] field() {
        return field;
    }

    void field(final String[] value) {
        field = value;
    }

    String start() {
        return start;
    }

    void start(final String value) {
        start = value;
    }

    boolean startEnabled() {
        return startEnabled;
    }

    void startEnabled(final boolean value) {
        startEnabled = value;
    }

    String end() {
        return end;
    }

    void end(final String value) {
        end = value;
    }

    boolean endEnabled() {
        return endEnabled;
    }

    void endEnabled(final boolean value) {
        endEnabled = value;
    }

    String[] environment() {
        return environment;
    }

    void environment(final String[] value) {
        environment = value;
    }

    boolean environmentEnabled() {
        return environmentEnabled;
    }

    void environmentEnabled(final boolean value) {
        environmentEnabled = value;
    }

    String statsPeriod() {
        return statsPeriod;
    }

    void statsPeriod(final String value) {
        statsPeriod = value;
    }

    boolean statsPeriodEnabled() {
        return statsPeriodEnabled;
    }

    void statsPeriodEnabled(final boolean value) {
        statsPeriodEnabled = value;
    }

    String[] project() {
        return project;
    }

    void project(final String[] value) {
        project = value;
    }

    boolean projectEnabled() {
        return projectEnabled;
    }

    void projectEnabled(final boolean value) {
        projectEnabled = value;
    }

    int perPage() {
        return perPage;
    }

    void perPage(final int value) {
        perPage = value;
    }

    boolean perPageEnabled() {
        return perPageEnabled;
    }

    void perPageEnabled(final boolean value) {
        perPageEnabled = value;
    }

    String interval() {
        return interval;
    }

    void interval(final String value) {
        interval = value;
    }

    boolean intervalEnabled() {
        return intervalEnabled;
    }

    void intervalEnabled(final boolean value) {
        intervalEnabled = value;
    }

    String groupBy() {
        return groupBy;
    }

    void groupBy(final String value) {
        groupBy = value;
    }

    boolean groupByEnabled() {
        return groupByEnabled;
    }

    void groupByEnabled(final boolean value) {
        groupByEnabled = value;
    }

    String orderBy() {
        return orderBy;
    }

    void orderBy(final String value) {
        orderBy = value;
    }

    boolean orderByEnabled() {
        return orderByEnabled;
    }

    void orderByEnabled(final boolean value) {
        orderByEnabled = value;
    }

    int includeTotals() {
        return includeTotals;
    }

    void includeTotals(final int value) {
        includeTotals = value;
    }

    boolean includeTotalsEnabled() {
        return includeTotalsEnabled;
    }

    void includeTotalsEnabled(final boolean value) {
        includeTotalsEnabled = value;
    }

    int includeSeries() {
        return includeSeries;
    }

    void includeSeries(final int value) {
        includeSeries = value;
    }

    boolean includeSeriesEnabled() {
        return includeSeriesEnabled;
    }

    void includeSeriesEnabled(final boolean value) {
        includeSeriesEnabled = value;
    }

    String query() {
        return query;
    }

    void query(final String value) {
        query = value;
    }

    boolean queryEnabled() {
        return queryEnabled;
    }

    void queryEnabled(final boolean value) {
        queryEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat. If none matches, orElseThrow
     * raises NoSuchElementException, which comes out of configure or execute.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

}
