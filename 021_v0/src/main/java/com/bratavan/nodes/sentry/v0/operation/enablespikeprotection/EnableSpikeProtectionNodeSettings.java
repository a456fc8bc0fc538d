/*
 * Keeps the settings of the enable node (the organization id or slug, the JSON body and the result
 * format) and copies them to and from KNIME settings by fixed keys. The dialog and the model each
 * hold an instance. The dialog fills its instance from the widgets and validates it before saving.
 * The model validates its instance in configure and resolves the response mapper from it for both
 * the spec and the table.
 */
package com.bratavan.nodes.sentry.v0.operation.enablespikeprotection;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class EnableSpikeProtectionNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

	/**
	 * Null by default, so validation rejects the settings until an id or slug is entered.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";

	/**
	 * Loaded once from the body_example.json resource next to this class and used whenever no body
	 * has been stored.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils
			.readToString("body_example.json", EnableSpikeProtectionNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	private String body = BODY_DEFAULT_VALUE;

	/**
	 * Mappers.
	 */
	static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * MAPPERS holds one mapper, so the default result format is that mapper's identifier.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Saves the current settings to the given {@link NodeSettingsWO}.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Loads the given settings into this instance, while falling back to default
	 * values.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// Absent keys fall back to the defaults, except the result format, which falls back to the
		// literal "raw_response".
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validates the current settings.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		} else if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String organizationIdOrSlug() {
		return organizationIdOrSlug;
	}

	void organizationIdOrSlug(final String value) {
		organizationIdOrSlug = value;
	}

	String body() {
		return body;
	}

	void body(final String value) {
		body = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final var resultFormat = this.resultFormat();
		// Returns the first mapper whose identifier equals the stored one; if none matches,
		// NoSuchElementException is thrown.
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}
}
