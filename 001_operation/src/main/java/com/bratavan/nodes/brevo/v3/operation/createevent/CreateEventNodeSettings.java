/*
 * Holds the node's two settings, the JSON request body and the result format identifier, and
 * writes them to, reads them from and checks them against KNIME settings objects. The dialog and
 * the model each own a separate instance. The format is kept as a string and resolved to a MAPPERS
 * entry only when requested.
 */
package com.bratavan.nodes.brevo.v3.operation.createevent;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateEventNodeSettings {

	private static final String BODY_KEY = "body";
	/**
	 * Read once, when the class is initialised, from the body_example.json resource located beside
	 * this class.
	 */
	private static final String BODY_DEFAULT_VALUE =
		Utils.readToString("body_example.json", CreateEventNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = CreateEventNodeSettings.BODY_DEFAULT_VALUE;

    /**
     * Single list of available mappers: the dialog shows these entries, and getResponseMapper
     * searches them.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().build(),
    };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default format is the identifier of the first mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = CreateEventNodeSettings.MAPPERS[0].identifier();
	private String resultFormat = CreateEventNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(BODY_KEY, this.body);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	/**
	 * Missing keys do not throw: the body falls back to the example JSON, and the format falls
	 * back to the literal given.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.body = settings
			.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		this.resultFormat = settings
			.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the format is checked; an empty body passes.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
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
     * @return the selected response mapper
     */
    ResponseMapper getResponseMapper() {
        // Linear search by exact string equality, where the first match wins; if no entry matches,
        // orElseThrow throws NoSuchElementException.
        final String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
