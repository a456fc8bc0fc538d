/*
 * Holds the node's two settings, the child identifier and the result format identifier, and stores
 * them under fixed keys. The result format is kept as a string and is matched to one of MAPPERS
 * only when getResponseMapper is called.
 */
package com.bratavan.nodes.brevo.v3.operation.getssotoken;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetSsoTokenNodeSettings {

    private static final String CHILD_IDENTIFIER_KEY = "childIdentifier";
    /**
     * A null default means a new node fails validateSettings until an identifier is entered.
     */
    private static final String CHILD_IDENTIFIER_DEFAULT_VALUE = null;
    private String childIdentifier = CHILD_IDENTIFIER_DEFAULT_VALUE;
	/**
	 * Only one mapper is offered. The dialog's combo box and getResponseMapper both draw from this
	 * array.
	 */
	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().withBody().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default is the first mapper's identifier, so a new node resolves to MAPPERS[0].
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(CHILD_IDENTIFIER_KEY, this.childIdentifier);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Missing keys fall back to the given defaults instead of throwing.
        this.childIdentifier = settings.getString(CHILD_IDENTIFIER_KEY, CHILD_IDENTIFIER_DEFAULT_VALUE);
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
    	// An empty string counts as missing, just like null.
    	if (this.childIdentifier == null || this.childIdentifier.isEmpty()) {
    		throw new InvalidSettingsException("Value for \u201cChild Identifier\u201d is required.");
    	}
    	if (this.resultFormat == null || this.resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    	}
    }
    
	String childIdentifier() {
		return this.childIdentifier;
	}
    
	void childIdentifier(String value) {
		this.childIdentifier = value;
	}
	
	String resultFormat() {
		return this.resultFormat;
	}
	
	void resultFormat(String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		String resultFormat = this.resultFormat();
		// Matches by identifier and throws NoSuchElementException when no mapper has the stored
		// identifier.
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
