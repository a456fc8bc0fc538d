/*
 * Holds the node's two settings, the domain and the result-format identifier, and saves and loads
 * them under fixed keys. It checks that both are non-empty and turns the identifier into one of
 * the MAPPERS entries. The model and the dialog each own a separate instance and exchange values
 * only through saved settings.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteblockeddomain;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Class holding the settings of the node.
 */
class DeleteBlockedDomainNodeSettings {

	private static final String DOMAIN_KEY = "domain";
	private static final String DOMAIN_DEFAULT_VALUE = null;
	private String domain = DOMAIN_DEFAULT_VALUE;

	/**
	 * Only one mapper is offered, and its identifier is the default result format.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().build(),
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(DOMAIN_KEY, domain);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// A missing domain key gives null, which validateSettings then rejects.
		domain = settings.getString(DOMAIN_KEY, DOMAIN_DEFAULT_VALUE);
		// When the key is absent, the literal "raw_response" is used instead of the first mapper's
		// identifier. getResponseMapper finds a mapper only if some identifier equals that string.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		if (domain == null || domain.isEmpty()) {
			throw new InvalidSettingsException("Value for “Domain” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String domain() {
		return domain;
	}

	void domain(String value) {
		domain = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored string. If none matches,
	 * orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
