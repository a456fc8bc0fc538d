/*
 * Holds the four values this operation needs (project id, rate limit id, JSON body and
 * result-format identifier) and moves them to and from KNIME settings under fixed keys. The dialog
 * and the model each keep their own instance. The dialog sets values, validates and saves; the
 * model loads and later validates in configure. validateSettings requires every value and checks
 * the body against a bundled JSON schema, and getResponseMapper turns the stored identifier back
 * into one of the MAPPERS objects.
 */
package com.bratavan.nodes.openai.v1.operation.updateprojectratelimits;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateProjectRateLimitsNodeSettings {

	// projectId v Settings

	private static final String PROJECT_ID_KEY = "projectId";
    /**
     * Both ids start as null, so a fresh instance fails validateSettings until both are set.
     */
    private static final String PROJECT_ID_DEFAULT_VALUE = null;
	private String projectId = PROJECT_ID_DEFAULT_VALUE;

	// projectId ^ Settings
	// rateLimitId v Settings

	private static final String RATE_LIMIT_ID_KEY = "rateLimitId";
    private static final String RATE_LIMIT_ID_DEFAULT_VALUE = null;
	private String rateLimitId = RATE_LIMIT_ID_DEFAULT_VALUE;

	// rateLimitId ^ Settings
	// body v Settings

	private static final String BODY_KEY = "body";
    /**
     * Read once, at class initialisation, from a resource next to this class, giving a new node an
     * example body to edit.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateProjectRateLimitsNodeSettings.class);
	/**
	 * Resource name of the schema that validateSettings checks the body against.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	// body ^ Settings
	// resultFormat v Settings

	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { 
		new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default format is the identifier the first mapper reports; with a single mapper it is
     * the only choice.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	// resultFormat ^ Settings

    void saveSettingsTo(final NodeSettingsWO settings) {
    	// projectId v Settings
    	settings.addString(PROJECT_ID_KEY, projectId);
    	// projectId ^ Settings
    	// rateLimitId v Settings
    	settings.addString(RATE_LIMIT_ID_KEY, rateLimitId);
    	// rateLimitId ^ Settings
    	// body v Settings
    	settings.addString(BODY_KEY, body);
    	// body ^ Settings
    	// resultFormat v Settings
    	settings.addString(RESULT_FORMAT_KEY, resultFormat);
    	// resultFormat ^ Settings
    }

    /**
     * A key missing from the stored settings leaves its field at the declared default. The
     * exception is result format, which falls back to the literal "raw_response";
     * getResponseMapper then finds a mapper only if one reports that identifier.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
    	// projectId v Settings
    	projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
    	// projectId ^ Settings
    	// rateLimitId v Settings
    	rateLimitId = settings.getString(RATE_LIMIT_ID_KEY, RATE_LIMIT_ID_DEFAULT_VALUE);
    	// rateLimitId ^ Settings
    	// body v Settings
    	body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
    	// body ^ Settings
    	// resultFormat v Settings
    	resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    	// resultFormat ^ Settings
    }

    /**
     * Checks run in field order and stop at the first failure, so one message is reported at a
     * time. An empty string counts as missing just like null, and the body is schema-checked only
     * once it is non-empty.
     */
    void validateSettings() throws InvalidSettingsException {
    	// projectId v Settings
    	if (projectId == null || projectId.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Project Id” is required.");
    	}
    	// projectId ^ Settings
    	// rateLimitId v Settings
    	if (rateLimitId == null || rateLimitId.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Rate Limit Id” is required.");
    	}
    	// rateLimitId ^ Settings
    	// body v Settings
    	if (body == null || body.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Body” is required.");
    	} else {
			// The schema file is resolved relative to the runtime class through getClass().
			if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
				throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
			}
		}
    	// body ^ Settings
    	// resultFormat v Settings
    	if (resultFormat == null || resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
    	// resultFormat ^ Settings
    }

    String projectId() {
    	return projectId;
    }

    void projectId(final String value) {
    	projectId = value;
    }

    String rateLimitId() {
    	return rateLimitId;
    }

    void rateLimitId(final String value) {
    	rateLimitId = value;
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

    /**
     * Searches MAPPERS in order for the identifier equal to resultFormat. A null or unmatched
     * value finds nothing, and orElseThrow then throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
    	var resultFormat = resultFormat();
    	return Arrays.stream(MAPPERS)
    		.filter(m -> m.identifier().equals(resultFormat))
    		.findFirst()
    		.orElseThrow();
    }

}
