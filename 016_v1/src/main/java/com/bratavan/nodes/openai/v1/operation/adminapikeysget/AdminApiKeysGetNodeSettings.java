/*
 * Holds the key id and the result-format identifier, stores them under fixed keys in KNIME
 * settings, and rejects null or empty values in validateSettings. The format is kept as a string
 * and turned back into a ResponseMapper from MAPPERS only when getResponseMapper is called.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeysget;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AdminApiKeysGetNodeSettings {
			
	private static final String KEY_ID_KEY = "keyId";
	
	/**
	 * Null default means a fresh node fails validation until a key id is entered.
	 */
	private static final String KEY_ID_DEFAULT_VALUE = null;

	private String keyId = KEY_ID_DEFAULT_VALUE;
	
	
	/**
	 * Single mapper built to output the response body; its identifier is the default result
	 * format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
		new SimpleResponseMapper.Builder().withBody().build()	
	};
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	
	
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;  
	
	
	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(KEY_ID_KEY, keyId);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		keyId = settings.getString(KEY_ID_KEY, KEY_ID_DEFAULT_VALUE);
		// Without the key, the format becomes "raw_response", and getResponseMapper then throws
		// unless some mapper has that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
		
	/**
	 * Called by the dialog before saving and by the model in configure; checks key id first, so
	 * its message wins when both are empty.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (keyId == null || keyId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Key Id” is required.");
		}		
		
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String keyId() {
		return keyId;
	}
	
	void keyId(String value) {
		this.keyId = value;
	}
	
	
	String resultFormat() {
		return resultFormat;
	}		
	
	void resultFormat(String value) {
		resultFormat = value;
	}
	

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Linear search for the first mapper whose identifier equals the stored string;
		// orElseThrow raises NoSuchElementException when none matches.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	


}
