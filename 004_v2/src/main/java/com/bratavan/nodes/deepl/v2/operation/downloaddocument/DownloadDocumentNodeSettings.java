/*
 * Holds the node's three string settings: the document ID, the document key and the result-format
 * identifier. It stores and reads them under fixed keys, and missing keys fall back to defaults
 * when read. Validation rejects null or empty values. The static MAPPERS array is the fixed list
 * of response mappers shared with the dialog's combo box, and getResponseMapper turns the stored
 * identifier back into one of those mappers.
 */
package com.bratavan.nodes.deepl.v2.operation.downloaddocument;

import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DownloadDocumentNodeSettings {
	
	
	
	private static final String DOCUMENT_ID_KEY = "documentId";
	private static final String DOCUMENT_ID_DEFAULT_VALUE = null;
	
	private String documentId = DOCUMENT_ID_DEFAULT_VALUE;
		
	private static final String DOCUMENT_KEY_KEY = "documentKey";
	private static final String DOCUMENT_KEY_DEFAULT_VALUE = null;
	
	private String documentKey = DOCUMENT_KEY_DEFAULT_VALUE;

	
	
	/**
	 * MAPPERS has exactly one entry, so the dialog offers a single choice and the default
	 * identifier is that entry's identifier.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
	new SimpleResponseMapper.Builder()
		.withBody()
	.build()
	};
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	


	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(DOCUMENT_ID_KEY, documentId);
		settings.addString(DOCUMENT_KEY_KEY, documentKey);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		this.documentId = settings.getString(DOCUMENT_ID_KEY, DOCUMENT_ID_DEFAULT_VALUE);
		this.documentKey = settings.getString(DOCUMENT_KEY_KEY, DOCUMENT_KEY_DEFAULT_VALUE);
		// When the key is absent, the identifier becomes the literal "raw_response";
		// getResponseMapper then looks it up in MAPPERS like any stored value.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	
	/**
	 * Checks run in field order and only the first failure is reported; an empty string counts as
	 * missing, so an ID of "" yields "Value for “Document ID” is required." even if the key is
	 * also empty.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (documentId == null || documentId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Document ID” is required.");
		}
		if (documentKey == null || documentKey.isEmpty()) {
			throw new InvalidSettingsException("Value for “Document Key” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	String documentId() {
		return documentId;
	}
	
	void documentId(String value) {
		this.documentId = value;
	}
		
	String documentKey() {
		return documentKey;
	}
	
	void documentKey(String value) {
		this.documentKey = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String identifier) {
		this.resultFormat = identifier;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// The first mapper whose identifier equals the stored string is returned; when none
		// matches, the no-argument orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
