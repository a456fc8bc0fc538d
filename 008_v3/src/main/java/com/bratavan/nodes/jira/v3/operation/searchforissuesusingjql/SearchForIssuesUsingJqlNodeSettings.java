/*
 * Holds the query settings for an issue search, each paired with an "enabled" flag, and keeps one
 * chosen result format. saveSettingsTo and loadSettingsFrom copy every value and flag to and from
 * KNIME node settings under fixed string keys. validateSettings checks only that a result format
 * is set. getResponseMapper then turns that format string into one of the ResponseMapper instances
 * in MAPPERS: either a mapper that flattens the response's issues into a sixteen-column table, or
 * a mapper built with only the response body.
 */
package com.bratavan.nodes.jira.v3.operation.searchforissuesusingjql;

import com.bratavan.nodes.jira.v3.ResponseMapper;
import com.bratavan.nodes.jira.v3.SimpleResponseMapper;
import com.bratavan.nodes.jira.v3.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchForIssuesUsingJqlNodeSettings {

	// JQL

	private static final String JQL_KEY = "jql";

	/**
	 * A null default is stored as is by addString, and getString falls back to it when the key is
	 * absent.
	 */
	private static final String JQL_DEFAULT_VALUE = null;

	private String m_jql = JQL_DEFAULT_VALUE;

	private static final String JQL_ENABLED_KEY = "jqlEnabled";

	/**
	 * Each value has a companion flag, saved and loaded under its own key. The flags start false
	 * and loadSettingsFrom falls back to false, so a new or incomplete settings object has every
	 * flag off.
	 */
	private boolean m_jqlEnabled = false;

	// StartAt

	private static final String START_AT_KEY = "startAt";

	/**
	 * The minimum and maximum constants are Integer rather than int so they can hold null. The
	 * default is unboxed into the int field on every construction, so it must stay non-null.
	 */
	static final Integer START_AT_DEFAULT_VALUE = 0;

	static final Integer START_AT_MINIMUM_VALUE = null;

	static final Integer START_AT_MAXIMUM_VALUE = null;

	private int m_startAt = START_AT_DEFAULT_VALUE;

	private static final String START_AT_ENABLED_KEY = "startAtEnabled";

	private boolean m_startAtEnabled = false;

	// MaxResults

	private static final String MAX_RESULTS_KEY = "maxResults";

	/**
	 * Unboxed into m_maxResults like the startAt default, so this too must remain non-null.
	 */
	static final Integer MAX_RESULTS_DEFAULT_VALUE = 50;

	static final Integer MAX_RESULTS_MINIMUM_VALUE = null;

	static final Integer MAX_RESULTS_MAXIMUM_VALUE = null;

	private int m_maxResults = MAX_RESULTS_DEFAULT_VALUE;

	private static final String MAX_RESULTS_ENABLED_KEY = "maxResultsEnabled";

	private boolean m_maxResultsEnabled = false;

	// ValidateQuery

	static final String[] VALIDATE_QUERY_VALUES = new String[] { "strict", "warn", "none", "true", "false" };

	private static final String VALIDATE_QUERY_KEY = "validateQuery";

	/**
	 * The default is whatever sits first in VALIDATE_QUERY_VALUES ("strict"), so reordering that
	 * array changes the default.
	 */
	private static final String VALIDATE_QUERY_DEFAULT_VALUE = VALIDATE_QUERY_VALUES[0];

	private String m_validateQuery = VALIDATE_QUERY_DEFAULT_VALUE;

	private static final String VALIDATE_QUERY_ENABLED_KEY = "validateQueryEnabled";

	private boolean m_validateQueryEnabled = false;

	// Fields

	private static final String FIELDS_KEY = "fields";

	/**
	 * An array of length one whose single element is null, not an empty array. The same static
	 * instance becomes m_fields in every new object and is handed out by fields(), so writing into
	 * its element changes the default for all instances.
	 */
	private static final String[] FIELDS_DEFAULT_VALUE = new String[1];

	private String[] m_fields = FIELDS_DEFAULT_VALUE;

	private static final String FIELDS_ENABLED_KEY = "fieldsEnabled";

	private boolean m_fieldsEnabled = false;

	// Expand

	private static final String EXPAND_KEY = "expand";

	private static final String EXPAND_DEFAULT_VALUE = null;

	private String m_expand = EXPAND_DEFAULT_VALUE;

	private static final String EXPAND_ENABLED_KEY = "expandEnabled";

	private boolean m_expandEnabled = false;

	// Properties

	private static final String PROPERTIES_KEY = "properties";

	/**
	 * Same shape and sharing as FIELDS_DEFAULT_VALUE: one null element, one instance shared by all
	 * objects.
	 */
	private static final String[] PROPERTIES_DEFAULT_VALUE = new String[1];

	private String[] m_properties = PROPERTIES_DEFAULT_VALUE;

	private static final String PROPERTIES_ENABLED_KEY = "propertiesEnabled";

	private boolean m_propertiesEnabled = false;

	// FieldsByKeys

	private static final String FIELDS_BY_KEYS_KEY = "fieldsByKeys";

	private static final boolean FIELDS_BY_KEYS_DEFAULT_VALUE = false;

	/**
	 * Initialised with the literal false rather than FIELDS_BY_KEYS_DEFAULT_VALUE; the two agree,
	 * and loadSettingsFrom uses the constant.
	 */
	private boolean m_fieldsByKeys = false;

	private static final String FIELDS_BY_KEYS_ENABLED_KEY = "fieldsByKeysEnabled";

	private boolean m_fieldsByKeysEnabled = false;

	// FailFast

	private static final String FAIL_FAST_KEY = "failFast";

	private static final boolean FAIL_FAST_DEFAULT_VALUE = false;

	private boolean m_failFast = false;

	private static final String FAIL_FAST_ENABLED_KEY = "failFastEnabled";

	private boolean m_failFastEnabled = false;

	// Result Format

	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"issues\":{\"*\":{\"fields\":{\"issuetype\":{\"name\":\"rows[#4][0]\"},\"parent\":{\"id\":\"rows[#4][3]\"},\"assignee\":{\"displayName\":\"rows[#4][5]\",\"accountId\":\"rows[#4][6]\"},\"reporter\":{\"displayName\":\"rows[#4][7]\",\"accountId\":\"rows[#4][8]\"},\"priority\":{\"name\":\"rows[#4][9]\"},\"status\":{\"name\":\"rows[#4][10]\"},\"resolution\":{\"name\":\"rows[#4][11]\"},\"summary\":\"rows[#3][4]\",\"created\":\"rows[#3][12]\",\"updated\":\"rows[#3][13]\",\"duedate\":\"rows[#3][14]\",\"labels\":\"rows[#3][15]\"},\"key\":\"rows[#2][1]\",\"id\":\"rows[#2][2]\"}}}}]")
					.addBodyColumn(
							new DataColumnSpecCreator("Issue Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Issue Key", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Issue ID", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Parent ID", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Summary", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Assignee", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Assignee ID", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Reporter", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Reporter ID", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Priority", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Resolution", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Created", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Updated", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Due Date", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Labels", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * The default is the first mapper's identifier, the table mapper. Its Jolt shift walks each
	 * element of "issues" and writes values to rows[#n][column], where n grows with nesting depth
	 * (2 for key and id, 3 for direct fields, 4 for nested names), so every value lands in its own
	 * issue's row. Column numbers 0 to 15 follow the order of addBodyColumn: 0 is Issue Type, 1
	 * Issue Key, 4 Summary, 15 Labels. Labels is a JSON column because it holds the whole labels
	 * value.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String m_resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	// Settings

	void saveSettingsTo(final NodeSettingsWO settings) {
		// Writes every value and flag. The keys here must match those in loadSettingsFrom, or
		// saved values come back as defaults.
		settings.addString(JQL_KEY, m_jql);
		settings.addBoolean(JQL_ENABLED_KEY, m_jqlEnabled);
		settings.addInt(START_AT_KEY, m_startAt);
		settings.addBoolean(START_AT_ENABLED_KEY, m_startAtEnabled);
		settings.addInt(MAX_RESULTS_KEY, m_maxResults);
		settings.addBoolean(MAX_RESULTS_ENABLED_KEY, m_maxResultsEnabled);
		settings.addString(VALIDATE_QUERY_KEY, m_validateQuery);
		settings.addBoolean(VALIDATE_QUERY_ENABLED_KEY, m_validateQueryEnabled);
		settings.addStringArray(FIELDS_KEY, m_fields);
		settings.addBoolean(FIELDS_ENABLED_KEY, m_fieldsEnabled);
		settings.addString(EXPAND_KEY, m_expand);
		settings.addBoolean(EXPAND_ENABLED_KEY, m_expandEnabled);
		settings.addStringArray(PROPERTIES_KEY, m_properties);
		settings.addBoolean(PROPERTIES_ENABLED_KEY, m_propertiesEnabled);
		settings.addBoolean(FIELDS_BY_KEYS_KEY, m_fieldsByKeys);
		settings.addBoolean(FIELDS_BY_KEYS_ENABLED_KEY, m_fieldsByKeysEnabled);
		settings.addBoolean(FAIL_FAST_KEY, m_failFast);
		settings.addBoolean(FAIL_FAST_ENABLED_KEY, m_failFastEnabled);
		settings.addString(RESULT_FORMAT_KEY, m_resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Every read passes a default, so a settings object lacking a key yields that default
		// instead of throwing.
		m_jql = settings.getString(JQL_KEY, JQL_DEFAULT_VALUE);
		m_jqlEnabled = settings.getBoolean(JQL_ENABLED_KEY, false);
		m_startAt = settings.getInt(START_AT_KEY, START_AT_DEFAULT_VALUE);
		m_startAtEnabled = settings.getBoolean(START_AT_ENABLED_KEY, false);
		m_maxResults = settings.getInt(MAX_RESULTS_KEY, MAX_RESULTS_DEFAULT_VALUE);
		m_maxResultsEnabled = settings.getBoolean(MAX_RESULTS_ENABLED_KEY,
				false);
		m_validateQuery = settings.getString(VALIDATE_QUERY_KEY,
				VALIDATE_QUERY_DEFAULT_VALUE);
		m_validateQueryEnabled = settings.getBoolean(
				VALIDATE_QUERY_ENABLED_KEY, false);
		// When the key is absent, the shared FIELDS_DEFAULT_VALUE array is passed back as the
		// fallback.
		m_fields = settings.getStringArray(FIELDS_KEY, FIELDS_DEFAULT_VALUE);
		m_fieldsEnabled = settings.getBoolean(FIELDS_ENABLED_KEY, false);
		m_expand = settings.getString(EXPAND_KEY, EXPAND_DEFAULT_VALUE);
		m_expandEnabled = settings.getBoolean(EXPAND_ENABLED_KEY, false);
		m_properties = settings.getStringArray(PROPERTIES_KEY, PROPERTIES_DEFAULT_VALUE);
		m_propertiesEnabled = settings.getBoolean(PROPERTIES_ENABLED_KEY, false);
		m_fieldsByKeys = settings.getBoolean(FIELDS_BY_KEYS_KEY,
				FIELDS_BY_KEYS_DEFAULT_VALUE);
		m_fieldsByKeysEnabled = settings.getBoolean(
				FIELDS_BY_KEYS_ENABLED_KEY, false);
		m_failFast = settings.getBoolean(FAIL_FAST_KEY, FAIL_FAST_DEFAULT_VALUE);
		m_failFastEnabled = settings.getBoolean(FAIL_FAST_ENABLED_KEY, false);
		// The fallback here is the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE. With
		// the key absent, getResponseMapper looks for a mapper with that identifier and throws if
		// none matches.
		m_resultFormat = settings.getString(RESULT_FORMAT_KEY,
				"raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked. A null JQL, negative startAt or any validateQuery
		// string passes.
		if (m_resultFormat == null || m_resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for “Result Format” is required.");
		}
	}

	// Access Methods

	String jql() {
		return m_jql;
	}

	/**
	 * Setters store values without checks. Range and allowed-value checks, if any, happen outside
	 * this class.
	 */
	void jql(final String value) {
		m_jql = value;
	}

	boolean jqlEnabled() {
		return m_jqlEnabled;
	}

	void jqlEnabled(final boolean value) {
		m_jqlEnabled = value;
	}

	int startAt() {
		return m_startAt;
	}

	void startAt(final int value) {
		m_startAt = value;
	}

	boolean startAtEnabled() {
		return m_startAtEnabled;
	}

	void startAtEnabled(final boolean value) {
		m_startAtEnabled = value;
	}

	int maxResults() {
		return m_maxResults;
	}

	void maxResults(final int value) {
		m_maxResults = value;
	}

	boolean maxResultsEnabled() {
		return m_maxResultsEnabled;
	}

	void maxResultsEnabled(final boolean value) {
		m_maxResultsEnabled = value;
	}

	String validateQuery() {
		return m_validateQuery;
	}

	void validateQuery(final String value) {
		m_validateQuery = value;
	}

	boolean validateQueryEnabled() {
		return m_validateQueryEnabled;
	}

	void validateQueryEnabled(final boolean value) {
		m_validateQueryEnabled = value;
	}

	String[] fields() {
		return m_fields;
	}

	/**
	 * Keeps the caller's array reference, so later changes the caller makes to that array show up
	 * here.
	 */
	void fields(final String[] value) {
		m_fields = value;
	}

	boolean fieldsEnabled() {
		return m_fieldsEnabled;
	}

	void fieldsEnabled(final boolean value) {
		m_fieldsEnabled = value;
	}

	String expand() {
		return m_expand;
	}

	void expand(final String value) {
		m_expand = value;
	}

	boolean expandEnabled() {
		return m_expandEnabled;
	}

	void expandEnabled(final boolean value) {
		m_expandEnabled = value;
	}

	String[] properties() {
		return m_properties;
	}

	void properties(final String[] value) {
		m_properties = value;
	}

	boolean propertiesEnabled() {
		return m_propertiesEnabled;
	}

	void propertiesEnabled(final boolean value) {
		m_propertiesEnabled = value;
	}

	boolean fieldsByKeys() {
		return m_fieldsByKeys;
	}

	void fieldsByKeys(final boolean value) {
		m_fieldsByKeys = value;
	}

	boolean fieldsByKeysEnabled() {
		return m_fieldsByKeysEnabled;
	}

	void fieldsByKeysEnabled(final boolean value) {
		m_fieldsByKeysEnabled = value;
	}

	boolean failFast() {
		return m_failFast;
	}

	void failFast(final boolean value) {
		m_failFast = value;
	}

	boolean failFastEnabled() {
		return m_failFastEnabled;
	}

	void failFastEnabled(final boolean value) {
		m_failFastEnabled = value;
	}

	String resultFormat() {
		return m_resultFormat;
	}

	void resultFormat(final String value) {
		m_resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		// Copies the format into a local so the lambda captures a fixed value.
		String resultFormat = resultFormat();
		// Linear search over MAPPERS, taking the first match. For example, a format equal to
		// MAPPERS[0].identifier() returns the table mapper. A format that matches nothing,
		// including null, makes orElseThrow throw NoSuchElementException.
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}

}
