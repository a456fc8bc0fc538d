/*
 * Holds the folder id, JSON body and result-format identifier for the node, together with their
 * defaults, storage keys and the list of response mappers the dialog offers. The dialog and the
 * model each own an instance and exchange values through saveSettingsTo and loadSettingsFrom under
 * the same keys.
 */
package com.bratavan.nodes.brevo.v3.operation.updatefolder;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the update folder node.
 */
class UpdateFolderNodeSettings {

	private static final String FOLDER_ID_KEY = "folderId";
	static final Integer FOLDER_ID_DEFAULT_VALUE = 0;
	/**
	 * These null bounds are passed to the dialog's SpinnerNumberModel, leaving the folder id
	 * unbounded within the int range.
	 */
	static final Integer FOLDER_ID_MINIMUM_VALUE = null;
	static final Integer FOLDER_ID_MAXIMUM_VALUE = null;

	private int folderId = FOLDER_ID_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	/**
	 * Read once at class load from the body_example.json resource beside this class. It serves
	 * both as the field's start value and as the fallback when the key is missing.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateFolderNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	private String body = BODY_DEFAULT_VALUE;

	
	final static ResponseMapper[] MAPPERS = new ResponseMapper[] { 
			new SimpleResponseMapper.Builder()
				.build()
			}; 
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
    	settings.addInt(FOLDER_ID_KEY,folderId);
    	settings.addString(BODY_KEY,body);
    	settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
    	folderId = settings.getInt(FOLDER_ID_KEY, FOLDER_ID_DEFAULT_VALUE);
    	body = settings.getString(BODY_KEY,BODY_DEFAULT_VALUE);
    	// A missing result-format key yields the literal identifier "raw_response".
    	resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
    	if((resultFormat == null || resultFormat.isEmpty()))
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    int folderId() {
    	return folderId;
    }

    void folderId(final int value) {
    	folderId = value;
    }

    String body() {
    	return body;
    }

    void body(final String value) {
    	body = value;
    }


	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String resultFormat) {
		this.resultFormat = resultFormat;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Matches the stored identifier against MAPPERS in order and returns the first hit. When
		// nothing matches, orElseThrow throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	
}
