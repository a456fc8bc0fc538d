/*
 * Holds the node's five string settings (OpenAI-Beta value, thread id, message id, JSON body,
 * result format), each with its own storage key and default. Both the dialog and the model create
 * their own instance and exchange values through saveSettingsTo and loadSettingsFrom.
 * validateSettings enforces the required fields and the body schema, and getResponseMapper turns
 * the stored result-format identifier back into a mapper object.
 */
package com.bratavan.nodes.openai.v1.operation.modifymessage;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ModifyMessageNodeSettings {
	
	/**
	 * Choices offered by the dialog's combo; the first entry is the default.
	 */
	static final String[] OPEN_AI_BETA_VALUES = new String[] {
		"assistants=v2"
	};
	private static final String OPEN_AI_BETA_KEY = "openAIBeta";
	private static final String OPEN_AI_BETA_DEFAULT_VALUE = OPEN_AI_BETA_VALUES[0];
	private String openAIBeta = OPEN_AI_BETA_DEFAULT_VALUE;
	
	private static final String THREAD_ID_KEY = "threadId";
	/**
	 * A null default means validation fails until the user enters an id; saveSettingsTo can still
	 * store the null.
	 */
	private static final String THREAD_ID_DEFAULT_VALUE = null;
	private String threadId = THREAD_ID_DEFAULT_VALUE;
	
	private static final String MESSAGE_ID_KEY = "messageId";
	private static final String MESSAGE_ID_DEFAULT_VALUE = null;
	private String messageId = MESSAGE_ID_DEFAULT_VALUE;
	
	private static final String BODY_KEY = "body";
	/**
	 * The default body is read from a resource next to this class once, when the class is loaded.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", ModifyMessageNodeSettings.class);
	/**
	 * Resource name passed to Utils.validateJsonBySchema when validating the body.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;
	
	/**
	 * Only one mapper is offered, and its identifier is the default result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(OPEN_AI_BETA_KEY, openAIBeta);
		settings.addString(THREAD_ID_KEY, threadId);
		settings.addString(MESSAGE_ID_KEY, messageId);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	
	/**
	 * Each getString falls back to its given default when the key is absent.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		openAIBeta = settings.getString(OPEN_AI_BETA_KEY, OPEN_AI_BETA_DEFAULT_VALUE);
		threadId = settings.getString(THREAD_ID_KEY, THREAD_ID_DEFAULT_VALUE);
		messageId = settings.getString(MESSAGE_ID_KEY, MESSAGE_ID_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is reported. For example, with both
	 * ids empty only the "Thread Id" message appears. The schema check runs only once the body is
	 * non-empty.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (openAIBeta == null || openAIBeta.isEmpty()) {
			throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
		} else if (threadId == null || threadId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Thread Id” is required.");
		} else if (messageId == null || messageId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Message Id” is required.");
		} else if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		} else if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		} else if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	String openAIBeta() {
		return this.openAIBeta;
	}
	
	void openAIBeta(final String value) {
		this.openAIBeta = value;
	}
	
	String threadId() {
		return this.threadId;
	}
	
	void threadId(final String value) {
		this.threadId = value;
	}
	
	String messageId() {
		return this.messageId;
	}
	
	void messageId(final String value) {
		this.messageId = value;
	}
	
	String body() {
		return this.body;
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
	
	/**
	 * Returns the first mapper in MAPPERS whose identifier equals the stored one, and throws
	 * NoSuchElementException when none matches.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
