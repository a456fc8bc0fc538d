/*
 * Holds the node's two settings, the download token and the result-format identifier, and persists
 * them under fixed keys. The dialog and the model each own one instance, which they fill with
 * loadSettingsFrom and write with saveSettingsTo. The result-format identifier is resolved to one
 * entry of MAPPERS, which decides how the HTTP response becomes table columns.
 */
package com.bratavan.nodes.brevo.v3.operation.getinboundemailattachment;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings for Getinboundemailattachment.
 * Get the content of an attachment from an inbound email. 
 */
class GetInboundEmailAttachmentNodeSettings {

	private static final String DOWNLOAD_TOKEN_KEY = "downloadToken";
	/**
	 * A null default makes validateSettings fail until a token is entered.
	 */
	private static final String DOWNLOAD_TOKEN_DEFAULT_VALUE = null;
	private String downloadToken = DOWNLOAD_TOKEN_DEFAULT_VALUE;
	/**
	 * The single mapper keeps the response body and adds three header columns: Content-Type and
	 * Content-Disposition as strings, and Content-Length as a long.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { 

		new SimpleResponseMapper.Builder()
		.withBody()
		.addHeaderColumn(new DataColumnSpecCreator(
				"Content-Type"
		, StringCell.StringCellFactory.TYPE).createSpec())
		.addHeaderColumn(new DataColumnSpecCreator(
				"Content-Disposition"
		, StringCell.StringCellFactory.TYPE).createSpec())
		.addHeaderColumn(new DataColumnSpecCreator(
				"Content-Length"
			, LongCell.LongCellFactory.TYPE).createSpec())
		.build() 
	
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * A new settings object defaults to the identifier of the single mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(DOWNLOAD_TOKEN_KEY, downloadToken);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	
	void loadSettingsFrom(final NodeSettingsRO settings) {
		downloadToken = settings.getString(DOWNLOAD_TOKEN_KEY, DOWNLOAD_TOKEN_DEFAULT_VALUE);
		// When the key is missing, the fixed identifier "raw_response" is used. getResponseMapper
		// succeeds only if that string equals a mapper identifier in MAPPERS.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Both checks treat null and the empty string alike. Whitespace-only values pass.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (downloadToken == null || downloadToken.isEmpty()) {
			throw new InvalidSettingsException("Value for “Download Token” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String downloadToken() {
		return downloadToken;
	}
	
	void downloadToken(String value) {
		this.downloadToken = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}
	
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// The first mapper whose identifier equals the stored value wins. If none match,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
