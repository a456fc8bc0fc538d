/*
 * Holds the node's four settings (organization id or slug, team id, JSON body, result format) and
 * persists them under fixed keys. The dialog and the model each own an instance. Both fill it
 * through loadSettingsFrom or the setters, and both call validateSettings before relying on it.
 * getResponseMapper turns the stored result-format identifier back into one of the MAPPERS
 * entries.
 */
package com.bratavan.nodes.sentry.v0.operation.updateateamsattributes;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateATeamsAttributesNodeSettings {

	// organizationIdOrSlug

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	/**
	 * A null default means validateSettings fails until an organization id or slug has been
	 * entered.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	// teamId

	private static final String TEAM_ID_KEY = "teamId";
	/**
	 * These Integer constants also configure the dialog's spinner; the null minimum and maximum
	 * leave it unbounded.
	 */
	static final Integer TEAM_ID_DEFAULT_VALUE = 0;
	static final Integer TEAM_ID_MINIMUM_VALUE = null;
	static final Integer TEAM_ID_MAXIMUM_VALUE = null;
	private int teamId = TEAM_ID_DEFAULT_VALUE;

	// body

	private static final String BODY_KEY = "body";
	/**
	 * The default body is read from the "body_example.json" resource once, when the class loads,
	 * and is checked against "body_schema.json" during validation.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			UpdateATeamsAttributesNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;
	
	/**
	 * Only one mapper is offered, so the default result format is that mapper's identifier.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addInt(TEAM_ID_KEY, teamId);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Each missing key falls back to a default: the field defaults for the first three, and
		// the literal "raw_response" for the result format.
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		teamId = settings.getInt(TEAM_ID_KEY, TEAM_ID_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Checks run in order: organization, body present, body matches the schema, result format.
		// The first failure throws. The team id is not checked.
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, UpdateATeamsAttributesNodeSettings.class)) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}		
	}

	// organizationIdOrSlug

	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(final String value) {
		this.organizationIdOrSlug = value;
	}

	// teamId

	int teamId() {
		return teamId;
	}

	void teamId(final int value) {
		this.teamId = value;
	}

	// body

	String body() {
		return body;
	}

	void body(final String value) {
		this.body = value;
	}
	
	// resultFormat

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// A linear search by identifier. If no mapper matches, orElseThrow throws
		// NoSuchElementException, for example when the stored identifier is not in MAPPERS.
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
