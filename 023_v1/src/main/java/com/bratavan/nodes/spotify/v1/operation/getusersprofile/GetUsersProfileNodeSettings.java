/*
 * Holds the node's two settings, a user id and a result format identifier, and persists them under
 * fixed keys. It also defines the available response mappers. The result format is stored as a
 * mapper identifier string and resolved back to a mapper object by looking it up in MAPPERS, so
 * stored values must match one of those identifiers. Both the dialog and the model create their
 * own instance and exchange values only through the settings store.
 */
package com.bratavan.nodes.spotify.v1.operation.getusersprofile;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetUsersProfileNodeSettings {
	
	// User Id
    
	private static final String USER_ID_KEY = "userId";
	private static final String USER_ID_DEFAULT_VALUE = null;
	
	/**
	 * Null until set; validateSettings rejects both null and the empty string.
	 */
	private String userId;

	// Result Format
	
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
	        new TransformToTableMapper.Builder()
	                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"display_name\":\"rows[0][0]\",\"external_urls\":\"rows[0][1]\",\"followers\":\"rows[0][2]\",\"href\":\"rows[0][3]\",\"id\":\"rows[0][4]\",\"images\":\"rows[0][5]\",\"type\":\"rows[0][6]\",\"uri\":\"rows[0][7]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Display Name", StringCell.StringCellFactory.TYPE).createSpec())
	                .addBodyColumn(new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec())
	                .addBodyColumn(new DataColumnSpecCreator("Followers", JSONCellFactory.TYPE).createSpec())
	                .addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
	                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
	                .addBodyColumn(new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec())
	                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
	                .addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.StringCellFactory.TYPE).createSpec())
	                .build(),
	        new SimpleResponseMapper.Builder()
	                .withBody()
	                .build()
	};
	
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	
	/**
	 * Depends on MAPPERS being initialised first, which the textual order of the static fields
	 * ensures.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	
	private String resultFormat;
	
	
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(USER_ID_KEY, userId);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	
	void loadSettingsFrom(final NodeSettingsRO settings) {
		userId = settings.getString(USER_ID_KEY, USER_ID_DEFAULT_VALUE);
		// A missing key falls back to the literal "raw_response" rather than the constructor
		// default, and getResponseMapper must find that identifier among MAPPERS.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	
	void validateSettings() throws InvalidSettingsException {
		
		if (userId == null || userId.isEmpty())
			throw new InvalidSettingsException("Value for “User Id” is required.");
		if (resultFormat == null || resultFormat.isEmpty())
			throw new InvalidSettingsException("Value for “Result Format” is required.");
	}
	
	GetUsersProfileNodeSettings() {
		userId = USER_ID_DEFAULT_VALUE;
		resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	}
	
	String userId() {
		return userId;
	}
	
	void userId(final String value) {
		userId = value;
	}
	
	String resultFormat() {
		return resultFormat;
	}
	
	void resultFormat(final String value) {
		resultFormat = value;
	}
	
	/**
	 * Matches by identifier and returns the first hit. An id not found among MAPPERS makes
	 * orElseThrow raise NoSuchElementException, which happens in configure before any request is
	 * sent.
	 */
	ResponseMapper getResponseMapper() {
		final String id = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(id)).findFirst().orElseThrow();
	}
}
