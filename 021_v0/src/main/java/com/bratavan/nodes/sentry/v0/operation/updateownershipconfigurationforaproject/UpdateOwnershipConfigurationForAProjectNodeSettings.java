/*
 * Holds the node's four string settings, each with a storage key and a default. Saving writes all
 * four. Loading reads each one back, falling back to a default when the key is absent. Validation
 * requires every value to be non-empty and the body to match a JSON schema resource. The MAPPERS
 * array lists the available response mappers, and getResponseMapper resolves the stored identifier
 * against it.
 */
package com.bratavan.nodes.sentry.v0.operation.updateownershipconfigurationforaproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/** Settings of the "UpdateOwnershipConfigurationForAProject" node. */
class UpdateOwnershipConfigurationForAProjectNodeSettings {

private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
/**
 * A null default means a fresh node fails validation until the user enters a value.
 */
private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

private static final String BODY_KEY = "body";
/**
 * Read from a classpath resource next to this class when the class is initialized, and used both
 * as the initial value and as the fallback on load.
 */
private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateOwnershipConfigurationForAProjectNodeSettings.class);
private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
private String body = BODY_DEFAULT_VALUE;

/**
 * Contains a single mapper. The dialog's combo box and getResponseMapper both use this array, so
 * the two stay consistent.
 */
static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new SimpleResponseMapper.Builder().build()};
	
private static final String RESULT_FORMAT_KEY = "resultFormat";
/**
 * The default is taken from the mapper itself, so it always matches MAPPERS[0].
 */
private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/** Writes the current values of this settings object to the given settings. */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
		settings.addString(PROJECT_ID_OR_SLUG_KEY, this.projectIdOrSlug);
		settings.addString(BODY_KEY, this.body);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	/** Load the values for this settings object from the node model or dialog. */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		this.projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
		this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// A missing key falls back to the literal "raw_response" rather than
		// RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper resolves it only if some mapper in
		// MAPPERS has that identifier.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/** Checks that all settings values are valid. */
	void validateSettings()	throws InvalidSettingsException {
		// Checks run in field order and the first failure throws, so only the first missing field
		// is reported. The empty check on body comes before the schema check, so the validator
		// never receives null.
		if (this.organizationIdOrSlug == null || this.organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
		}
		if (this.projectIdOrSlug == null || this.projectIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
		}
		if (this.body == null || this.body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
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
		
	String body() {
		return body;
	}
	
	void body(final String value) {
		this.body = value;
	}
	
	String resultFormat() {
		return this.resultFormat;
	}
	
	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat =  this.resultFormat();
		// Returns the first mapper whose identifier equals the stored value. If none matches,
		// including when the value is null, orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
