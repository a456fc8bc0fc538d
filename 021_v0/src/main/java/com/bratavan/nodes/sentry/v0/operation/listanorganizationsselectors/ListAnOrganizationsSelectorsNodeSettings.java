/*
 * Holds the user's choices for the replay-selectors request: a required organization id or slug,
 * nine optional query values each paired with an enabled flag, and a result format naming one of
 * the response mappers. saveSettingsTo and loadSettingsFrom write and read every field under its
 * own key. When a key is missing, load falls back to a default. The node model reads the values
 * through the accessor pairs, calls validateSettings during configure, and gets its table mapper
 * from getResponseMapper.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsselectors;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAnOrganizationsSelectorsNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	/**
	 * Null marks the value as unset, which validateSettings rejects.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ListAnOrganizationsSelectorsNodeSettings.ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String ENVIRONMENT_KEY = "environment";
	/**
	 * The default is a one-element array whose element is null, not an empty array, and the field
	 * starts out holding this same static instance.
	 */
	private static final String[] ENVIRONMENT_DEFAULT_VALUE = new String[1];
	private String[] environment = ListAnOrganizationsSelectorsNodeSettings.ENVIRONMENT_DEFAULT_VALUE;

	private static final String ENVIRONMENT_ENABLED_KEY = "environmentEnabled";
	/**
	 * Every enabled flag starts false, so a fresh node sends no optional query parameters.
	 */
	private boolean environmentEnabled = false;

	private static final String STATS_PERIOD_KEY = "statsPeriod";
	private static final String STATS_PERIOD_DEFAULT_VALUE = null;
	private String statsPeriod = ListAnOrganizationsSelectorsNodeSettings.STATS_PERIOD_DEFAULT_VALUE;

	private static final String STATS_PERIOD_ENABLED_KEY = "statsPeriodEnabled";
	private boolean statsPeriodEnabled = false;

	private static final String START_KEY = "start";
	private static final String START_DEFAULT_VALUE = null;
	private String start = ListAnOrganizationsSelectorsNodeSettings.START_DEFAULT_VALUE;

	private static final String START_ENABLED_KEY = "startEnabled";
	private boolean startEnabled = false;

	private static final String END_KEY = "end";
	private static final String END_DEFAULT_VALUE = null;
	private String end = ListAnOrganizationsSelectorsNodeSettings.END_DEFAULT_VALUE;

	private static final String END_ENABLED_KEY = "endEnabled";
	private boolean endEnabled = false;

	private static final String PROJECT_KEY = "project";
	private static final String[] PROJECT_DEFAULT_VALUE = new String[1];
	private String[] project = ListAnOrganizationsSelectorsNodeSettings.PROJECT_DEFAULT_VALUE;

	private static final String PROJECT_ENABLED_KEY = "projectEnabled";
	private boolean projectEnabled = false;

	private static final String SORT_KEY = "sort";
	private static final String SORT_DEFAULT_VALUE = null;
	private String sort = ListAnOrganizationsSelectorsNodeSettings.SORT_DEFAULT_VALUE;

	private static final String SORT_ENABLED_KEY = "sortEnabled";
	private boolean sortEnabled = false;

	private static final String CURSOR_KEY = "cursor";
	private static final String CURSOR_DEFAULT_VALUE = null;
	private String cursor = ListAnOrganizationsSelectorsNodeSettings.CURSOR_DEFAULT_VALUE;

	private static final String CURSOR_ENABLED_KEY = "cursorEnabled";
	private boolean cursorEnabled = false;

	private static final String PER_PAGE_KEY = "perPage";
	/**
	 * perPage is a primitive int, so its unset state is 0 and only perPageEnabled decides whether
	 * it is sent.
	 */
	static final Integer PER_PAGE_DEFAULT_VALUE = 0;
	/**
	 * Both bounds are null, and nothing in this class checks perPage against them.
	 */
	static final Integer PER_PAGE_MINIMUM_VALUE = null;
	static final Integer PER_PAGE_MAXIMUM_VALUE = null;
	private int perPage = ListAnOrganizationsSelectorsNodeSettings.PER_PAGE_DEFAULT_VALUE;

	private static final String PER_PAGE_ENABLED_KEY = "perPageEnabled";
	private boolean perPageEnabled = false;

	private static final String QUERY_KEY = "query";
	private static final String QUERY_DEFAULT_VALUE = null;
	private String query = ListAnOrganizationsSelectorsNodeSettings.QUERY_DEFAULT_VALUE;

	private static final String QUERY_ENABLED_KEY = "queryEnabled";
	private boolean queryEnabled = false;

	/**
	 * Order matters because index 0 supplies the default format. The first mapper's Jolt shift
	 * copies the body's "data" field into rows[0][0], giving one row with one JSON column "Data".
	 * For example, {"data":[{...},{...}]} becomes a single cell holding that array. The second
	 * mapper keeps the body through SimpleResponseMapper.
	 */
	static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":\"rows[0][0]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Derived from the first mapper's identifier, so reordering MAPPERS changes the default
	 * format.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = ListAnOrganizationsSelectorsNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Every key written here is read back in loadSettingsFrom with the same key and type; adding a
	 * field needs both sides.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
		settings.addStringArray(ENVIRONMENT_KEY, this.environment);
		settings.addBoolean(ENVIRONMENT_ENABLED_KEY, this.environmentEnabled);
		settings.addString(STATS_PERIOD_KEY, this.statsPeriod);
		settings.addBoolean(STATS_PERIOD_ENABLED_KEY, this.statsPeriodEnabled);
		settings.addString(START_KEY, this.start);
		settings.addBoolean(START_ENABLED_KEY, this.startEnabled);
		settings.addString(END_KEY, this.end);
		settings.addBoolean(END_ENABLED_KEY, this.endEnabled);
		settings.addStringArray(PROJECT_KEY, this.project);
		settings.addBoolean(PROJECT_ENABLED_KEY, this.projectEnabled);
		settings.addString(SORT_KEY, this.sort);
		settings.addBoolean(SORT_ENABLED_KEY, this.sortEnabled);
		settings.addString(CURSOR_KEY, this.cursor);
		settings.addBoolean(CURSOR_ENABLED_KEY, this.cursorEnabled);
		settings.addInt(PER_PAGE_KEY, this.perPage);
		settings.addBoolean(PER_PAGE_ENABLED_KEY, this.perPageEnabled);
		settings.addString(QUERY_KEY, this.query);
		settings.addBoolean(QUERY_ENABLED_KEY, this.queryEnabled);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		this.environment = settings.getStringArray(ENVIRONMENT_KEY, ENVIRONMENT_DEFAULT_VALUE);
		this.environmentEnabled = settings.getBoolean(ENVIRONMENT_ENABLED_KEY, false);
		this.statsPeriod = settings.getString(STATS_PERIOD_KEY, STATS_PERIOD_DEFAULT_VALUE);
		this.statsPeriodEnabled = settings.getBoolean(STATS_PERIOD_ENABLED_KEY, false);
		this.start = settings.getString(START_KEY, START_DEFAULT_VALUE);
		this.startEnabled = settings.getBoolean(START_ENABLED_KEY, false);
		this.end = settings.getString(END_KEY, END_DEFAULT_VALUE);
		this.endEnabled = settings.getBoolean(END_ENABLED_KEY, false);
		this.project = settings.getStringArray(PROJECT_KEY, PROJECT_DEFAULT_VALUE);
		this.projectEnabled = settings.getBoolean(PROJECT_ENABLED_KEY, false);
		this.sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
		this.sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
		this.cursor = settings.getString(CURSOR_KEY, CURSOR_DEFAULT_VALUE);
		this.cursorEnabled = settings.getBoolean(CURSOR_ENABLED_KEY, false);
		// The Integer default 0 is unboxed for getInt.
		this.perPage = settings.getInt(PER_PAGE_KEY, PER_PAGE_DEFAULT_VALUE);
		this.perPageEnabled = settings.getBoolean(PER_PAGE_ENABLED_KEY, false);
		this.query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
		this.queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
		// A missing key yields the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE,
		// and getResponseMapper finds a mapper only if one of MAPPERS has that identifier.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the two required values are checked; enabled optional values may still be null or empty
	 * and are sent as they are.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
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
	 * Returns the stored array itself, so a caller that changes its elements changes these
	 * settings.
	 */
	String[] environment() {
		return this.environment;
	}

	void environment(final String[] value) {
		this.environment = value;
	}

	boolean environmentEnabled() {
		return this.environmentEnabled;
	}

	void environmentEnabled(final boolean value) {
		this.environmentEnabled = value;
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

	String sort() {
		return this.sort;
	}

	void sort(final String value) {
		this.sort = value;
	}

	boolean sortEnabled() {
		return this.sortEnabled;
	}

	void sortEnabled(final boolean value) {
		this.sortEnabled = value;
	}

	String cursor() {
		return this.cursor;
	}

	void cursor(final String value) {
		this.cursor = value;
	}

	boolean cursorEnabled() {
		return this.cursorEnabled;
	}

	void cursorEnabled(final boolean value) {
		this.cursorEnabled = value;
	}

	/**
	 * Returns the stored int even when perPageEnabled is false; the model checks the flag before
	 * using it.
	 */
	int perPage() {
		return this.perPage;
	}

	void perPage(final int value) {
		this.perPage = value;
	}

	boolean perPageEnabled() {
		return this.perPageEnabled;
	}

	void perPageEnabled(final boolean value) {
		this.perPageEnabled = value;
	}

	String query() {
		return this.query;
	}

	void query(final String value) {
		this.query = value;
	}

	boolean queryEnabled() {
		return this.queryEnabled;
	}

	void queryEnabled(final boolean value) {
		this.queryEnabled = value;
	}

	/**
	 * The value is an identifier matched against MAPPERS, not a media type.
	 */
	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * Scans MAPPERS in order and takes the first whose identifier equals resultFormat. With no
	 * match, orElseThrow raises NoSuchElementException. A null resultFormat never matches, because
	 * equals(null) is false. configure calls this after validateSettings, so an unknown format
	 * fails there before any request.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = this.resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
