/*
 * Holds the node's three string options (id, JSON body, result format) with their settings keys
 * and defaults, and reads and writes them through KNIME settings. It also validates them and looks
 * up the response mapper from the stored identifier. The body default is read once, when the class
 * is initialized, from body_example.json via Utils.readToString. The body is checked against
 * body_schema.json during validation.
 */
package com.bratavan.nodes.brevo.v3.operation.updatecouponcollection;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateCouponCollectionNodeSettings {

	private static final String ID_KEY = "id";
	/**
	 * A null default means a fresh node fails validation until an id is entered.
	 */
	private static final String ID_DEFAULT_VALUE = null;
	private String id = ID_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	private static final String BODY_DEFAULT_VALUE = Utils
			.readToString("body_example.json", UpdateCouponCollectionNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * A single mapper is offered, built with the response body included; its identifier is the
	 * default result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(ID_KEY, id);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each key falls back to a default when absent, so settings saved without a key still load.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		this.id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
		this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in the order id, body, schema, result format, and the first failure is thrown, so
	 * only one problem is reported at a time; the schema check runs only on a non-empty body.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.id == null || this.id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (this.body == null || this.body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		if (!Utils.validateJsonBySchema(this.body, UpdateCouponCollectionNodeSettings.BODY_JSON_SCHEMA_FILE, getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String id() {
		return this.id;
	}

	void id(String value) {
		this.id = value;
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

	/**
	 * Finds the mapper whose identifier equals the stored string; orElseThrow raises
	 * NoSuchElementException when none matches.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
