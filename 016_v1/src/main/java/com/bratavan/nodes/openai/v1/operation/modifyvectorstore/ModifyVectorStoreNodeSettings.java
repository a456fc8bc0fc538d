/*
 * Holds the node's four string settings (beta header value, vector store id, request body and
 * result format) with their keys, defaults, persistence and checks. The dialog and the model each
 * own an instance. Each writes through saveSettingsTo, reads through loadSettingsFrom and calls
 * validateSettings before use. getResponseMapper turns the stored result format identifier back
 * into one of the MAPPERS entries.
 */
package com.bratavan.nodes.openai.v1.operation.modifyvectorstore;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ModifyVectorStoreNodeSettings {

	// <domain:parameter-auth>
	// </domain:parameter-auth>
	// <domain:parameter-path>
	// OpenAI
	// Beta
	static final String[] OPEN_AI_BETA_VALUES = { "assistants=v2" };

	/**
	 * Key strings are the persisted setting names; renaming one makes earlier saved settings fall
	 * back to the default on load.
	 */
	private static final String OPEN_AI_BETA_KEY = "openAIBeta";

	/**
	 * The default is the first and only listed beta value.
	 */
	private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];

	private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

	// Vector
	// Store
	// Id
	private static final String VECTOR_STORE_ID_KEY = "vectorStoreId";

	/**
	 * There is no default id, so a new node fails validation until an id is entered.
	 */
	private static final String VECTOR_STORE_ID_DEFAULT_VALUE = null;

	private String vectorStoreId = VECTOR_STORE_ID_DEFAULT_VALUE;
	// </domain:parameter-path>

	// <domain:parameter-body>
	private static final String BODY_KEY = "body";

	/**
	 * The example body is read from the body_example.json resource beside this class, once when
	 * the class loads.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
			ModifyVectorStoreNodeSettings.class);

	// <domain:body-json-schema-filename>
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	private String body = BODY_DEFAULT_VALUE;
	// </domain:body-json-schema-filename>
	// </domain:parameter-body>

	// <domain:responsemapper-list>
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * The default is the identifier of the first mapper, which is also the only one listed.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	// </domain:responsemapper-list>

	// <generated:save-settings-to>
	void saveSettingsTo(final NodeSettingsWO settings) {
		// <domain:settings-file-save>
		settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
		// A null id is stored as it is, so an unconfigured node can still be saved.
		settings.addString(VECTOR_STORE_ID_KEY, vectorStoreId);
		settings.addString(BODY_KEY, body);
		// <domain:settings-file-save>
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	// </generated:save-settings-to>

	// <generated:load-settings-from>
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// <domain:settings-file-load>
		openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
		vectorStoreId = settings.getString(VECTOR_STORE_ID_KEY, VECTOR_STORE_ID_DEFAULT_VALUE);
		// Missing keys take the field defaults, except the result format: its fallback is the
		// literal "raw_response", and getResponseMapper finds a mapper only if one has that
		// identifier.
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// <domain:settings-file-load>
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	// </generated:load-settings-from>

	// <generated:validate-settings>
	void validateSettings() throws InvalidSettingsException {
		// <domain:settings-validation>
		if (openAIBeta == null || openAIBeta.isEmpty()) {
			// Checks run in field order and stop at the first failure, so one message is reported
			// at a time.
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		}
		if (vectorStoreId == null || vectorStoreId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
		}
		// <domain:settings-validation>
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		// <domain:body-json-schema-verification>
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
			// A non-empty body must also pass Utils.validateJsonBySchema against the
			// body_schema.json resource.
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		// <domain:body-json-schema-verification>
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	// </generated:validate-settings>

	String openAIBeta() {
		return openAIBeta;
	}

	void openAIBeta(String value) {
		openAIBeta = value;
	}

	String vectorStoreId() {
		return vectorStoreId;
	}

	void vectorStoreId(String value) {
		vectorStoreId = value;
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

	// <domain:responsemapper-implementation>
	ResponseMapper getResponseMapper() {
		final String resultFormat = this.resultFormat();
		// Searches MAPPERS in order for a matching identifier. With no match, orElseThrow raises
		// NoSuchElementException instead of returning null.
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier()
						.equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
	// </domain:responsemapper-implementation>

}
