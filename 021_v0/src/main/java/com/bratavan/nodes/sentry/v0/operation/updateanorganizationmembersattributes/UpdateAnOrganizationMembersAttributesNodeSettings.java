/*
 * Holds the four values for a node that sends a member-update request: organization id or slug,
 * member id, a JSON body and a response mapper identifier. saveSettingsTo and loadSettingsFrom
 * move these values to and from KNIME settings under fixed string keys. validateSettings checks
 * the values, and getResponseMapper turns the stored identifier back into one of the MAPPERS
 * entries.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationmembersattributes;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateAnOrganizationMembersAttributesNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String MEMBER_ID_KEY = "memberId";
	private static final String MEMBER_ID_DEFAULT_VALUE = null;
	private String memberId = MEMBER_ID_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	/**
	 * Read once, when the class is initialised, from a resource looked up with this class, so
	 * every new instance starts with the same example body.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			UpdateAnOrganizationMembersAttributesNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * The only mapper offered. Its identifier is the default result format, and getResponseMapper
	 * can resolve only identifiers found in this array.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(MEMBER_ID_KEY, memberId);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * A missing key falls back to a default value instead of throwing, so settings that lack a key
	 * still load.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		this.memberId = settings.getString(MEMBER_ID_KEY, MEMBER_ID_DEFAULT_VALUE);
		this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in field order and the first failure throws, so if both ids are empty only the
	 * organization message is reported. The body's presence is checked first, so the schema check
	 * never sees null or empty text.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (memberId == null || memberId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Member Id” is required.");
		}

		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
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
		this.organizationIdOrSlug = value;
	}

	String memberId() {
		return memberId;
	}

	void memberId(String value) {
		this.memberId = value;
	}

	String body() {
		return body;
	}

	void body(String value) {
		this.body = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// Returns the first mapper whose identifier equals the stored one; orElseThrow raises
		// NoSuchElementException when none matches.
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst().orElseThrow();
	}

}
