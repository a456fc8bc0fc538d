/*
 * Holds the configuration of a KNIME node whose response is a JSON array of project objects, and
 * chooses how that response becomes output. The organization and team identifiers, a cursor string
 * with its own on/off flag, and a result format are kept in mutable fields. saveSettingsTo and
 * loadSettingsFrom write and read those fields under fixed keys, and validateSettings checks only
 * the two identifiers and the format. getResponseMapper uses the format string to pick one of the
 * two mappers in MAPPERS: a table mapper with 38 typed columns, or a simple mapper built with
 * withBody().
 */
package com.bratavan.nodes.sentry.v0.operation.listateamsprojects;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Accessors use the field name without a get or set prefix: the no-argument form reads the value
 * and the one-argument form replaces it.
 */
class ListATeamsProjectsNodeSettings {
	
	/**
	 * The key strings are the names stored in saved node settings, so renaming one makes
	 * loadSettingsFrom miss older saved values and fall back to the default.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
	
	
	private static final String TEAM_ID_OR_SLUG_KEY = "teamIdOrSlug";
	private static final String TEAM_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String teamIdOrSlug = TEAM_ID_OR_SLUG_DEFAULT_VALUE;
	
	
	/**
	 * The cursor is saved and loaded but never validated, so null or empty is accepted whatever
	 * the cursorEnabled flag says.
	 */
	private static final String CURSOR_KEY = "cursor";
	private static final String CURSOR_DEFAULT_VALUE = null;
	private String cursor = CURSOR_DEFAULT_VALUE; 
	
	/**
	 * The flag is stored separately from the cursor text, so a cursor value survives being
	 * switched off and on again.
	 */
	private static final String CURSOR_ENABLED_KEY = "cursorEnabled";
	private boolean cursorEnabled = false;
	
	/**
	 * The Jolt shift spec matches each element of the top-level response array with "*", and "#2"
	 * puts that element's array index in the row position. For example, the "slug" of the second
	 * project lands at rows[1][5]. Column positions 0 to 37 follow the order of the addBodyColumn
	 * calls below, so adding, removing or reordering a column means editing both the spec and the
	 * column list. JSON-typed columns receive nested objects and arrays, Boolean columns the
	 * flags, and ZonedDateTime columns the timestamps.
	 */
	static final ResponseMapper[] MAPPERS = {
			// table
			new TransformToTableMapper.Builder() //
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"latestDeploys\":\"rows[#2][0]\",\"stats\":\"rows[#2][1]\",\"transactionStats\":\"rows[#2][2]\",\"sessionStats\":\"rows[#2][3]\",\"id\":\"rows[#2][4]\",\"slug\":\"rows[#2][5]\",\"name\":\"rows[#2][6]\",\"platform\":\"rows[#2][7]\",\"dateCreated\":\"rows[#2][8]\",\"isBookmarked\":\"rows[#2][9]\",\"isMember\":\"rows[#2][10]\",\"features\":\"rows[#2][11]\",\"firstEvent\":\"rows[#2][12]\",\"firstTransactionEvent\":\"rows[#2][13]\",\"access\":\"rows[#2][14]\",\"hasAccess\":\"rows[#2][15]\",\"hasCustomMetrics\":\"rows[#2][16]\",\"hasMinifiedStackTrace\":\"rows[#2][17]\",\"hasMonitors\":\"rows[#2][18]\",\"hasProfiles\":\"rows[#2][19]\",\"hasReplays\":\"rows[#2][20]\",\"hasSessions\":\"rows[#2][21]\",\"hasInsightsHttp\":\"rows[#2][22]\",\"hasInsightsDb\":\"rows[#2][23]\",\"hasInsightsAssets\":\"rows[#2][24]\",\"hasInsightsAppStart\":\"rows[#2][25]\",\"hasInsightsScreenLoad\":\"rows[#2][26]\",\"hasInsightsVitals\":\"rows[#2][27]\",\"hasInsightsCaches\":\"rows[#2][28]\",\"hasInsightsQueues\":\"rows[#2][29]\",\"hasInsightsLlmMonitoring\":\"rows[#2][30]\",\"team\":\"rows[#2][31]\",\"teams\":\"rows[#2][32]\",\"eventProcessing\":\"rows[#2][33]\",\"platforms\":\"rows[#2][34]\",\"hasUserReports\":\"rows[#2][35]\",\"environments\":\"rows[#2][36]\",\"latestRelease\":\"rows[#2][37]\"}}}]") //
					
				// body columns 
				
.addBodyColumn(new DataColumnSpecCreator("Latest Deploys", JSONCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Stats", StringCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Transaction Stats", StringCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Session Stats", StringCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Slug", StringCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Platform", StringCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Is Bookmarked", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Is Member", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Features", JSONCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("First Event", ZonedDateTimeCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("First Transaction Event", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Access", JSONCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Access", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Custom Metrics", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Minified Stack Trace", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Monitors", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Profiles", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Replays", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Sessions", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Insights Http", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Insights Db", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Insights Assets", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Insights App Start", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Insights Screen Load", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Insights Vitals", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Insights Caches", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Insights Queues", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has Insights Llm Monitoring", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Team", JSONCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Teams", JSONCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Event Processing", JSONCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Platforms", JSONCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Has User Reports", BooleanCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Environments", JSONCellFactory.TYPE).createSpec())

.addBodyColumn(new DataColumnSpecCreator("Latest Release", JSONCellFactory.TYPE).createSpec())

					.build(),
			new SimpleResponseMapper.Builder() //
					.withBody() //
					.build() };
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * This must stay below MAPPERS, because reading a static field by its simple name before its
	 * declaration does not compile. The default is the identifier of the table mapper at index 0.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	

	/**
	 * Every field is written, including null strings and a false flag, so a later load finds each
	 * key present.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(TEAM_ID_OR_SLUG_KEY, teamIdOrSlug);
		settings.addString(CURSOR_KEY, cursor);
		settings.addBoolean(CURSOR_ENABLED_KEY, cursorEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	
	/**
	 * Each read supplies a default, so settings saved without one of these keys still load instead
	 * of throwing.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		teamIdOrSlug = settings.getString(TEAM_ID_OR_SLUG_KEY, TEAM_ID_OR_SLUG_DEFAULT_VALUE);
		cursor = settings.getString(CURSOR_KEY, CURSOR_DEFAULT_VALUE);
		cursorEnabled = settings.getBoolean(CURSOR_ENABLED_KEY, false);
		// The fallback here is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
		// getResponseMapper only succeeds if some mapper's identifier equals the loaded string.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * A null or empty value and an empty string are both rejected with the same message. The
	 * checks run in field order, so only the first missing value is reported.
	 */
	void validateSettings() throws InvalidSettingsException {
		if( organizationIdOrSlug == null || organizationIdOrSlug.isEmpty() ) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");								
		}
		if( teamIdOrSlug == null || teamIdOrSlug.isEmpty() ) {
			throw new InvalidSettingsException("Value for “Team Id or Slug” is required.");								
		}
		// This checks only that a format is present, not that it names a mapper, so an unknown
		// non-empty string passes here and fails later in getResponseMapper.
		if( resultFormat == null || resultFormat.isEmpty() ) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");								
		}
	}

	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}
	
	void organizationIdOrSlug(final String value) {
		this.organizationIdOrSlug = value;
	}
	
	String teamIdOrSlug() {
		return teamIdOrSlug;
	}
	
	void teamIdOrSlug(final String value) {
		this.teamIdOrSlug = value;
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
	
	void cursorEnabled(final boolean value) {
		this.cursorEnabled = value;
	}
	
	String resultFormat() {
		return resultFormat;
	}
	
	void resultFormat(final String value) {
		this.resultFormat = value;
	}
	
	/**
	 * Scans MAPPERS in array order and returns the first mapper whose identifier equals the stored
	 * format exactly, with case counting. With the default format this is MAPPERS[0], the table
	 * mapper. If no identifier matches, including when the format is null, orElseThrow raises
	 * NoSuchElementException, so callers should run validateSettings first.
	 */
	ResponseMapper getResponseMapper() {
		final var resultType = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultType))
			.findFirst()
			.orElseThrow();
	}
}
