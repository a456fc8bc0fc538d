/*
 * Holds the settings of a KNIME node and moves them to and from a NodeSettings store. The settings
 * are two required strings, several optional request values, each paired with an enabled flag, and
 * a result format that selects a response mapper. saveSettingsTo writes every field under its key.
 * loadSettingsFrom reads every field back, falling back to defaults for missing keys.
 * validateSettings checks the required strings, and getResponseMapper resolves the chosen format
 * against MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationsrelease;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Each value follows the same pattern: a settings key constant, a default constant, and a mutable
 * field initialised from that default. Optional values add a second key and a boolean "enabled"
 * field that starts false.
 */
class RetrieveAnOrganizationsReleaseNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

	/**
	 * A null default means a freshly created instance fails validateSettings until a non-empty
	 * value is set.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String VERSION_KEY = "version";

	private static final String VERSION_DEFAULT_VALUE = null;

	private String version = VERSION_DEFAULT_VALUE;

	private static final String PROJECT_ID_KEY = "projectId";

	private static final String PROJECT_ID_DEFAULT_VALUE = null;

	private String projectId = PROJECT_ID_DEFAULT_VALUE;

	/**
	 * The enabled flags have no default constant. The literal false used in their initialisers is
	 * repeated in loadSettingsFrom, so both places must change together.
	 */
	private static final String PROJECT_ID_ENABLED_KEY = "projectIdEnabled";

	private boolean projectIdEnabled = false;

	private static final String HEALTH_KEY = "health";

	/**
	 * This default only matters when healthEnabled is true. The value is stored and loaded
	 * regardless of the flag.
	 */
	private static final boolean HEALTH_DEFAULT_VALUE = false;

	private boolean health = HEALTH_DEFAULT_VALUE;

	private static final String HEALTH_ENABLED_KEY = "healthEnabled";

	private boolean healthEnabled = false;

	private static final String ADOPTION_STAGES_KEY = "adoptionStages";

	private static final boolean ADOPTION_STAGES_DEFAULT_VALUE = false;

	private boolean adoptionStages = ADOPTION_STAGES_DEFAULT_VALUE;

	private static final String ADOPTION_STAGES_ENABLED_KEY = "adoptionStagesEnabled";

	private boolean adoptionStagesEnabled = false;

	/**
	 * These are the allowed period choices, in plain string order rather than by duration. The
	 * first entry, "14d", becomes the default.
	 */
	static final String[] SUMMARY_STATS_PERIOD_VALUES = new String[] { "14d", "1d", "1h", "24h", "2d", "30d", "48h",
			"7d", "90d" };

	private static final String SUMMARY_STATS_PERIOD_KEY = "summaryStatsPeriod";

	/**
	 * The default is taken by position, so reordering SUMMARY_STATS_PERIOD_VALUES changes the
	 * value that a new node, or one loaded without this key, starts with.
	 */
	private static final String SUMMARY_STATS_PERIOD_DEFAULT_VALUE = SUMMARY_STATS_PERIOD_VALUES[0];

	private String summaryStatsPeriod = SUMMARY_STATS_PERIOD_DEFAULT_VALUE;

	private static final String SUMMARY_STATS_PERIOD_ENABLED_KEY = "summaryStatsPeriodEnabled";

	private boolean summaryStatsPeriodEnabled = false;

	/**
	 * This list is separate from SUMMARY_STATS_PERIOD_VALUES even though the contents match, so
	 * the two can diverge if either is edited.
	 */
	static final String[] HEALTH_STATS_PERIOD_VALUES = new String[] { "14d", "1d", "1h", "24h", "2d", "30d", "48h",
			"7d", "90d" };

	private static final String HEALTH_STATS_PERIOD_KEY = "healthStatsPeriod";

	private static final String HEALTH_STATS_PERIOD_DEFAULT_VALUE = HEALTH_STATS_PERIOD_VALUES[0];

	private String healthStatsPeriod = HEALTH_STATS_PERIOD_DEFAULT_VALUE;

	private static final String HEALTH_STATS_PERIOD_ENABLED_KEY = "healthStatsPeriodEnabled";

	private boolean healthStatsPeriodEnabled = false;

	static final String[] SORT_VALUES = new String[] { "crash_free_sessions", "crash_free_users", "date", "sessions",
			"users" };

	private static final String SORT_KEY = "sort";

	/**
	 * With the current order the default sort is "crash_free_sessions".
	 */
	private static final String SORT_DEFAULT_VALUE = SORT_VALUES[0];

	private String sort = SORT_DEFAULT_VALUE;

	private static final String SORT_ENABLED_KEY = "sortEnabled";

	private boolean sortEnabled = false;

	static final String[] STATUS_VALUES = new String[] { "archived", "open" };

	private static final String STATUS_KEY = "status";

	/**
	 * With the current order the default status is "archived".
	 */
	private static final String STATUS_DEFAULT_VALUE = STATUS_VALUES[0];

	private String status = STATUS_DEFAULT_VALUE;

	private static final String STATUS_ENABLED_KEY = "statusEnabled";

	private boolean statusEnabled = false;

	private static final String QUERY_KEY = "query";

	/**
	 * The query may stay null because only the two identifying strings and the result format are
	 * validated.
	 */
	private static final String QUERY_DEFAULT_VALUE = null;

	private String query = QUERY_DEFAULT_VALUE;

	private static final String QUERY_ENABLED_KEY = "queryEnabled";

	private boolean queryEnabled = false;

	/**
	 * There are two mappers. The first reshapes the response body into one table row. Its Jolt
	 * shift copies each named top-level key to rows[0][i], and keys not listed are dropped. Each
	 * index i must match the position of the corresponding addBodyColumn call. For example, "id"
	 * goes to rows[0][13], which is the fourteenth column, "Id", typed as Long. The second mapper
	 * passes the body through without reshaping. Array order matters: element 0 supplies the
	 * default format, and a lookup returns the first identifier match.
	 */
	static final ResponseMapper[] MAPPERS = {
			// Transform to Table
			new TransformToTableMapper.Builder() //
					.useJoltMapping("""
							[
							    {
							        "operation": "shift",
							        "spec": {
							            "ref": "rows[0][0]",
							            "url": "rows[0][1]",
							            "dateReleased": "rows[0][2]",
							            "dateCreated": "rows[0][3]",
							            "dateStarted": "rows[0][4]",
							            "owner": "rows[0][5]",
							            "lastCommit": "rows[0][6]",
							            "lastDeploy": "rows[0][7]",
							            "firstEvent": "rows[0][8]",
							            "lastEvent": "rows[0][9]",
							            "currentProjectMeta": "rows[0][10]",
							            "userAgent": "rows[0][11]",
							            "adoptionStages": "rows[0][12]",
							            "id": "rows[0][13]",
							            "version": "rows[0][14]",
							            "newGroups": "rows[0][15]",
							            "status": "rows[0][16]",
							            "shortVersion": "rows[0][17]",
							            "versionInfo": "rows[0][18]",
							            "data": "rows[0][19]",
							            "commitCount": "rows[0][20]",
							            "deployCount": "rows[0][21]",
							            "authors": "rows[0][22]",
							            "projects": "rows[0][23]"
							        }
							    }
							]
							""") //
					.addBodyColumn(new DataColumnSpecCreator("Ref", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Url", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Date Released", ZonedDateTimeCellFactory.TYPE)
							.createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE)
							.createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Date Started", ZonedDateTimeCellFactory.TYPE)
							.createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Owner", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Last Commit", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Last Deploy", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("First Event", ZonedDateTimeCellFactory.TYPE)
							.createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Last Event", ZonedDateTimeCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Current Project Meta", JSONCellFactory.TYPE)
							.createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("User Agent", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Adoption Stages", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Id", LongCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Version", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("New Groups", LongCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Short Version", StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Version Info", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Commit Count", LongCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Deploy Count", LongCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Authors", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec()) //
					.build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * This is resolved once at class initialisation from the table mapper's identifier, so a new
	 * instance defaults to the table output.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * All 19 entries are written, including optional values whose enabled flag is false. A value
	 * therefore survives being switched off and on again. Null strings are written as they are.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(VERSION_KEY, version);
		settings.addString(PROJECT_ID_KEY, projectId);
		settings.addBoolean(PROJECT_ID_ENABLED_KEY, projectIdEnabled);
		settings.addBoolean(HEALTH_KEY, health);
		settings.addBoolean(HEALTH_ENABLED_KEY, healthEnabled);
		settings.addBoolean(ADOPTION_STAGES_KEY, adoptionStages);
		settings.addBoolean(ADOPTION_STAGES_ENABLED_KEY, adoptionStagesEnabled);
		settings.addString(SUMMARY_STATS_PERIOD_KEY, summaryStatsPeriod);
		settings.addBoolean(SUMMARY_STATS_PERIOD_ENABLED_KEY, summaryStatsPeriodEnabled);
		settings.addString(HEALTH_STATS_PERIOD_KEY, healthStatsPeriod);
		settings.addBoolean(HEALTH_STATS_PERIOD_ENABLED_KEY, healthStatsPeriodEnabled);
		settings.addString(SORT_KEY, sort);
		settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
		settings.addString(STATUS_KEY, status);
		settings.addBoolean(STATUS_ENABLED_KEY, statusEnabled);
		settings.addString(QUERY_KEY, query);
		settings.addBoolean(QUERY_ENABLED_KEY, queryEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Every read supplies a fallback, so settings saved before a key existed still load without an
	 * exception. Values are not checked against the *_VALUES lists here.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
		projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
		projectIdEnabled = settings.getBoolean(PROJECT_ID_ENABLED_KEY, false);
		health = settings.getBoolean(HEALTH_KEY, false);
		healthEnabled = settings.getBoolean(HEALTH_ENABLED_KEY, false);
		adoptionStages = settings.getBoolean(ADOPTION_STAGES_KEY, false);
		adoptionStagesEnabled = settings.getBoolean(ADOPTION_STAGES_ENABLED_KEY, false);
		summaryStatsPeriod = settings.getString(SUMMARY_STATS_PERIOD_KEY, SUMMARY_STATS_PERIOD_DEFAULT_VALUE);
		summaryStatsPeriodEnabled = settings.getBoolean(SUMMARY_STATS_PERIOD_ENABLED_KEY, false);
		healthStatsPeriod = settings.getString(HEALTH_STATS_PERIOD_KEY, HEALTH_STATS_PERIOD_DEFAULT_VALUE);
		healthStatsPeriodEnabled = settings.getBoolean(HEALTH_STATS_PERIOD_ENABLED_KEY, false);
		sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
		sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
		status = settings.getString(STATUS_KEY, STATUS_DEFAULT_VALUE);
		statusEnabled = settings.getBoolean(STATUS_ENABLED_KEY, false);
		query = settings.getString(QUERY_KEY, QUERY_DEFAULT_VALUE);
		queryEnabled = settings.getBoolean(QUERY_ENABLED_KEY, false);
		// A missing result format key loads as the literal "raw_response", not as
		// RESULT_FORMAT_DEFAULT_VALUE. The loaded string must equal some mapper identifier for
		// getResponseMapper to succeed.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one missing value is
	 * reported at a time. Null and empty strings fail, but a string of spaces passes. Optional
	 * values and enabled flags are not checked.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (version == null || version.isEmpty()) {
			throw new InvalidSettingsException("Value for “Version” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * The accessors are fluent pairs. The no-argument form returns the field, and the one-argument
	 * form overwrites it without validation, so null or unlisted values are accepted until
	 * validateSettings runs.
	 */
	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(final String value) {
		organizationIdOrSlug = value;
	}

	String version() {
		return version;
	}

	void version(final String value) {
		version = value;
	}

	String projectId() {
		return projectId;
	}

	void projectId(final String value) {
		projectId = value;
	}

	/**
	 * Callers are expected to read projectId only when this flag is true. The same applies to each
	 * *Enabled accessor below.
	 */
	boolean projectIdEnabled() {
		return projectIdEnabled;
	}

	void projectIdEnabled(final boolean value) {
		projectIdEnabled = value;
	}

	boolean health() {
		return health;
	}

	void health(final boolean value) {
		health = value;
	}

	boolean healthEnabled() {
		return healthEnabled;
	}

	void healthEnabled(final boolean value) {
		healthEnabled = value;
	}

	boolean adoptionStages() {
		return adoptionStages;
	}

	void adoptionStages(final boolean value) {
		adoptionStages = value;
	}

	boolean adoptionStagesEnabled() {
		return adoptionStagesEnabled;
	}

	void adoptionStagesEnabled(final boolean value) {
		adoptionStagesEnabled = value;
	}

	/**
	 * The returned string may be any stored text, not necessarily one of
	 * SUMMARY_STATS_PERIOD_VALUES, because loading does not restrict it.
	 */
	String summaryStatsPeriod() {
		return summaryStatsPeriod;
	}

	void summaryStatsPeriod(final String value) {
		summaryStatsPeriod = value;
	}

	boolean summaryStatsPeriodEnabled() {
		return summaryStatsPeriodEnabled;
	}

	void summaryStatsPeriodEnabled(final boolean value) {
		summaryStatsPeriodEnabled = value;
	}

	String healthStatsPeriod() {
		return healthStatsPeriod;
	}

	void healthStatsPeriod(final String value) {
		healthStatsPeriod = value;
	}

	boolean healthStatsPeriodEnabled() {
		return healthStatsPeriodEnabled;
	}

	void healthStatsPeriodEnabled(final boolean value) {
		healthStatsPeriodEnabled = value;
	}

	/**
	 * As with the period values, sort is stored as free text, and SORT_VALUES only supplies the
	 * default.
	 */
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

	String status() {
		return status;
	}

	void status(final String value) {
		status = value;
	}

	boolean statusEnabled() {
		return statusEnabled;
	}

	void statusEnabled(final boolean value) {
		statusEnabled = value;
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

	/**
	 * The returned value is what getResponseMapper matches against each mapper's identifier.
	 */
	String resultFormat() {
		return resultFormat;
	}

	/**
	 * Setting a value that no mapper reports as its identifier makes getResponseMapper throw,
	 * although validateSettings still passes it if it is non-empty.
	 */
	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * The field is read once into a local variable, which shadows the field inside the lambda.
	 */
	ResponseMapper getResponseMapper() {
		final var resultFormat = resultFormat();
		// This streams MAPPERS in array order and returns the first mapper whose identifier equals
		// the format. If none matches, orElseThrow raises NoSuchElementException. A null format
		// also ends here, because identifier().equals(null) is false.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
