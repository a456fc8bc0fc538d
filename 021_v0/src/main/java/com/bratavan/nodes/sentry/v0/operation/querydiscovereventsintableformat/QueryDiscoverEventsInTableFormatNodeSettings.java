/*
 * Holds the options for a node that queries discover events and returns them as a table. The
 * options are an organization id or slug, a field list, optional time, environment, project,
 * paging, query and sort filters, and a result format. The node framework writes these values to
 * its settings store through saveSettingsTo and reads them back through loadSettingsFrom, using
 * matching keys. Getter and setter pairs let the dialog and the model read and change each value
 * in between. validateSettings enforces the required options. getResponseMapper turns the stored
 * result-format identifier back into one of the shared MAPPERS entries.
 */
package com.bratavan.nodes.sentry.v0.operation.querydiscovereventsintableformat;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Each optional option is stored as a value plus a separate boolean "Enabled" flag under its own
 * key. A disabled option therefore keeps its value across save and load.
 */
class QueryDiscoverEventsInTableFormatNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String FIELD_KEY = "field";
	/**
	 * The default is a one-element array whose single entry is null. validateSettings only checks
	 * that the array is non-null and non-empty, so this default passes that check.
	 */
	private static final String[] FIELD_DEFAULT_VALUE = new String[1];
	/**
	 * The default arrays are shared static instances. The field starts out pointing at the same
	 * array object in every settings instance, and the setters and getters pass array references
	 * through without copying them.
	 */
	private String[] field = FIELD_DEFAULT_VALUE;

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

	private static final String PROJECT_KEY = "project";
	private static final String[] PROJECT_DEFAULT_VALUE = new String[1];
	private String[] project = PROJECT_DEFAULT_VALUE;
	private static final String PROJECT_ENABLED_KEY = "projectEnabled";
	private boolean projectEnabled = false;

	private static final String START_KEY = "start";
	private static final String START_DEFAULT_VALUE = null;
	private String start = START_DEFAULT_VALUE;
	private static final String START_ENABLED_KEY = "startEnabled";
	private boolean startEnabled = false;

	private static final String STATS_PERIOD_KEY = "statsPeriod";
	private static final String STATS_PERIOD_DEFAULT_VALUE = null;
	private String statsPeriod = STATS_PERIOD_DEFAULT_VALUE;
	private static final String STATS_PERIOD_ENABLED_KEY = "statsPeriodEnabled";
	private boolean statsPeriodEnabled = false;

	private static final String PER_PAGE_KEY = "perPage";
	static final Integer PER_PAGE_DEFAULT_VALUE = 0;
	static final Integer PER_PAGE_MINIMUM_VALUE = null;
	static final Integer PER_PAGE_MAXIMUM_VALUE = null;
	/**
	 * The Integer default is unboxed into a primitive int, so the value starts at 0.
	 */
	private int perPage = PER_PAGE_DEFAULT_VALUE;
	private static final String PER_PAGE_ENABLED_KEY = "perPageEnabled";
	private boolean perPageEnabled = false;

	private static final String QUERY_KEY = "query";
	private static final String QUERY_DEFAULT_VALUE = null;
	private String query = QUERY_DEFAULT_VALUE;
	private static final String QUERY_ENABLED_KEY = "queryEnabled";
	private boolean queryEnabled = false;

	private static final String SORT_KEY = "sort";
	private static final String SORT_DEFAULT_VALUE = null;
	private String sort = SORT_DEFAULT_VALUE;
	private static final String SORT_ENABLED_KEY = "sortEnabled";
	private boolean sortEnabled = false;

	/**
	 * The order of the entries matters: index 0 is the default result format. The Jolt shift spec
	 * moves the response's top-level "data" value into row 0, cell 0 and its "meta" value into row
	 * 0, cell 1. A response like {"data": [...], "meta": {...}} therefore becomes one row with a
	 * JSON "Data" column and a JSON "Meta" column. The second mapper returns the body through
	 * SimpleResponseMapper instead.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":\"rows[0][0]\",\"meta\":\"rows[0][1]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Meta", JSONCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder().withBody().build()};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Derived from the first mapper, so a new instance selects the table-transforming format until
	 * settings are loaded.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Every option is written out, including the disabled ones and null strings. The keys must
	 * match those read in loadSettingsFrom, or saved values are lost on reload.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addStringArray(FIELD_KEY, field);
		settings.addString(END_KEY, end);
		settings.addBoolean(END_ENABLED_KEY, endEnabled);
		settings.addStringArray(ENVIRONMENT_KEY, environment);
		settings.addBoolean(ENVIRONMENT_ENABLED_KEY, environmentEnabled);
		settings.addStringArray(PROJECT_KEY, project);
		settings.addBoolean(PROJECT_ENABLED_KEY, projectEnabled);
		settings.addString(START_KEY, start);
		settings.addBoolean(START_ENABLED_KEY, startEnabled);
		settings.addString(STATS_PERIOD_KEY, statsPeriod);
		settings.addBoolean(STATS_PERIOD_ENABLED_KEY, statsPeriodEnabled);
		settings.addInt(PER_PAGE_KEY, perPage);
		settings.addBoolean(PER_PAGE_ENABLED_KEY, perPageEnabled);
		settings.addString(QUERY_KEY, query);
		settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
		settings.addString(SORT_KEY, sort);
		settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each read passes a default, so a settings store that lacks a key loads without throwing. The
	 * missing option falls back to its default, or to false for the enabled flags.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		field = settings.getStringArray(FIELD_KEY, FIELD_DEFAULT_VALUE);
		end = settings.getString(END_KEY, END_DEFAULT_VALUE);
		endEnabled = settings.getBoolean(END_ENABLED_KEY, false);
		environment = settings.getStringArray(ENVIRONMENT_KEY, ENVIRONMENT_DEFAULT_VALUE);
		environmentEnabled = settings.getBoolean(ENVIRONMENT_ENABLED_KEY, false);
		project = settings.getStringArray(PROJECT_KEY, PROJECT_DEFAULT_VALUE);
		projectEnabled = settings.getBoolean(PROJECT_ENABLED_KEY, false);
		start = settings.getString(START_KEY, START_DEFAULT_VALUE);
		startEnabled = settings.getBoolean(START_ENABLED_KEY, false);
		statsPeriod = settings.getString(STATS_PERIOD_KEY, STATS_PERIOD_DEFAULT_VALUE);
		statsPeriodEnabled = settings.getBoolean(STATS_PERIOD_ENABLED_KEY, false);
		perPage = settings.getInt(PER_PAGE_KEY, PER_PAGE_DEFAULT_VALUE);
		perPageEnabled = settings.getBoolean(PER_PAGE_ENABLED_KEY, false);
		query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
		queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
		sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
		sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
		// When the key is absent, this falls back to the literal "raw_response", not to
		// RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper can only resolve it if some mapper in
		// MAPPERS reports that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY,
				"raw_response");
	}

	/**
	 * Only three options are required here. None of the enabled flags or optional values are
	 * checked.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (field == null || field.length == 0) {
			throw new InvalidSettingsException("Value for “Field” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String organizationIdOrSlug() {
	    return organizationIdOrSlug;
	}
	
	void organizationIdOrSlug(final String value) {
        organizationIdOrSlug = value;
	}
	
	String[] field() {
	    return field;
	}
	
	void field(final String[] value) {
        field = value;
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
	    this.resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored string. If none matches,
	 * including when resultFormat is null, orElseThrow throws NoSuchElementException. Callers such
	 * as a dialog's combo box rely on getting back the same instance held in MAPPERS.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
