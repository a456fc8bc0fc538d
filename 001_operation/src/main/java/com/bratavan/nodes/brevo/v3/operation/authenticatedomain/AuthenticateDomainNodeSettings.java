/*
 * Holds the two node options, domain name and result format, and moves them to and from KNIME
 * settings under fixed keys. The dialog and the model each own an instance. validateSettings
 * rejects null or empty values, and getResponseMapper turns the stored format identifier into one
 * of the MAPPERS entries.
 */
package com.bratavan.nodes.brevo.v3.operation.authenticatedomain;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AuthenticateDomainNodeSettings {
	
	private static final String DOMAIN_NAME_KEY = "domainName";
	
	@SuppressWarnings("null")
	private static final String DOMAIN_NAME_DEFAULT_VALUE = null;
  	 
    /**
     * Null until a value is set or loaded, so validateSettings fails on a fresh instance.
     */
    private String domainName = DOMAIN_NAME_DEFAULT_VALUE;
 
	 
	/**
	 * The dialog's combo box lists exactly these entries, and the first one provides the default
	 * format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().withBody().build(),
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(DOMAIN_NAME_KEY, domainName);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	
	void loadSettingsFrom(NodeSettingsRO settings) {
		// Missing keys fall back to the given defaults instead of throwing.
		domainName = settings.getString(DOMAIN_NAME_KEY, DOMAIN_NAME_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	
	void validateSettings() throws InvalidSettingsException {
		if (domainName == null || domainName.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cDomain Name\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}
	
	String domainName() {
		return this.domainName;
	}
	
	void domainName(String value) {
		this.domainName = value;
	}
	
	
	String resultFormat() {
		return resultFormat;
	}
	
	void resultFormat(String value) {
		resultFormat = value;
	}
	
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// Returns the first mapper whose identifier equals the stored format, and throws
		// NoSuchElementException when none matches.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	
}
