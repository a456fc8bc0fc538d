/*
 * Holds the uuid and result format for the email-content node. It saves and loads them under fixed
 * keys and requires both to be non-empty. It also maps the stored format string back to a
 * ResponseMapper.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacemailcontent;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetTransacEmailContentNodeSettings {

	/**
	 * The uuid defaults to null and has no enabled flag, because validateSettings requires it.
	 */
	private static final String UUID_KEY = "uuid";
	private static final String UUID_DEFAULT_VALUE = null;
	private String uuid = UUID_DEFAULT_VALUE;


	/**
	 * Only one mapper is offered, built to keep the response body. Its identifier is the default
	 * format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE =
			MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(UUID_KEY, this.uuid);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.uuid = settings.getString(UUID_KEY, UUID_DEFAULT_VALUE);
		// A missing key falls back to the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

/**
 * The uuid is checked first. When both values are missing, only the uuid error is reported.
 */
void validateSettings() throws InvalidSettingsException {
		if ((this.uuid == null) || this.uuid.isEmpty()) {
			throw new InvalidSettingsException("Value for “Uuid” is required.");
		}

		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String uuid() {
		return this.uuid;
	}
	void uuid(String value) {
		this.uuid = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}
	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * The stored format is matched against each mapper identifier. When nothing matches,
	 * orElseThrow raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}
}
