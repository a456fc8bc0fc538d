/*
 * Holds the parameters for a request that lists one project's issues, saves them to and loads them
 * from KNIME node settings, checks the required ones, and chooses how the response becomes node
 * output. Each optional parameter (stats period, short-id lookup, query, cursor) has its own
 * enabled flag, which is saved and loaded next to its value. The static MAPPERS array is shared by
 * all instances: its first entry turns each issue of the JSON response array into one table row,
 * its second keeps the body, and the stored resultFormat string picks one by identifier.
 * validateSettings only checks that values are present, so getResponseMapper can still throw on an
 * identifier that matches no mapper.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsissues;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAProjectsIssuesNodeSettings {
	/**
	 * Key strings are the names written into the node settings; renaming one makes earlier saved
	 * values unreadable, and loadSettingsFrom would then silently use the default instead.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
	private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String STATS_PERIOD_KEY = "statsPeriod";
	private static final String STATS_PERIOD_DEFAULT_VALUE = null;
	private String statsPeriod = STATS_PERIOD_DEFAULT_VALUE;

	private static final String STATS_PERIOD_ENABLED_KEY = "statsPeriodEnabled";
	/**
	 * Enabled flags have no default constant; both this initializer and loadSettingsFrom use
	 * false, so an optional parameter stays off until it is turned on.
	 */
	private boolean statsPeriodEnabled = false;

	private static final String SHORT_ID_LOOKUP_KEY = "shortIdLookup";
	private static final boolean SHORT_ID_LOOKUP_DEFAULT_VALUE = false;
	private boolean shortIdLookup = SHORT_ID_LOOKUP_DEFAULT_VALUE;

	private static final String SHORT_ID_LOOKUP_ENABLED_KEY = "shortIdLookupEnabled";
	private boolean shortIdLookupEnabled = false;

	private static final String QUERY_KEY = "query";
	private static final String QUERY_DEFAULT_VALUE = null;
	private String query = QUERY_DEFAULT_VALUE;

	private static final String QUERY_ENABLED_KEY = "queryEnabled";
	private boolean queryEnabled = false;

	private static final String CURSOR_KEY = "cursor";
	private static final String CURSOR_DEFAULT_VALUE = null;
	private String cursor = CURSOR_DEFAULT_VALUE;

	private static final String CURSOR_ENABLED_KEY = "cursorEnabled";
	private boolean cursorEnabled = false;

	/**
	 * The Jolt shift matches every top-level element of the response array with "*", and "#2"
	 * takes that element's index, so each issue becomes one row with its fields at fixed
	 * positions. For example, the third issue's "title" goes to rows[2][23], which is the 24th
	 * added column, "Title". The addBodyColumn calls must stay in the same order as these indices,
	 * or values land under the wrong column. Nested objects such as project or stats go into JSON
	 * columns, and counts of comments and users go into long columns.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("""
				[{
					"operation": "shift",
					"spec": {
						"*": {
							"annotations": "rows[#2][0]",
							"assignedTo": "rows[#2][1]",
							"count": "rows[#2][2]",
							"culprit": "rows[#2][3]",
							"firstSeen": "rows[#2][4]",
							"hasSeen": "rows[#2][5]",
							"id": "rows[#2][6]",
							"isBookmarked": "rows[#2][7]",
							"isPublic": "rows[#2][8]",
							"isSubscribed": "rows[#2][9]",
							"lastSeen": "rows[#2][10]",
							"level": "rows[#2][11]",
							"logger": "rows[#2][12]",
							"metadata": "rows[#2][13]",
							"numComments": "rows[#2][14]",
							"permalink": "rows[#2][15]",
							"project": "rows[#2][16]",
							"shareId": "rows[#2][17]",
							"shortId": "rows[#2][18]",
							"stats": "rows[#2][19]",
							"status": "rows[#2][20]",
							"statusDetails": "rows[#2][21]",
							"subscriptionDetails": "rows[#2][22]",
							"title": "rows[#2][23]",
							"type": "rows[#2][24]",
							"userCount": "rows[#2][25]"
						}
					}
				}]
				""")
			.addBodyColumn(new DataColumnSpecCreator("Annotations", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Assigned To", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Count", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Culprit", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("First Seen", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Seen", BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Bookmarked", BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Public", BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Subscribed", BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Last Seen", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Level", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Logger", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Metadata", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Num Comments", LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Permalink", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Project", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Share Id", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Short Id", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Stats", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Status Details", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Subscription Details", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Title", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("User Count", LongCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * This line must stay below MAPPERS, because a static initializer cannot refer to a field
	 * declared later in the class; a new instance therefore starts with the table mapper's
	 * identifier.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Every value is written, including null strings and the values of disabled parameters, so a
	 * disabled value survives a save and reload; each key here must match the one read in
	 * loadSettingsFrom.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
		settings.addString(STATS_PERIOD_KEY, statsPeriod);
		settings.addBoolean(STATS_PERIOD_ENABLED_KEY, statsPeriodEnabled);
		settings.addBoolean(SHORT_ID_LOOKUP_KEY, shortIdLookup);
		settings.addBoolean(SHORT_ID_LOOKUP_ENABLED_KEY, shortIdLookupEnabled);
		settings.addString(QUERY_KEY, query);
		settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
		settings.addString(CURSOR_KEY, cursor);
		settings.addBoolean(CURSOR_ENABLED_KEY, cursorEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Every read supplies a default, so settings saved without some key still load without
	 * throwing; strings then become null and flags false. A missing result format becomes the
	 * literal "raw_response", not the MAPPERS[0] identifier that a new instance starts with.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
		statsPeriod = settings.getString(STATS_PERIOD_KEY, STATS_PERIOD_DEFAULT_VALUE);
		statsPeriodEnabled = settings.getBoolean(STATS_PERIOD_ENABLED_KEY, false);
		shortIdLookup = settings.getBoolean(SHORT_ID_LOOKUP_KEY, false);
		shortIdLookupEnabled = settings.getBoolean(SHORT_ID_LOOKUP_ENABLED_KEY, false);
		query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
		queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
		cursor = settings.getString(CURSOR_KEY, CURSOR_DEFAULT_VALUE);
		cursorEnabled = settings.getBoolean(CURSOR_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only organization, project and result format are required; null and the empty string both
	 * fail, but a whitespace-only value passes because isEmpty is used. Optional parameters are
	 * not checked even when enabled, and resultFormat is not compared against MAPPERS here.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException(
				"Value for \u201cOrganization Id or Slug\u201d is required.");
		}
		if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException(
				"Value for \u201cProject Id or Slug\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
				"Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * Each setting has a getter and a setter with the same name; setters store the value as given,
	 * so null or empty strings are accepted until validateSettings runs.
	 */
	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(final String value) {
		this.organizationIdOrSlug = value;
	}

	String projectIdOrSlug() {
		return projectIdOrSlug;
	}

	void projectIdOrSlug(final String value) {
		this.projectIdOrSlug = value;
	}

	String statsPeriod() {
		return statsPeriod;
	}

	void statsPeriod(final String value) {
		this.statsPeriod = value;
	}

	boolean statsPeriodEnabled() {
		return statsPeriodEnabled;
	}

	/**
	 * The flag is independent of its value: statsPeriod can be enabled while still null, and
	 * nothing here stops that.
	 */
	void statsPeriodEnabled(final boolean enabled) {
		this.statsPeriodEnabled = enabled;
	}

	boolean shortIdLookup() {
		return shortIdLookup;
	}

	void shortIdLookup(final boolean value) {
		this.shortIdLookup = value;
	}

	boolean shortIdLookupEnabled() {
		return shortIdLookupEnabled;
	}

	void shortIdLookupEnabled(final boolean enabled) {
		this.shortIdLookupEnabled = enabled;
	}

	String query() {
		return query;
	}

	void query(final String value) {
		this.query = value;
	}

	boolean queryEnabled() {
		return queryEnabled;
	}

	void queryEnabled(final boolean enabled) {
		this.queryEnabled = enabled;
	}

	String cursor() {
		return cursor;
	}

	void cursor(final String value) {
		this.cursor = value;
	}

	boolean cursorEnabled() {
		return cursorEnabled;
	}

	void cursorEnabled(final boolean enabled) {
		this.cursorEnabled = enabled;
	}

	String resultFormat() {
		return resultFormat;
	}

	/**
	 * Any string is accepted; an identifier that matches no MAPPERS entry only shows up when
	 * getResponseMapper is called.
	 */
	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * @return the response mapper selected based on the user setting of {@link #resultFormat}.
	 *
	 * In the unlikely case the user setting of {@link #resultFormat} cannot be resolved to a {@link ResponseMapper}
	 * instance, a {@link java.util.NoSuchElementException} is thrown.
	 */
	ResponseMapper getResponseMapper() {
		final var resultFormat = resultFormat();
		// A linear search compares identifiers with equals, so the match is exact and
		// case-sensitive, and if two mappers shared an identifier the earlier one would win. A
		// null resultFormat matches no mapper whose identifier is a non-null String, so
		// orElseThrow is reached.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
