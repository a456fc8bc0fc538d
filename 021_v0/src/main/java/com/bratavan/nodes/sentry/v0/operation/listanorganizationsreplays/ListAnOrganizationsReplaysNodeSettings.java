/*
 * Holds every option of one request that lists an organization's replays, and persists those
 * options through KNIME node settings. Each option has a settings key, a default and a field, and
 * most optional ones also carry a boolean "enabled" flag stored beside the value. saveSettingsTo
 * writes all fields, loadSettingsFrom reads them back with defaults for absent keys, and
 * validateSettings checks only the two required values. MAPPERS lists the ways a response can be
 * turned into output, and getResponseMapper picks one by matching the stored result format against
 * each mapper's identifier.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsreplays;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Package-private mutable holder with no synchronization; each getter/setter pair reads or writes
 * one field directly, with no checks or copying.
 */
class ListAnOrganizationsReplaysNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	/**
	 * Null default means a freshly built instance fails validateSettings until an organization id
	 * or slug is set.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String m_organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String STATS_PERIOD_KEY = "statsPeriod";
	private static final String STATS_PERIOD_DEFAULT_VALUE = null;

	private String m_statsPeriod = STATS_PERIOD_DEFAULT_VALUE;

	private static final String STATS_PERIOD_ENABLED_KEY = "statsPeriodEnabled";

	/**
	 * Every enabled flag starts false, so the optional values are kept in the settings but are
	 * switched off until a caller turns them on.
	 */
	private boolean m_statsPeriodEnabled = false;

	private static final String START_KEY = "start";
	private static final String START_DEFAULT_VALUE = null;

	private String m_start = START_DEFAULT_VALUE;

	private static final String START_ENABLED_KEY = "startEnabled";

	private boolean m_startEnabled = false;

	private static final String END_KEY = "end";
	private static final String END_DEFAULT_VALUE = null;

	private String m_end = END_DEFAULT_VALUE;

	private static final String END_ENABLED_KEY = "endEnabled";

	private boolean m_endEnabled = false;

	/**
	 * Package-visible so other code can offer these names as choices; the first entry doubles as
	 * the default selection for m_field.
	 */
	static final String[] FIELD_VALUES = new String[] { "activity", "browser", "count_dead_clicks", "count_errors",
			"count_rage_clicks", "count_segments", "count_urls", "device", "dist", "duration", "environment",
			"error_ids", "finished_at", "id", "is_archived", "os", "platform", "project_id", "releases", "sdk",
			"started_at", "tags", "trace_ids", "urls", "user", "clicks", "info_ids", "warning_ids", "count_warnings",
			"count_infos", "has_viewed" };

	private static final String FIELD_KEY = "field";
	/**
	 * A one-element array holding FIELD_VALUES[0], which is "activity".
	 */
	private static final String[] FIELD_DEFAULT_VALUE = { FIELD_VALUES[0] };

	/**
	 * Starts out as the same array object as FIELD_DEFAULT_VALUE, because the assignment copies
	 * the reference only.
	 */
	private String[] m_field = FIELD_DEFAULT_VALUE;

	private static final String FIELD_ENABLED_KEY = "fieldEnabled";

	private boolean m_fieldEnabled = false;

	private static final String PROJECT_KEY = "project";
	/**
	 * A one-element array whose single entry is null, not an empty array, so saving untouched
	 * settings writes an array of length 1.
	 */
	private static final String[] PROJECT_DEFAULT_VALUE = new String[1];

	private String[] m_project = PROJECT_DEFAULT_VALUE;

	private static final String PROJECT_ENABLED_KEY = "projectEnabled";

	private boolean m_projectEnabled = false;

	private static final String ENVIRONMENT_KEY = "environment";
	private static final String ENVIRONMENT_DEFAULT_VALUE = null;

	private String m_environment = ENVIRONMENT_DEFAULT_VALUE;

	private static final String ENVIRONMENT_ENABLED_KEY = "environmentEnabled";

	private boolean m_environmentEnabled = false;

	private static final String SORT_KEY = "sort";
	private static final String SORT_DEFAULT_VALUE = null;

	private String m_sort = SORT_DEFAULT_VALUE;

	private static final String SORT_ENABLED_KEY = "sortEnabled";

	private boolean m_sortEnabled = false;

	private static final String QUERY_KEY = "query";
	private static final String QUERY_DEFAULT_VALUE = null;

	private String m_query = QUERY_DEFAULT_VALUE;

	private static final String QUERY_ENABLED_KEY = "queryEnabled";

	private boolean m_queryEnabled = false;

	private static final String PER_PAGE_KEY = "perPage";
	/**
	 * Package-visible together with the bounds below; both bounds are null and nothing in this
	 * class checks m_perPage against any range.
	 */
	static final Integer PER_PAGE_DEFAULT_VALUE = 0;
	static final Integer PER_PAGE_MINIMUM_VALUE = null;
	static final Integer PER_PAGE_MAXIMUM_VALUE = null;

	/**
	 * The Integer default is auto-unboxed here, so the field starts at 0.
	 */
	private int m_perPage = PER_PAGE_DEFAULT_VALUE;

	private static final String PER_PAGE_ENABLED_KEY = "perPageEnabled";

	private boolean m_perPageEnabled = false;

	private static final String CURSOR_KEY = "cursor";
	private static final String CURSOR_DEFAULT_VALUE = null;

	private String m_cursor = CURSOR_DEFAULT_VALUE;

	private static final String CURSOR_ENABLED_KEY = "cursorEnabled";

	private boolean m_cursorEnabled = false;

	/**
	 * Two mappers in a fixed order: index 0 builds a table, index 1 is built with the body option.
	 * The Jolt shift spec matches each element of the top-level JSON array with "*", and "[#2]"
	 * takes that element's array index, so element i's "id" goes to rows[i][0] and its
	 * "has_viewed" to rows[i][29]. The addBodyColumn calls must stay in the same order as the
	 * indices 0 to 29, because column n of the table takes the values written to rows[*][n]. For
	 * example, the twelfth column, "Is Archived", is BooleanCell and takes index 11.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder().useJoltMapping(
					"[{\"operation\":\"shift\",\"spec\":{\"*\":{\"id\":\"rows[#2][0]\",\"project_id\":\"rows[#2][1]\",\"trace_ids\":\"rows[#2][2]\",\"error_ids\":\"rows[#2][3]\",\"environment\":\"rows[#2][4]\",\"tags\":\"rows[#2][5]\",\"user\":\"rows[#2][6]\",\"sdk\":\"rows[#2][7]\",\"os\":\"rows[#2][8]\",\"browser\":\"rows[#2][9]\",\"device\":\"rows[#2][10]\",\"is_archived\":\"rows[#2][11]\",\"urls\":\"rows[#2][12]\",\"clicks\":\"rows[#2][13]\",\"count_dead_clicks\":\"rows[#2][14]\",\"count_rage_clicks\":\"rows[#2][15]\",\"count_errors\":\"rows[#2][16]\",\"duration\":\"rows[#2][17]\",\"finished_at\":\"rows[#2][18]\",\"started_at\":\"rows[#2][19]\",\"activity\":\"rows[#2][20]\",\"count_urls\":\"rows[#2][21]\",\"replay_type\":\"rows[#2][22]\",\"count_segments\":\"rows[#2][23]\",\"platform\":\"rows[#2][24]\",\"releases\":\"rows[#2][25]\",\"dist\":\"rows[#2][26]\",\"count_warnings\":\"rows[#2][27]\",\"count_infos\":\"rows[#2][28]\",\"has_viewed\":\"rows[#2][29]\"}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Project Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Trace Ids", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Error Ids", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Environment", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Tags", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Sdk", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Os", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Browser", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Device", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Is Archived", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Urls", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Clicks", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Count Dead Clicks", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Count Rage Clicks", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Count Errors", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Duration", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Finished At", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Started At", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Activity", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Count Urls", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Replay Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Count Segments", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Platform", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Releases", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Dist", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Count Warnings", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Count Infos", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Has Viewed", BooleanCell.BooleanCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * New instances default to the table mapper's identifier, while loadSettingsFrom falls back to
	 * a different literal when the key is absent. The default therefore depends on whether the
	 * object was created fresh or loaded from settings that lack this key.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String m_resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every value under its own key, including values whose enabled flag is false, so
	 * switching an option off and on again keeps what was entered. Each key here must match the
	 * one read in loadSettingsFrom, or the value is lost on reload and replaced by its default.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, m_organizationIdOrSlug);
		settings.addString(STATS_PERIOD_KEY, m_statsPeriod);
		settings.addBoolean(STATS_PERIOD_ENABLED_KEY, m_statsPeriodEnabled);
		settings.addString(START_KEY, m_start);
		settings.addBoolean(START_ENABLED_KEY, m_startEnabled);
		settings.addString(END_KEY, m_end);
		settings.addBoolean(END_ENABLED_KEY, m_endEnabled);
		// Arrays are written as string arrays, and the enabled flags as separate booleans beside
		// them.
		settings.addStringArray(FIELD_KEY, m_field);
		settings.addBoolean(FIELD_ENABLED_KEY, m_fieldEnabled);
		settings.addStringArray(PROJECT_KEY, m_project);
		settings.addBoolean(PROJECT_ENABLED_KEY, m_projectEnabled);
		settings.addString(ENVIRONMENT_KEY, m_environment);
		settings.addBoolean(ENVIRONMENT_ENABLED_KEY, m_environmentEnabled);
		settings.addString(SORT_KEY, m_sort);
		settings.addBoolean(SORT_ENABLED_KEY, m_sortEnabled);
		settings.addString(QUERY_KEY, m_query);
		settings.addBoolean(QUERY_ENABLED_KEY, m_queryEnabled);
		settings.addInt(PER_PAGE_KEY, m_perPage);
		settings.addBoolean(PER_PAGE_ENABLED_KEY, m_perPageEnabled);
		settings.addString(CURSOR_KEY, m_cursor);
		settings.addBoolean(CURSOR_ENABLED_KEY, m_cursorEnabled);
		settings.addString(RESULT_FORMAT_KEY, m_resultFormat);
	}

	/**
	 * Each read supplies a default, so settings saved before a key existed still load; absent
	 * enabled flags come back false. No validation happens here, so callers run validateSettings
	 * afterwards if they need the required values checked.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		m_organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		m_statsPeriod = settings.getString(STATS_PERIOD_KEY, STATS_PERIOD_DEFAULT_VALUE);
		m_statsPeriodEnabled = settings.getBoolean(STATS_PERIOD_ENABLED_KEY, false);
		m_start = settings.getString(START_KEY, START_DEFAULT_VALUE);
		m_startEnabled = settings.getBoolean(START_ENABLED_KEY, false);
		m_end = settings.getString(END_KEY, END_DEFAULT_VALUE);
		m_endEnabled = settings.getBoolean(END_ENABLED_KEY, false);
		// When the key is absent, the default constant is passed back as the fallback value.
		m_field = settings.getStringArray(FIELD_KEY, FIELD_DEFAULT_VALUE);
		m_fieldEnabled = settings.getBoolean(FIELD_ENABLED_KEY, false);
		m_project = settings.getStringArray(PROJECT_KEY, PROJECT_DEFAULT_VALUE);
		m_projectEnabled = settings.getBoolean(PROJECT_ENABLED_KEY, false);
		m_environment = settings.getString(ENVIRONMENT_KEY, ENVIRONMENT_DEFAULT_VALUE);
		m_environmentEnabled = settings.getBoolean(ENVIRONMENT_ENABLED_KEY, false);
		m_sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
		m_sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
		m_query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
		m_queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
		// PER_PAGE_DEFAULT_VALUE is unboxed to 0 for the int overload of getInt.
		m_perPage = settings.getInt(PER_PAGE_KEY, PER_PAGE_DEFAULT_VALUE);
		m_perPageEnabled = settings.getBoolean(PER_PAGE_ENABLED_KEY, false);
		m_cursor = settings.getString(CURSOR_KEY, CURSOR_DEFAULT_VALUE);
		m_cursorEnabled = settings.getBoolean(CURSOR_ENABLED_KEY, false);
		// settings saved without a result format fall back to the raw response
		m_resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks only the organization id or slug and the result format, rejecting both null and "".
	 * Optional values are not checked, even when their enabled flag is true, and perPage is not
	 * range-checked.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (m_organizationIdOrSlug == null || m_organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		// A null or empty format would match no mapper in getResponseMapper, so it is rejected
		// here with a clearer message first.
		if (m_resultFormat == null || m_resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Returns the stored value as is, which may be null before a value is set or loaded.
	 */
	String organizationIdOrSlug() {
		return m_organizationIdOrSlug;
	}

	void organizationIdOrSlug(final String organizationIdOrSlug) {
		m_organizationIdOrSlug = organizationIdOrSlug;
	}

	String statsPeriod() {
		return m_statsPeriod;
	}

	void statsPeriod(final String statsPeriod) {
		m_statsPeriod = statsPeriod;
	}

	boolean statsPeriodEnabled() {
		return m_statsPeriodEnabled;
	}

	void statsPeriodEnabled(final boolean statsPeriodEnabled) {
		m_statsPeriodEnabled = statsPeriodEnabled;
	}

	String start() {
		return m_start;
	}

	void start(final String start) {
		m_start = start;
	}

	boolean startEnabled() {
		return m_startEnabled;
	}

	void startEnabled(final boolean startEnabled) {
		m_startEnabled = startEnabled;
	}

	String end() {
		return m_end;
	}

	void end(final String end) {
		m_end = end;
	}

	boolean endEnabled() {
		return m_endEnabled;
	}

	void endEnabled(final boolean endEnabled) {
		m_endEnabled = endEnabled;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it also change this object's
	 * state.
	 */
	String[] field() {
		return m_field;
	}

	/**
	 * Stores the caller's array reference without copying or checking it, and accepts null.
	 */
	void field(final String[] field) {
		m_field = field;
	}

	boolean fieldEnabled() {
		return m_fieldEnabled;
	}

	void fieldEnabled(final boolean fieldEnabled) {
		m_fieldEnabled = fieldEnabled;
	}

	String[] project() {
		return m_project;
	}

	/**
	 * Stores the array reference as given, so the caller and this object share one array after the
	 * call.
	 */
	void project(final String[] project) {
		m_project = project;
	}

	boolean projectEnabled() {
		return m_projectEnabled;
	}

	void projectEnabled(final boolean projectEnabled) {
		m_projectEnabled = projectEnabled;
	}

	String environment() {
		return m_environment;
	}

	void environment(final String environment) {
		m_environment = environment;
	}

	boolean environmentEnabled() {
		return m_environmentEnabled;
	}

	void environmentEnabled(final boolean environmentEnabled) {
		m_environmentEnabled = environmentEnabled;
	}

	String sort() {
		return m_sort;
	}

	void sort(final String sort) {
		m_sort = sort;
	}

	boolean sortEnabled() {
		return m_sortEnabled;
	}

	void sortEnabled(final boolean sortEnabled) {
		m_sortEnabled = sortEnabled;
	}

	String query() {
		return m_query;
	}

	void query(final String query) {
		m_query = query;
	}

	boolean queryEnabled() {
		return m_queryEnabled;
	}

	void queryEnabled(final boolean queryEnabled) {
		m_queryEnabled = queryEnabled;
	}

	/**
	 * Returns 0 unless a value has been set or loaded, because the field is initialized from
	 * PER_PAGE_DEFAULT_VALUE.
	 */
	int perPage() {
		return m_perPage;
	}

	/**
	 * Accepts any int, including 0 and negative values, since no bounds are applied anywhere in
	 * this class.
	 */
	void perPage(final int perPage) {
		m_perPage = perPage;
	}

	boolean perPageEnabled() {
		return m_perPageEnabled;
	}

	void perPageEnabled(final boolean perPageEnabled) {
		m_perPageEnabled = perPageEnabled;
	}

	String cursor() {
		return m_cursor;
	}

	void cursor(final String cursor) {
		m_cursor = cursor;
	}

	boolean cursorEnabled() {
		return m_cursorEnabled;
	}

	void cursorEnabled(final boolean cursorEnabled) {
		m_cursorEnabled = cursorEnabled;
	}

	String resultFormat() {
		return m_resultFormat;
	}

	/**
	 * Not checked against the mapper identifiers; an unknown value is only detected when
	 * getResponseMapper runs.
	 */
	void resultFormat(final String resultFormat) {
		m_resultFormat = resultFormat;
	}

	/**
	 * Scans MAPPERS in order and returns the first mapper whose identifier equals the stored
	 * format. With the constructor default this is MAPPERS[0], the table mapper. If the format is
	 * null or matches no identifier, the filter keeps nothing and orElseThrow throws
	 * NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		// Read once into a local so the lambda captures a single, effectively final value.
		final var resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
