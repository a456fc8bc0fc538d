package com.bratavan.nodes.openai.v1.operation.createvectorstorefile;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings of this node that can be modified by the user.
 */
class CreateVectorStoreFileNodeSettings {

   // Configurable node settings

	/** The selectable values for "OpenAI Beta" */
	static final String[] OPEN_AI_BETA_VALUES = {"assistants=v2"};

	private static final String OPEN_AI_BETA_KEY = "openAIBeta";
	/**
	 * The default is the first entry, so the dialog's combo box preselects a valid value.
	 */
	private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
	private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;

	/** The config key for input "VectorStore ID" */
	private static final String VECTOR_STORE_ID_KEY = "vectorStoreId";
	/**
	 * A null default means a new node fails validation until a vector store id is entered.
	 */
	private static final String VECTOR_STORE_ID_DEFAULT_VALUE = null;
	private String vectorStoreId = VECTOR_STORE_ID_DEFAULT_VALUE;

	/** The config key for input "Body" - JSON object */
	private static final String BODY_KEY = "body";
	/**
	 * Read from a class resource once, when the class is initialised, and used as the starting
	 * body.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateVectorStoreFileNodeSettings.class);
	private String body = BODY_DEFAULT_VALUE;
	/**
	 * The body is checked against this resource schema during validation.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	/** The selectable mappers for "Result Format" */
	static final ResponseMapper[] MAPPERS = {new SimpleResponseMapper.Builder().withBody().build()};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default is the identifier of the first mapper, so getResponseMapper finds it.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

   // Configurable node settings helper method definitions

	/**
	 * Saves current configuration to the provided <code>NodeSettingsWO</code> object.
	 * 
	 * @param settings
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
		// Keys must stay unchanged, or previously saved workflows load their defaults instead.
		settings.addString(OPEN_AI_BETA_KEY, this.openAIBeta);
		settings.addString(VECTOR_STORE_ID_KEY, this.vectorStoreId);
		settings.addString(BODY_KEY, this.body);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	/**
	 * Loads the configuration from the provided <code>NodeSettingsRO</code> object
	 * 
	 * @param settings
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		// A missing key falls back to its default, so older settings still load.
		this.openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
		this.vectorStoreId = settings.getString(VECTOR_STORE_ID_KEY, VECTOR_STORE_ID_DEFAULT_VALUE);
		this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// A missing key loads "raw_response"; getResponseMapper throws unless some mapper has that
		// identifier.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks the configuration for the required parameters that need to be set.
	 * 
	 * @throws InvalidSettingsException
	 */
	void validateSettings() throws InvalidSettingsException {
		// Checks run in a fixed order, and only the first missing or invalid value is reported.
		if (this.openAIBeta == null || this.openAIBeta.isEmpty()) {
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		}
		if (this.vectorStoreId == null || this.vectorStoreId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
		}
		// An empty body is rejected before the schema check runs, so only non-empty text is
		// validated against the schema.
		if (this.body == null || this.body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		} else if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

   // Getters and Setters for node dialog

	String openAIBeta() {
		return this.openAIBeta;
	}

	void openAIBeta(String value) {
		this.openAIBeta = value;
	}

	String vectorStoreId() {
		return this.vectorStoreId;
	}

	void vectorStoreId(String value) {
		this.vectorStoreId = value;
	}

	String body() {
		return this.body;
	}

	void body(String value) {
		this.body = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		String resultFormat = this.resultFormat();
		// Throws NoSuchElementException when no mapper in MAPPERS has the stored identifier.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
