/*
 * Holds the three request parameters, each under a fixed key with a default, for both the dialog
 * and the model. Values go through KNIME node settings and are checked by validateSettings.
 * getResponseMapper turns the stored result-format identifier into one of the MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.createchilddomain;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateChildDomainNodeSettings {

	private static final String CHILD_IDENTIFIER_KEY = "childIdentifier";
	/**
	 * A null default means a fresh instance fails validation until an identifier is set.
	 */
	private static final String CHILD_IDENTIFIER_DEFAULT_VALUE = null;
	private String childIdentifier = CHILD_IDENTIFIER_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	/**
	 * Read once from a resource next to this class when the class is initialised; it is also the
	 * fallback on load.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateChildDomainNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * Only one mapper exists, and the dialog's combo box lists this same array.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().build() };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(CHILD_IDENTIFIER_KEY, this.childIdentifier);
		settings.addString(BODY_KEY, this.body);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Missing keys fall back to the declared defaults, except result format, which falls back
		// to the literal identifier "raw_response".
		this.childIdentifier = settings.getString(CHILD_IDENTIFIER_KEY, CHILD_IDENTIFIER_DEFAULT_VALUE);
		this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in order and the first failure is thrown; empty strings count as missing, and the
	 * schema check runs only on a non-empty body.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.childIdentifier == null || this.childIdentifier.isEmpty()) {
			throw new InvalidSettingsException("Value for “Child Identifier” is required.");
		}
		if (this.body == null || this.body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		} else {
			if(!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, this.getClass())){
				throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
			}
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String childIdentifier() {
		return this.childIdentifier;
	}

	void childIdentifier(final String value) {
		this.childIdentifier = value;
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

	ResponseMapper getResponseMapper() {
		final String resultFormat = this.resultFormat();
		// Linear search by identifier; orElseThrow raises NoSuchElementException when no mapper
		// has the stored identifier.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}
}
