/*
 * Holds the node's three string settings (child identifier, JSON body and result format) and
 * stores them in node settings under fixed keys, with defaults for missing keys. validateSettings
 * enforces required values and checks the body against a bundled JSON schema. getResponseMapper
 * turns the stored format string into one of the fixed mappers.
 */
package com.bratavan.nodes.brevo.v3.operation.associateiptochild;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings of the AssociateIpToChild node.
 *
 */
class AssociateIpToChildNodeSettings {

	private static final String CHILD_IDENTIFIER_KEY = "childIdentifier";
	private static final String CHILD_IDENTIFIER_DEFAULT_VALUE = null;
	private String childIdentifier = CHILD_IDENTIFIER_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	/**
	 * The default body is read from a resource next to this class when the class loads.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", AssociateIpToChildNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	/**
	 * Only one mapper is offered; the dialog's combo lists this array, and the default format is
	 * its identifier.
	 */
	static final ResponseMapper[] MAPPERS = 
			new ResponseMapper[] {
					new SimpleResponseMapper.Builder()
					.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(CHILD_IDENTIFIER_KEY, childIdentifier);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		childIdentifier = settings.getString(CHILD_IDENTIFIER_KEY, CHILD_IDENTIFIER_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Checks run in order and the first failure is thrown; the schema check runs only once the
		// body is known to be non-empty.
		if ((childIdentifier == null) || childIdentifier.isEmpty()) {
			throw new InvalidSettingsException("Value for “Child Identifier” is required.");
		}
		if ((body == null) || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		if ((resultFormat == null) || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String childIdentifier() {
		return childIdentifier;
	}

	void childIdentifier(final String value) {
		this.childIdentifier = value;
	}

	String body() {
		return body;
	}

	void body(final String value) {
		this.body = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Returns the first mapper whose identifier equals the stored string; with no match,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS)
		.filter(m -> m.identifier().equals(resultFormat))
		.findFirst()
		.orElseThrow();
	}
}
