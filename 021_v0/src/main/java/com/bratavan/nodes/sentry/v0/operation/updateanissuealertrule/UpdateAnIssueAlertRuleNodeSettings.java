/*
 * Holds the settings for updating an issue alert rule: organization and project identifiers, a
 * numeric rule id, a JSON body and the chosen result format. saveSettingsTo and loadSettingsFrom
 * move these fields to and from KNIME node settings under fixed keys, and validateSettings checks
 * them. getResponseMapper picks, by identifier, one of the MAPPERS that turns the HTTP response
 * into a table. The accessors share the same fields, so callers set the values, then validate,
 * then save.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanissuealertrule;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateAnIssueAlertRuleNodeSettings {

	/**
	 * Keys under which each value is stored; renaming one makes previously saved settings fall
	 * back to their defaults on load.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

	/**
	 * A null default means validateSettings rejects the settings until a value is set.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
	private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

	private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;
	private static final String RULE_ID_KEY = "ruleId";

	/**
	 * The Integer default is unboxed into the int field, and the null minimum and maximum give no
	 * range; validateSettings never checks ruleId, so the default 0 passes.
	 */
	static final Integer RULE_ID_DEFAULT_VALUE = 0;
	static final Integer RULE_ID_MINIMUM_VALUE = null;
	static final Integer RULE_ID_MAXIMUM_VALUE = null;
	private int ruleId = RULE_ID_DEFAULT_VALUE;
	private static final String BODY_KEY = "body";

	/**
	 * Read once, when the class loads, from the body_example.json resource next to this class;
	 * loadSettingsFrom also falls back to this text when no body is stored.
	 */
	@SuppressWarnings("java:S1192")
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateAnIssueAlertRuleNodeSettings.class);
	/**
	 * Resource name of the schema that validateSettings checks the body against.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * Order matters, since the first mapper's identifier is the default result format. The Jolt
	 * shift moves each top-level response field to rows[0][n], giving a single row whose nth cell
	 * fills the nth column added below; for example "frequency" goes to rows[0][12], the 13th
	 * column "Frequency", typed as a long. The second mapper returns the response body itself.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"owner\":\"rows[0][0]\",\"createdBy\":\"rows[0][1]\",\"environment\":\"rows[0][2]\",\"lastTriggered\":\"rows[0][3]\",\"snoozeCreatedBy\":\"rows[0][4]\",\"snoozeForEveryone\":\"rows[0][5]\",\"id\":\"rows[0][6]\",\"conditions\":\"rows[0][7]\",\"filters\":\"rows[0][8]\",\"actions\":\"rows[0][9]\",\"actionMatch\":\"rows[0][10]\",\"filterMatch\":\"rows[0][11]\",\"frequency\":\"rows[0][12]\",\"name\":\"rows[0][13]\",\"dateCreated\":\"rows[0][14]\",\"projects\":\"rows[0][15]\",\"status\":\"rows[0][16]\",\"snooze\":\"rows[0][17]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Owner", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Environment", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Triggered", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Snooze Created By", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Snooze for Everyone", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Conditions", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Filters", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Actions", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Action Match", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Filter Match", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Frequency", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Date Created", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Snooze", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),        };

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * Evaluated after MAPPERS is built, so the default is the table mapper's identifier.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Stores every field under its key, with ruleId as an int and the rest as strings, including
	 * null strings.
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
		settings.addInt(RULE_ID_KEY, ruleId);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each missing key takes its field default, except resultFormat, which falls back to the
	 * literal "raw_response"; getResponseMapper can then resolve it only if one of the MAPPERS
	 * carries that identifier.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
		ruleId = settings.getInt(RULE_ID_KEY, RULE_ID_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in order and the first failure throws. The schema check runs only after the body
	 * is known to be non-empty, and resultFormat is only checked for presence, not against the
	 * MAPPERS.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
		}
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(String value) {
		organizationIdOrSlug = value;
	}

	String projectIdOrSlug() {
		return projectIdOrSlug;
	}

	void projectIdOrSlug(String value) {
		projectIdOrSlug = value;
	}

	int ruleId() {
		return ruleId;
	}

	void ruleId(int value) {
		ruleId = value;
	}

	String body() {
		return body;
	}

	void body(String value) {
		body = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Copies the format once, then returns the first mapper whose identifier equals it;
	 * orElseThrow raises NoSuchElementException when none matches.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
