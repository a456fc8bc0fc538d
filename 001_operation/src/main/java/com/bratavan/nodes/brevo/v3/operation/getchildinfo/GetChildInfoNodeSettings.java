/*
 * Holds the node's two string settings, the child identifier and the result format, and persists
 * them under fixed keys. The format is stored as a mapper identifier and turned back into a
 * ResponseMapper by getResponseMapper, which searches MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.getchildinfo;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetChildInfoNodeSettings {

	private static final String CHILD_IDENTIFIER_KEY = "childIdentifier";
	private static final String CHILD_IDENTIFIER_DEFAULT_VALUE = null;
	private String childIdentifier = CHILD_IDENTIFIER_DEFAULT_VALUE;
	
	/**
	 * Only one mapper is offered; its identifier is the default result format, and the dialog
	 * lists exactly this array.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().withBody().build()
	};
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(CHILD_IDENTIFIER_KEY, childIdentifier);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		childIdentifier = settings.getString(CHILD_IDENTIFIER_KEY, CHILD_IDENTIFIER_DEFAULT_VALUE);
		// A missing result-format key falls back to the literal raw_response, not
		// RESULT_FORMAT_DEFAULT_VALUE.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Null and empty strings are rejected; a string of only spaces passes.
		if (this.childIdentifier == null || this.childIdentifier.isEmpty()) {
			throw new InvalidSettingsException("Value for “Child Identifier” is required.");
		}
		
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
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
	
	/**
	 * Returns the first mapper whose identifier equals the stored format; orElseThrow raises
	 * NoSuchElementException when none matches, which includes a null format, since equals(null)
	 * is false for every mapper.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}

}
