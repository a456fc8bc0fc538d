/*
 * Holds the five string settings of a node that updates a member's role in a team: the
 * organization, member and team identifiers, a JSON request body and the chosen result format.
 * saveSettingsTo and loadSettingsFrom copy each field to and from KNIME settings under its own
 * key. validateSettings requires every value to be non-empty and the body to pass its JSON schema.
 * getResponseMapper turns the stored format identifier back into one of the MAPPERS entries. The
 * identifier defaults are null, so callers must validate before relying on the values.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationmembersteamrole;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateAnOrganizationMembersTeamRoleNodeSettings {

	// Organization Id or Slug
	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	/**
	 * A null default means a fresh instance fails validateSettings until a value is set.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
	// Member Id
	private static final String MEMBER_ID_KEY = "memberId";
	private static final String MEMBER_ID_DEFAULT_VALUE = null;
	private String memberId = MEMBER_ID_DEFAULT_VALUE;
	// Team Id or Slug
	private static final String TEAM_ID_OR_SLUG_KEY = "teamIdOrSlug";
	private static final String TEAM_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String teamIdOrSlug = TEAM_ID_OR_SLUG_DEFAULT_VALUE;
	// Body
	private static final String BODY_KEY = "body";
	/**
	 * Read once, when the class is initialized, from the body_example.json resource beside this
	 * class, so a new node starts with an example body rather than an empty one.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateAnOrganizationMembersTeamRoleNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	// Result Format
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"isActive\":\"rows[0][0]\",\"teamRole\":\"rows[0][1]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Is Active", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Team Role", StringCell.StringCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The table mapper comes first and is the default. Its Jolt shift moves isActive to row 0
	 * column 0 and teamRole to row 0 column 1, so a response {"isActive":true,"teamRole":"admin"}
	 * becomes one row with Is Active true and Team Role admin.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(MEMBER_ID_KEY, memberId);
		settings.addString(TEAM_ID_OR_SLUG_KEY, teamIdOrSlug);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		memberId = settings.getString(MEMBER_ID_KEY, MEMBER_ID_DEFAULT_VALUE);
		teamIdOrSlug = settings.getString(TEAM_ID_OR_SLUG_KEY, TEAM_ID_OR_SLUG_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// When the key is absent, resultFormat becomes raw_response rather than the default above,
		// and getResponseMapper then throws unless some mapper in MAPPERS carries that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (memberId == null || memberId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Member Id” is required.");
		}
		if (teamIdOrSlug == null || teamIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Team Id or Slug” is required.");
		}
		// Emptiness is checked before the schema check, so the schema validator is only given a
		// non-empty body.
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
	
	void organizationIdOrSlug(final String newValue) {
		organizationIdOrSlug = newValue;
	}

	String memberId() {
		return memberId;
	}
	
	void memberId(final String newValue) {
		memberId = newValue;
	}

	String teamIdOrSlug() {
		return teamIdOrSlug;
	}
	
	void teamIdOrSlug(final String newValue) {
		teamIdOrSlug = newValue;
	}

	String body() {
		return body;
	}

	void body(final String newValue) {
		body = newValue;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String newValue) {
		resultFormat = newValue;
	}
	
	ResponseMapper getResponseMapper() {
		final var resultFormat = resultFormat();
		// Matches by identifier with String.equals and returns the first hit; an identifier that
		// matches no mapper makes orElseThrow throw NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
