/*
 * Holds the two node options, the email and the result-format identifier, stores them under the
 * keys "email" and "resultFormat", and checks that both are non-empty. The dialog and the model
 * each keep their own instance and exchange values only through KNIME settings. getResponseMapper
 * turns the stored identifier back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.brevo.v3.operation.putrevokeuserpermission;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class PutRevokeUserPermissionNodeSettings {

	private static final String EMAIL_KEY = "email";
	private static final String EMAIL_DEFAULT_VALUE = null;

	private String email = EMAIL_DEFAULT_VALUE;

	/**
	 * A single body-only mapper; its identifier is the default result format.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder()
				.withBody()
				.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(EMAIL_KEY, this.email);
		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		this.email = settings.getString(EMAIL_KEY, EMAIL_DEFAULT_VALUE);
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {

		// Both values must be non-null and non-empty. The email is checked first, so when both are
		// missing only the email error is reported.
		if (this.email == null || this.email.isEmpty()) {
			throw new InvalidSettingsException("Value for “Email” is required.");
		}

		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String email() {
		return this.email;
	}

	void email(final String value) {
		this.email = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * Searches MAPPERS linearly by identifier. An identifier that matches no entry makes
	 * orElseThrow raise NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = this.resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
