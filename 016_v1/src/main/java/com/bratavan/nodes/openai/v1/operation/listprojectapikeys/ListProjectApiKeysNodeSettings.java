/*
 * Holds the node's six option values, persists them under fixed keys and resolves the chosen
 * response mapper. Dialog and model each own an instance and exchange values only through
 * NodeSettings. saveSettingsTo writes every key, loadSettingsFrom reads them back with a fallback
 * for each missing key, and validateSettings checks only the two required values.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectapikeys;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListProjectApiKeysNodeSettings {

	private static final String PROJECT_ID_KEY = "projectId";
	private static final String PROJECT_ID_DEFAULT_VALUE = null;
	private String projectId = PROJECT_ID_DEFAULT_VALUE;

	private static final String LIMIT_KEY = "limit";
	static final Integer LIMIT_DEFAULT_VALUE = 20;
	/**
	 * Null bounds leave the dialog's spinner unbounded, and validateSettings does not check limit
	 * either.
	 */
	static final Integer LIMIT_MINIMUM_VALUE = null;
	static final Integer LIMIT_MAXIMUM_VALUE = null;
	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	/**
	 * Both optional values start disabled, so a fresh node sends neither limit nor after.
	 */
	private boolean limitEnabled = false;

	private static final String AFTER_KEY = "after";
	private static final String AFTER_DEFAULT_VALUE = null;
	private String after = AFTER_DEFAULT_VALUE;

	private static final String AFTER_ENABLED_KEY = "afterEnabled";
	private boolean afterEnabled = false;

	/**
	 * Only one mapper exists; its identifier is the default result format, and the dialog's combo
	 * box lists exactly this array.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			// MAPPERS[0]: default response mapper
			// «HTTP response body»
			new SimpleResponseMapper.Builder(). //
					withBody(). //
					build(),
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(PROJECT_ID_KEY, projectId);
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addString(AFTER_KEY, after);
		settings.addBoolean(AFTER_ENABLED_KEY, afterEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Every read has a fallback, so settings that lack a key load without throwing.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		projectId = settings.getString(PROJECT_ID_KEY, PROJECT_ID_DEFAULT_VALUE);
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		after = settings.getString(AFTER_KEY, AFTER_DEFAULT_VALUE);
		afterEnabled = settings.getBoolean(AFTER_ENABLED_KEY, false);
		// A missing result format falls back to the literal raw_response rather than
		// RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper resolves it only if some mapper in
		// MAPPERS has that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only Project Id and Result Format are required; limit and after are not checked even when
	 * enabled, so an enabled but empty after still passes.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (projectId == null || projectId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Project Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String projectId() {
		return projectId;
	}

	void projectId(String value) {
		this.projectId = value;
	}

	int limit() {
		return limit;
	}

	void limit(int value) {
		this.limit = value;
	}

	boolean limitEnabled() {
		return limitEnabled;
	}

	void limitEnabled(boolean value) {
		this.limitEnabled = value;
	}

	String after() {
		return after;
	}

	void after(String value) {
		this.after = value;
	}

	boolean afterEnabled() {
		return afterEnabled;
	}

	void afterEnabled(boolean value) {
		this.afterEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Linear search by identifier over MAPPERS; the first match wins, and with no match
	 * orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter((m) -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
